/*
 * Edits one record keyed by ROK and DOKLAD together with its REKL02 detail rows. onLoad reads the
 * header again and filters the detail by that key, and the key fields stay locked until onNew. Row
 * edits recompute prices, deletion saves with a _DEL flag, and pasting from a ZA01 form fills the
 * ZA reference fields.
 */
package juno;

import fastx.FastX;

import freelance.PF;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cControl;
import freelance.cForm;
import freelance.cMenu;
import freelance.cUniEval;

public class fReklamace extends cUniEval {
cForm _reform;
cBrowse detail;

public void onCreate(String s){
 super.onCreate(s);
 if (inForm()){
  _reform = form;
  // _DEL is set only around the delete save in onMenu, so changing it must not count as a
  // modification.
  getEdit("_DEL").checkModify = false;
 }
 else if ("REKL02".equals(s)){
  detail = browse;
 }
}

public void onLoad(){
 super.onLoad();
 if (inForm()){
  ((PF)form).refreshWithCondition("(ROK="+getInt("ROK")+" AND DOKLAD="+getInt("DOKLAD")+")");
  detail.setPersistantWhereAndOrder("(ROK="+getInt("ROK")+" AND DOKLAD="+getInt("DOKLAD")+")",null);
  setEnabledList(false,"ROK,DOKLAD");
 }
}

/**
 * Returns the next ORD value: the highest ORD among rows without flag 4, plus 10. Rows 10, 20 and
 * a flagged 30 give 30. An empty browse gives 10, and a browse with no ORD column gives 0.
 */
public int maxOrd(cBrowse b){
 int rows = b.totalRows();
 int col = b.colID("ORD");
 if (col==-1) return 0;
 int max = 0;
 for (int c=0;c<rows;c++){
  // radky s priznakem 4 se preskakuji
  if ((b.getRowFlags(c) & 4)!=0) continue;
  int x = cApplet.string2int(b.getTableText(c,col));
  if (max<x) max=x;
 }
 return max+10;
}

public void onNew(){
 super.onNew();
 if (inForm()){
  setEnabledList(true,"ROK,DOKLAD");
 }
}



public boolean postPaste(cForm source, cControl destination) {
 if (destination!=detail && source.getName().startsWith("ZA01")){
  // vkladam z zalohy
   cBrowse zbr = (cBrowse)source.getControl("ZA01");
   // Points the following setText calls at the header form rather than at the control being pasted
   // into.
   setForm(_reform);
   setText("ZAROK",zbr.getNamedColText("ROK"));
   setText("ZADDOK","ZA");
   setText("ZAPREFIX",zbr.getNamedColText("PREFIX"));
   setText("ZACDOK",zbr.getNamedColText("CDOK"));
   setText("STRED",zbr.getNamedColText("STRNAK"));
   getEdit("STRED").evalRelation();
  endAction();
 }
 
 return super.postPaste(source,destination);
}

public boolean onValidate(String n){
 if (!super.onValidate(n)) return false;
 if (n.equals("PARTNER")){
  getEdit("ADRESA").evalRelation();
 }
 if (inBrowse()){
  return REKL02onValidate(n);
 }
 else return true;
}

public boolean REKL02onValidate(String n){
 if (n.equals("POCET_MJ")||n.equals("CENA_MJ")) {
	kalkPROD();
 }
 else if (n.equals("CENIK")||n.equals("SKLAD")){
	// Reads NAKTIME, SLEVA_P and CMZJ from the SK12 row with the newest NAKTIME for this CENIK,
	// SK11 PREFIX equal to SKLAD and the header's PARTNER. The results are read in SELECT order;
	// with no row the fields reset to empty, 0 and 0.
	sql.SqlImme("SELECT B.NAKTIME,B.SLEVA_P,B.CMZJ FROM SK12 B, SK11 A "+
				"WHERE A.ROK=B.ROK AND A.DDOK=B.DDOK AND A.PREFIX=B.PREFIX AND A.CDOK=B.CDOK AND "+
				"B.CENIK="+cApplet.string2sql(getText("CENIK"))+" AND A.PREFIX="+cApplet.string2sql(getText("SKLAD"))+" AND A.PARTNER="+cApplet.string2sql(getFormText("PARTNER"))+" AND "+
				" B.NAKTIME=(SELECT MAX(B.NAKTIME) FROM SK12 B, SK11 A "+
					     " WHERE A.ROK=B.ROK AND A.DDOK=B.DDOK AND A.PREFIX=B.PREFIX AND A.CDOK=B.CDOK AND "+
					     "B.CENIK="+cApplet.string2sql(getText("CENIK"))+" AND A.PREFIX="+cApplet.string2sql(getText("SKLAD"))+" AND A.PARTNER="+cApplet.string2sql(getFormText("PARTNER"))+")",3);
	if (sql.result()){
		 setText("DAT_POSL_SV",sql.SqlImmeNext());
		 setText("SLEVA_P",sql.SqlImmeNext());
		 setText("CENA_MJ",sql.SqlImmeNext());
	}
	else {
		 setText("DAT_POSL_SV","");
		 setText("SLEVA_P","0");
		 setText("CENA_MJ","0");
	}
 }
 return true;
}

void kalkPROD(){
 // For example, CENA_MJ 2.5 and POCET_MJ 4 give CENA_C 10.
 setDouble("CENA_C",getDouble("CENA_MJ")*getDouble("POCET_MJ"));
}

public void onSaveOk(FastX fx){
 try{
  // The save reply is expected as ROK,DOKLAD; a reply without a comma throws, and the exception is
  // only printed.
  String ids[] = cApplet.strTokenize(fx.readData,",");
  setText("ROK",ids[0]);
  setText("DOKLAD",ids[1]);
  form.refresh();
 }
 catch (Exception e){   
  System.out.println(e);
 }

}

public boolean onMenu(cMenu men) {
 switch(men.menuId) {
  case 15:
   // Pending changes are saved first, and the form is cleared only when the flagged save succeeds.
   if (form.checkModifyAndSave("ROWID")){
   if (applet.yesNo("stdconfirm|delete")){
	setText("_DEL","A");
	boolean saved = form.save();
	setText("_DEL","");
	if (saved) form.clear();
   }
   }
   return true;
  case 27:
   if (form.checkModifyAndSave("ROWID")){
		 wro("REKLAMACE\007"+
					"input=Y\007"+
					"ROK="+getText("ROK")+"\007"+
					"DOKLAD="+getText("DOKLAD"));		
	}
    return true;
  // Other items go to the form's browse-menu handling, which gets the detail browse only while it
  // is showing.
  default: return (form!=null) ? form.handleBrowseMenu(men, detail!=null&&detail.isShowing() ? detail : null) : false;
 }
 
}

public boolean canSave(){
 if (!super.canSave()) return false;
 return true;
}

}
