/*
 * Shows documents in a browse whose table depends on the view mode: mode "u" always uses uc01, any
 * other mode uses the table mapped from the document kind. The browse is reloaded, with controller
 * and visualiser rebound, only when the table changes, and the period is reset on every call.
 */
package juno;

import fastx.FastX;

import freelance.cUniEval;
import freelance.iBrowseController;
import freelance.iBrowseVisualiser;

public class cCEDBrowse extends cDokBrowse implements iBrowseController, iBrowseVisualiser {

  String nahled="u";

  public cCEDBrowse(FastX fastX,String name) {
    super(fastX,name,"dokCED");
    // The label was first shown by the super constructor, before nahled was set.
    showLabel();
  }

  public void setDDok(String ddok) {
    this.ddok=ddok;
    String tab;
    if (!nahled.equalsIgnoreCase("u")) tab=cDokForm.mapDDOK2Table(ddok);
    else tab="uc01";
    // A non-"u" view whose kind maps to uc01 becomes "U", so it still loads uc01. On the next
    // call, "U" turns into "p", so the mapping is tried again.
    if ("uc01".equals(tab.toLowerCase()) && !nahled.equalsIgnoreCase("u")) nahled="U";
    else if (nahled.equals("U")) nahled="p";
    if (!browse.wtxfile.equals(tab)) {
      browse.load(cUniEval.fastX(),tab);
      browse.setName(tab);
      setName(tab);
      stavColumn=getStavColumn();
      browse.setController(this);
      browse.setVisualiser(this);
    }
    setObd(-1,-1);
  }

  public void setNahled(String n) {
    nahled=n;setDDok(ddok);
  }

  public void showLabel() {
    label.setText(getLab("Náhled",getNah())+getLab("Rok",rok)+getLab("Měsíc",mesic)+getLab("Druh dokladu",ddok)+getLab("Stav",stavText())+getCondLab());
  }

  String getNah() {
    return "u".equalsIgnoreCase(nahled)?"účetní":"prvotní doklady";
  }

  public boolean iOnScrollTo(int row,int col) {return true;}

}
