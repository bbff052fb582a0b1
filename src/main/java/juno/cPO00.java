/*
 * Hides the balance columns from users without the PO|STAV| right when shown as a browse, and
 * keeps the current balance AKT_STAV equal to the opening balance POC_STAV on a new record.
 */
package juno;

import freelance.cApplet;
import freelance.cUniEval;

public class cPO00 extends cUniEval
 {
    @Override
    public void onCreate(String fm) {
        super.onCreate(fm);
        // stavy pokladny muzou videt jen uzivatele s pravy
        if (!inForm() && !cJunoEval.acmGranted("PO|STAV|")) {
            browse.showColumns("AKT_STAV,POC_STAV", false);

            // Besides showColumns, each column's visible flag is also set to 'n'; colID returns -1
            // for a column the browse lacks, and that column is skipped.
            int col = browse.colID("AKT_STAV");
            if (col != -1)
                browse.cols[col].visible = 'n';
            col = browse.colID("POC_STAV");
            if (col != -1)
                browse.cols[col].visible = 'n';
        }
    }

    @Override
    public boolean onValidate(String ctrl) {
        if (!super.onValidate(ctrl))
            return false;
        if (ctrl.equals("POC_STAV")) {
            //jen pri zadani nove polozky
            if (cApplet.nullStr(getText("ROWID")))
                setText("AKT_STAV", getText("POC_STAV"));
        }
        return true;
    }

    @Override
    public void onNew() {
        super.onNew();
        setText("AKT_STAV", getText("POC_STAV"));
    }
}
