/*
 * Shows the documents linked to one document key (ROK, DDOK, PREFIX, CDOK) in two browses, parents
 * and children. The opener sets the static I_ fields before the form loads. onLoad copies them
 * into the form fields and filters both browses through visit. PB_ORIG filters again with whatever
 * key the fields hold at that moment.
 */
package juno;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cForm;
import freelance.cLabel;
import freelance.cMenu;
import freelance.cUniEval;

public class fRE extends cUniEval {
cBrowse parents, children;
cForm FORM;
/**
 * Read only in onLoad, so they must be set before the form opens.
 */
public static int I_ROK, I_CDOK;
public static String I_DDOK, I_PREFIX;

public void onCreate(String t) {
 super.onCreate(t);
 if (inForm()) {
  FORM=form;
  parents=(cBrowse)getControl("RE01_P");
  children=(cBrowse)getControl("RE01_C");
  parents.setVisualiser(new visRE());
  children.setVisualiser(new visRE());
  cLabel.bold(getControl("S_PAR"),true);
  cLabel.bold(getControl("S_CH"),true);
  form.checkModifyOnCancel=false;
  form.oneInstance=true;
  }
 }

public void onLoad() {
 super.onLoad();
 if (inForm()) {
  setInt("ROK",I_ROK);
  setText("DDOK",I_DDOK);
  setText("PREFIX",I_PREFIX);
  setInt("CDOK",I_CDOK);
  visit(I_ROK,I_DDOK,I_PREFIX,I_CDOK);
  }
 }

/**
 * Parents match the key in the columns ending in 2 and children in those ending in 1; text parts
 * go through string2sql.
 */
void visit(int rok, String ddok, String prefix, int cdok) {
 // rodice
 parents.setPersistantWhereAndOrder("ROK2="+rok+" AND DDOK2="+cApplet.string2sql(ddok)+" AND PREFIX2="+cApplet.string2sql(prefix)+" AND CDOK2="+cdok,null);
 children.setPersistantWhereAndOrder("ROK1="+rok+" AND DDOK1="+cApplet.string2sql(ddok)+" AND PREFIX1="+cApplet.string2sql(prefix)+" AND CDOK1="+cdok,null);
 }

public boolean onMenu(cMenu men) {
 switch(men.menuId) {
  case 32:
   // ROK 0 means no key is loaded, so no document opens, but the form closes either way.
   if (getInt("ROK")!=0) cDokForm.edit(getInt("ROK"),getText("DDOK"),getText("PREFIX"),getInt("CDOK"));
   FORM.close(false);
   return true;
  default:return super.onMenu(men);
  }
 }

public boolean onValidate(String s) {
 if (!super.onValidate(s)) return false;
 if (s.equals("PB_ORIG")) visit(getFormInt("ROK"),getFormText("DDOK"),getFormText("PREFIX"),getFormInt("CDOK"));
 return true;
 }

}
