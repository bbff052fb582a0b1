/*
 * Adjusts a browse and form for records with opening and current balances. In the browse, users
 * without the BA|STAV| right do not see AKT_STAV and POC_STAV, and with homebanking two toolbar
 * buttons open pages for the selected row's KOD. In the form, a new record's AKT_STAV copies
 * POC_STAV.
 */
package juno;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cUniEval;

public class cNZII6 extends cUniEval {
  /**
   * The browse stored in onCreate, read by the button handlers.
   */
  cBrowse  Br;
  public void onCreate(String name) {
    super.onCreate(name);
    if (!inForm()) {
      Br=browse;
      if (cJunoEval.acmGranted("BA|STAV|")==false) {
        browse.showColumns("AKT_STAV,POC_STAV",false);
        int colidx=browse.colID("AKT_STAV");
        if (colidx!=-1) browse.cols[colidx].visible='n';
        colidx=browse.colID("POC_STAV");
        if (colidx!=-1) browse.cols[colidx].visible='n';
      }
      if (cJunoEval.isHomebanking()) {
        browse.prepareToolbar(30);
        cButton b_hb=new cButton();
        toolbarAdd(10,3,200,22,b_hb);
        b_hb.setText("Homebanking - import...");
        b_hb.setName("PB_HB");

        b_hb=new cButton();
        toolbarAdd(215,3,200,22,b_hb);
        b_hb.setText("Homebanking - parametry...");
        b_hb.setName("PB_HBP");

      }
    }
  }

  public boolean onValidate(String name) {
    if (!super.onValidate(name)) return false;
    // Only while ROWID is empty, that is before the record is first saved.
    if (name.equals("POC_STAV") && cApplet.nullStr(getText("ROWID"))) setText("AKT_STAV",getText("POC_STAV"));
    else if (name.equals("PB_HB")) {
        String str;
        if ((str=Br.getNamedColText("KOD"))!=null) hp("hb_import.hp"+par("KOD",str));
    } else if (name.equals("PB_HBP")) {
        String str;
        if ((str=Br.getNamedColText("KOD"))!=null) hp("hb_param.hp"+par("KOD",str));
    }
    return true;
  }

  public void onNew() {
    super.onNew();
    setText("AKT_STAV",getText("POC_STAV"));
  }

}
