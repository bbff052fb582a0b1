/*
 * Opens a ZAL_VF form filled from the current row of a document browse. createForm checks the row
 * through ldFrom and, if it passes, parks the SRC snapshot in the static _src. The new form's
 * onCreate takes the snapshot and clears the static, and onNew copies it into the fields and adds
 * defaults from DB parameters. After a save, the document named in the reply opens.
 */
package juno;

import fastx.FastX;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cForm;
import freelance.cUniEval;

public class fZAL_VF extends cUniEval {

/**
 * Snapshot of the source row: the key R, D, P, C plus the values copied into the form in onNew.
 */
static class SRC {
 int R, C;
 String D, P, PARTNER, PARC, MENA, DAT_UP, UCET;
 double DEV;
 }

SRC src;
private static SRC _src;

private static boolean bound(int rok, String ddok, String prefix, int cdok){
 return false;
}

public static cForm createForm(cBrowse b, cForm f){
 SRC src=ldFrom(b,f);
 if (src!=null){
  _src=src;
  return cApplet.instance().wfx("ZAL_VF");
 } 
 return null;
} 

protected static SRC ldFrom(cBrowse b, cForm f) {
 String msg="";
 SRC src;
 int rowc = b.rowCurrent();
 
 int r=cApplet.string2int(b.getNamedColText(rowc,"ROK"));
 String d=b.getNamedColText(rowc,"DDOK");
 String p=b.getNamedColText(rowc,"PREFIX");
 int c=cApplet.string2int(b.getNamedColText(rowc,"CDOK"));
 
 // Each failed check breaks out of this labeled block with its message. A row with CDOK 0 skips
 // all checks and reports an empty ID.
 if (c!=0) check: {
 
 // For PO, PP and PV rows the currency is read from the passed form instead of from the row.
 boolean from_form=("PO".equals(d))||("PP".equals(d))||("PV".equals(d));
 
 if ("BA".equals(d)){
  // bankoveho doklad musi byt kreditni
  if (!"C".equals(b.getNamedColText(rowc,"CR_DB"))){
   msg="nejde o typ KREDIT";
   break check;
  } 
 }

 String ucet=b.getNamedColText(rowc,"UCET");
 if (cApplet.nullStr(ucet)){
  msg="účet není definován";
  break check;
 } 

 String partner=b.getNamedColText(rowc,"PARTNER");
 if (cApplet.nullStr(partner)){
  msg="partner není definován";
  break check;
 } 

 String mena=from_form ? f.getControl("MENA").getText() : b.getNamedColText(rowc,"MENA");
 if (cApplet.nullStr(mena)){
  msg="měna není definováno";
  break check;
 } 

 double dev=cApplet.string2double(b.getNamedColText(rowc,"DEV"));
 if (dev==0.0){
  msg="částka není definováno";
  break check;
 } 

 if (bound(r,d,p,c)){
  msg="vyúčtování již existuje";
  break check;
 } 

 String parc=b.getNamedColText(rowc,"PARC");
 
 src=new SRC();
  src.R=r;
  src.D=d;
  src.P=p;
  src.C=c;
  src.DAT_UP = f.getText("DAT_UP");
  src.PARTNER=partner;
  src.PARC=parc;
  src.MENA=mena;
  src.DEV=dev;
  src.UCET=ucet;
 return src;
} 
 else msg="prázdné ID dokladu";

 cApplet.okBox("Z tohoto řádku nelze vyúčtování generovat ["+msg+"].","Chyba");
 return null;
}

public void onCreate(String s){
 super.onCreate(s);
 src=_src;
 _src=null;
}

public void onNew(){
 super.onNew();
 setInt("R",src.R);
 setText("D",src.D);
 setText("P",src.P);
 setInt("C",src.C);
 setText("PARTNER",src.PARTNER);
 setText("UCET",src.UCET);
 setText("PARC",src.PARC);
 setText("MENA",src.MENA);
 setText("DAT_UP",src.DAT_UP);
 setDouble("DEV",src.DEV);
 // Moznost d2d_vf_dvyuc_d_rezim z parametru
 String d_rezim=cApplet.getDBParamText("ECOTRON|d2d_vf_dvyuc_d_rezim");
 setText("D_REZIM",d_rezim);
 // Moznost dr_fakt z parametru
 setText("DR_FAKT",cApplet.getDBParamText("ECOTRON|d2d_vf_dvyuc_druh"));
 // dph
 if (!cApplet.nullStr(d_rezim)){
  sql.SqlImme("SELECT DPH1_PROC,DPH2_PROC FROM NZII10 WHERE KOD="+cApplet.string2sql(d_rezim),2);
  double rd1=sql.SqlImmeNextDouble();
  double rd2=sql.SqlImmeNextDouble();
  setDouble("DPHP",rd1>rd2 ? rd1 : rd2);
 }
}

public boolean onValidate(String n) {
 if (!super.onValidate(n)) return false;
 if ("D_REZIM".equals(n)){
  sql.SqlImme("SELECT DPH1_PROC,DPH2_PROC FROM NZII10 WHERE KOD="+cApplet.string2sql(getText()),2);
  // Offers 0 plus each nonzero rate, joined by ~, so rates 21 and 0 give 0~21.
  String poss="0";
  String rd1=sql.SqlImmeNext();
  if (0!=cApplet.string2int(rd1)) poss+="~"+rd1;
  String rd2=sql.SqlImmeNext();
  if (0!=cApplet.string2int(rd2)) poss+="~"+rd2;
  getEdit("DPHP").setSelectOptions(poss,poss);
 }
 return true;
}

public void onSaveOk(FastX fx){
 // The reply is split on / into ROK, DDOK, PREFIX and CDOK, and that document opens through
 // cDokForm.edit.
 String nv[]=cApplet.strTokenize(fx.readData,"/");
 cDokForm.edit(cApplet.string2int(nv[0]),nv[1],nv[2],cApplet.string2int(nv[3]));
}


}
