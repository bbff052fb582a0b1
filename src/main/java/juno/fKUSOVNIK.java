/*
 * Edits component links between codes using three browses chosen by table name: CENIK, KOMPONENTY
 * and NABIDKA. Scrolling to another CENIK row reloads KOMPONENTY for that row's KOD. The add,
 * delete and count buttons send a "kusovnik" request through fastX DX and reload KOMPONENTY when
 * it succeeds. Two choices filter CENIK and NABIDKA by how their codes appear in NZ158_KUS.
 */
package juno;

import freelance.cBrowse;
import freelance.cChoice;
import freelance.cUniEval;
import freelance.iBrowseController;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

public class fKUSOVNIK extends cUniEval implements iBrowseController, ItemListener {

    cBrowse CENIK, KOMPONENTY, NABIDKA;
    cChoice CB_SHOW1, CB_SHOW2;
    /**
     * Holds the CENIK row that last reloaded KOMPONENTY. A value of -1 forces a reload on the next
     * scroll.
     */
    int lastRow = -1;

    public void onCreate(String tableName) {
        super.onCreate(tableName);
        if (inBrowse()) {
            if ("KUSOVNIK_NZ158".equals(tableName)) {
                CENIK = browse;
                CENIK.setController(this);
            } else if ("KUSOVNIK_NZ158_KOMP".equals(tableName)) {
                KOMPONENTY = browse;
            } else if ("KUSOVNIK_NZ158_NABIDKA".equals(tableName)) {
                NABIDKA = browse;
            }
            // Every browse created here is disabled.
            browse.setEnabled(false);
        } else {
            CB_SHOW1 = (cChoice) getControl("CB_SHOW1");
            CB_SHOW1.addItemListener(this);
            CB_SHOW2 = (cChoice) getControl("CB_SHOW2");
            CB_SHOW2.addItemListener(this);
            form.checkModifyOnCancel = false;
        }
    }

    /**
     * super.onNew is not called. "Vše" matches no text that selectCENIK knows, so it maps to no
     * filter.
     */
    public void onNew() {
        if (inForm()) {

            CENIK.refreshData();
            NABIDKA.refreshData();
            CB_SHOW1.setText("Vše");
            CB_SHOW2.setText("Vše");
        }
    }

    public void iSetObject(cBrowse control) {
    }

    /**
     * Both mouse handlers forward to CENIK's own handling and return its result.
     */
    public boolean iOnMouseClicked(MouseEvent ev) {

        return CENIK.iOnMouseClicked(ev);
    }

    public boolean iOnMouseDblClicked(MouseEvent ev) {

        return CENIK.iOnMouseDblClicked(ev);
    }

    public boolean iOnScrollTo(int row, int col) {

        // Reloads only when the row changes, so moving between columns of one row does not
        // requery.
        if (lastRow != row) {
            refKomp();
            lastRow = row;
        }
    
        return true;
    }

    void refKomp() {
        String kod_celk = CENIK.getNamedColText("KOD");
        String kod_celkSql = kod_celk == null ? null : kod_celk.replace("'", "''");
        // Quotes in the code are doubled before it goes into the filter.
        KOMPONENTY.setPersistantWhereAndOrder("K.KOD_CELK='" + kod_celkSql + "'", null);
    }

    public boolean onValidate(String colName) {
        if (!super.onValidate(colName)) {
            return false;
        }
        if ("PB_DELKOMP".equals(colName)) {
            // Takes the selected KOD values with "~" as the separator. The request is skipped when
            // nothing usable is selected.
            String kod_komps = KOMPONENTY.selectedValues("KOD", "~");
            String kod_celk = CENIK.getNamedColText("KOD");
            if (kod_celk == null || kod_komps == null) {
                return true;
            }
            // KOMPONENTY is reloaded only when DX returns non-null.
            if(applet.fastX().DX("kusovnik", par("_act", "delkomp") + par("KOMPONENTY", kod_komps) + par("CENIK", kod_celk)) != null){
                refKomp();
            }
        } else if ("PB_ADDKOMP".equals(colName)) {
            String kod_komps = NABIDKA.selectedValues("KOD", "~");
            String kod_celk = CENIK.getNamedColText("KOD");
            String pocet = getFormText("POCET");
            if (kod_celk == null || kod_komps == null || pocet == null) {
                return true;
            }
            if(applet.fastX().DX("kusovnik", par("_act", "addkomp") + par("KOMPONENTY", kod_komps) + par("CENIK", kod_celk) + par("POCET", pocet)) != null) {
                refKomp();
            }
        } else if ("PB_POCET".equals(colName)) {
            String kod_komps = KOMPONENTY.selectedValues("KOD", "~");
            String kod_celk = CENIK.getNamedColText("KOD");
            if (kod_celk == null || kod_komps == null) {
                return true;
            }
            // Cancelling the input box rejects the button. The entered text is sent unchanged as
            // POCET.
            if(!applet.inputBox("Nový počet", "Zadejte")) return false;
            String new_count = applet.inputString();

            if(applet.fastX().DX("kusovnik", par("_act", "pocet") + par("KOMPONENTY", kod_komps) + par("CENIK", kod_celk) + par("POCET", new_count)) != null){
                refKomp();
            }

        }
        return true;
    }

    public void itemStateChanged(ItemEvent ev) {
        // Only SELECTED events act, and deselection is ignored.
        if (ev.getStateChange() == ItemEvent.SELECTED) {
            if (ev.getSource() == CB_SHOW1) {
                selectCENIK(CENIK, CB_SHOW1);
            } else if (ev.getSource() == CB_SHOW2) {
                selectCENIK(NABIDKA, CB_SHOW2);
            }
        }
    }

    void selectCENIK(cBrowse b, cChoice choice) {
        // Resetting lastRow makes the next scroll reload the components.
        lastRow = -1;
        String txt = choice.getText();
        String where = null;
        // "Celky" keeps codes that appear as KOD_CELK, "Komponenty" those that appear as KOD_KOMP,
        // "Subkomponenty" those that appear as both, and "Nezařazené" those that appear as
        // neither. Any other text passes null.
        if ("Celky".equals(txt)) {
            where = "A.KOD IN (SELECT DISTINCT KOD_CELK FROM NZ158_KUS)";
        } else if ("Komponenty".equals(txt)) {
            where = "A.KOD IN (SELECT DISTINCT KOD_KOMP FROM NZ158_KUS)";
        } else if ("Subkomponenty".equals(txt)) {
            where = "A.KOD IN (SELECT DISTINCT KOD_CELK FROM NZ158_KUS) AND A.KOD IN (SELECT DISTINCT KOD_KOMP FROM NZ158_KUS)";
        } else if ("Nezařazené".equals(txt)) {
            where = "NOT (A.KOD IN (SELECT DISTINCT KOD_CELK FROM NZ158_KUS) OR A.KOD IN (SELECT DISTINCT KOD_KOMP FROM NZ158_KUS))";
        }

        b.setPersistantWhereAndOrder(where, null);
    }

}
