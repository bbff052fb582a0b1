/*
 * A dialog that turns a source document into a new SV document. open stores the source, either a
 * cDokEval or a cDokBrowse, in a static field and opens the SV_OD_ADV form. That form's onCreate
 * moves the source into an instance field and clears the static, so each open hands its source to
 * the next form created. PB_GO runs createSV, which opens an SV form, copies the header fields and
 * then the rows, and closes the dialog.
 */
package juno;

import freelance.PF;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cChoice;
import freelance.cEdit;
import freelance.cForm;
import freelance.cUniEval;

public class fSV_OD_ADV extends cUniEval {
 protected static cDokEval STAT_OD;
 protected static cDokBrowse STAT_ODB;
 
 protected cDokEval OD;
 protected cDokBrowse ODB;
 protected cChoice DOKLAD;
 protected cChoice MNOZSTVI;
 protected cForm __form;

public static void open(cDokEval od) {
 STAT_OD=od;
 PF f = cApplet.instance().pf("SV_OD_ADV");
 cForm odForm = od.getForm();
 f.setText("ROK",odForm.getText("ROK"));
 f.setText("DDOK",odForm.getText("DDOK"));
 f.setText("PREFIX",odForm.getText("PREFIX"));
 f.setText("CDOK",odForm.getText("CDOK"));
}

public static void open(cDokBrowse od) {
 STAT_ODB=od;
 PF f = cApplet.instance().pf("SV_OD_ADV");
 f.setText("DDOK",od.browse.getNamedColText("DDOK"));
 f.setText("PREFIX",od.browse.getNamedColText("PREFIX"));
}

/**
 * Runs the relation lookup before validation, so the value is checked with its related fields
 * already resolved. Callers here ignore the returned result.
 */
protected boolean eval(cForm f, String ctrl){
 cEdit e=(cEdit)f.getControl(ctrl);
 e.evalRelation();
 return f.controlValidate(e);
}

protected void copyHeader(cForm sv, cForm od) {
 sv.getControl("PREFIX").setText(od.getText("PREFIX"));
 eval(sv,"PREFIX");
 // DRUH comes from this dialog, not from the source.
 sv.getControl("DRUH").setText(getText("DRUH"));
 eval(sv,"DRUH");
 sv.getControl("PARTNER").setText(od.getText("PARTNER"));
 eval(sv,"PARTNER");
 sv.getControl("KJ").setText(od.getText("KJ"));
 eval(sv,"KJ");
 sv.getControl("STRED").setText(od.getText("STRED"));
 eval(sv,"STRED");
}

protected void copyHeader(cForm sv, cBrowse od) {
 sv.getControl("PREFIX").setText(od.getNamedColText("PREFIX"));
 eval(sv,"PREFIX");
 sv.getControl("DRUH").setText(getText("DRUH"));
 eval(sv,"DRUH");
 sv.getControl("PARTNER").setText(od.getNamedColText("PARTNER"));
 eval(sv,"PARTNER");
 sv.getControl("KJ").setText(od.getNamedColText("KJ"));
 eval(sv,"KJ");
 sv.getControl("STRED").setText(od.getNamedColText("STRED"));
 eval(sv,"STRED");
}

protected void copyRows(cForm sv, cForm od) {
 cSVEval eval = (cSVEval)sv.uniEval;
 // fakturaOnSave follows the DOKLAD choice through generovatFa.
 eval.fakturaOnSave=generovatFa();
 // jak kopirovat radky
 String mnozstvi = getText("MNOZSTVI");
 // Imports the source rows with the quantity not yet delivered: BLOK_MJ or POCET_MJ minus DODANO,
 // depending on MNOZSTVI. Source prices are used when CENY_DLE_OD is A.
 eval.importREZRows(cApplet.string2int(od.getText("ROK")),od.getText("DDOK"),od.getText("PREFIX"),cApplet.string2int(od.getText("CDOK")),
                    "A".equals(getText("CENY_DLE_OD")),true,
                    mnozstvi.startsWith("Blok")? "A.BLOK_MJ-A.DODANO" : "A.POCET_MJ-A.DODANO");
 eval.cutToAktPocet(true);
}

protected void copyRows(cForm sv, cBrowse od) {
 cSVEval eval = (cSVEval)sv.uniEval;
 eval.fakturaOnSave=generovatFa();
 // jak kopirovat radky
 String mnozstvi = getText("MNOZSTVI");
 // The header values came from getNamedColText without a row index, but rows are imported for
 // every selected row. With no selection nothing is imported and cutToAktPocet is skipped.
 int rows[]=od.getSelectedRows();
 if (rows==null) return;
 for (int c=0;c<rows.length;c++){
  eval.importREZRows(cApplet.string2int(od.getNamedColText(rows[c],"ROK")),
		  	         od.getNamedColText(rows[c],"DDOK"),
                     od.getNamedColText(rows[c],"PREFIX"),
                     cApplet.string2int(od.getNamedColText(rows[c],"CDOK")),
                     "A".equals(getText("CENY_DLE_OD")),true,
                     mnozstvi.startsWith("Blok")? "A.BLOK_MJ-A.DODANO" : "A.POCET_MJ-A.DODANO");
 }
 eval.cutToAktPocet(true);
}

protected void createSV(){
 if (nullField("DRUH")){
  cApplet.errText("Vyplňte druh SV.");
  return;
 }
 // If neither source is set, the SV form still opens empty and the dialog closes.
 cDokForm sv = cJunoEval.dokForm("SV");
 // copy header
 if (OD!=null){
  cForm od = OD.mainForm;
  copyHeader(sv,od);
  // copy rows
  copyRows(sv,od);
 }
 else if (ODB!=null){
  copyHeader(sv,ODB.browse);
  copyRows(sv,ODB.browse);
 }
 form.close(false);
}

public void onCreate(String s){
 super.onCreate(s);
 DOKLAD = (cChoice)getControl("DOKLAD");
 MNOZSTVI = (cChoice)getControl("MNOZSTVI");
 OD=STAT_OD;
 ODB=STAT_ODB;
 STAT_OD=null;
 STAT_ODB=null;
 form.checkModifyOnCancel=false;
 __form = form;
}

public void onNew(){
 super.onNew();
 DOKLAD.setText(DOKLAD.getItemAt(0));
 MNOZSTVI.setText(MNOZSTVI.getItemAt(0));
}

protected boolean generovatFa() {
 // This is a case-sensitive substring test on the chosen DOKLAD item.
 return DOKLAD.getText().indexOf("faktu")!=-1;
}

public boolean onValidate(String n){
 if (!super.onValidate(n)) return false;
 if ("PB_GO".equals(n)) createSV();
 return true;
}

}
