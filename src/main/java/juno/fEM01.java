/*
 * Drives a fixed-asset card and its two detail browses. onCreate is called once per part with a
 * name: "EM03" fills historie, "EM02" fills odpisy and makes this object its cell editor, and any
 * other name fills the main form fields. onLoad filters both browses by the card's A_KOD. Editing
 * and deleting odpisy rows is restricted by a closed year and month read lazily from EM00. canSave
 * compares sums of odpisy columns with the card's prices and checks historie. onSaveOk takes the
 * key that the server returns.
 */
package juno;

import fastx.FastX;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cEdit;
import freelance.cForm;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.cWFXForm;
import freelance.cibCol;
import freelance.iBrowseEditor;
import freelance.plus.transfers.DataTransfers;

import java.awt.Component;

public class fEM01 extends cUniEval implements iBrowseEditor {

    cBrowse historie, odpisy;
    cForm __form;
    /**
     * em00_r and em00_m cache ROK and MES from EM00, and em00 is a 0/1 flag set once they are
     * read.
     */
    int em00_r, em00_m, em00;
    cEdit KODS, PROD, DAT_UZIVANI, ZPUSOB_PREVODU, DAT_VYRAZENI, ZPUSOB_VYRAZENI;

    public void onCreate(String name) {
        super.onCreate(name);
        if (name.equals("EM03")) {
            historie = browse;
        } else if (name.equals("EM02")) {
            odpisy = browse;
            odpisy.saveRowIdentifier = "_odpisy=";
            odpisy.setEditor(this);
        } else {
            __form = form;
            form.maximize();
            DataTransfers.WCM_addToolButton(form.getToolbar());
            if(DataTransfers.WCM_available()) form.acceptDrop();
            KODS = getEdit("KODS");
            PROD = getEdit("PROD");
            DAT_UZIVANI = getEdit("DAT_UZIVANI");
            ZPUSOB_PREVODU = getEdit("ZPUSOB_PREVODU");
            DAT_VYRAZENI = getEdit("DAT_VYRAZENI");
            ZPUSOB_VYRAZENI = getEdit("ZPUSOB_VYRAZENI");
        }
    }

    /**
     * The query runs only on the first call. The flag is never reset, so later changes to EM00 are
     * not seen by this instance.
     */
    void init_em00() {
        if (em00 == 0) {
            sql.SqlImme("SELECT ROK,MES FROM EM00", 2);
            em00_r = sql.SqlImmeNextInt();
            em00_m = sql.SqlImmeNextInt();
            em00 = 1;
        }
    }

    /**
     * Rows are locked by year and month. Take em00_r=2023 and em00_m=6: a row with ROK 2022 is
     * locked, in ROK 2023 column U05 is locked but U07 is editable, and a row with ROK 2024 is
     * fully editable. Columns in the closed year whose names do not start with "U" stay editable,
     * and column 0 is never checked.
     */
    public boolean iOnEditCell(cBrowse browser, Component comp) {
        init_em00();
        int ROK = browser.getNamedColInt("ROK");
        if (ROK < em00_r) {
            return false;
        } else if (ROK == em00_r) {
            int col = browser.modelId();
            if (col > 0) {
                String fn = browser.cols[col].name;
                if (fn.startsWith("U")) {
                    // The digits after "U" give the month, so "U05" becomes 5.
                    int mes = cApplet.string2int(fn.substring(1));
                    if (mes <= em00_m) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * TYP_MAJ "1" makes KODS and PROD required and editable. "2" keeps them editable but optional.
     * Any other value, including empty, makes them optional and read-only.
     */
    void evalTYP_MAJ() {
        String TYP_MAJ = getDataText("TYP_MAJ");
        if ("1".equals(TYP_MAJ)) {
            KODS.setNotNull(true);
            PROD.setNotNull(true);

            KODS.setEditable(true);
            PROD.setEditable(true);

        } else if ("2".equals(TYP_MAJ)) {
            KODS.setNotNull(false);
            PROD.setNotNull(false);

            KODS.setEditable(true);
            PROD.setEditable(true);
        } else {
            KODS.setNotNull(false);
            PROD.setNotNull(false);

            KODS.setEditable(false);
            PROD.setEditable(false);
        }

    }

    /**
     * DAT_UZIVANI and ZPUSOB_PREVODU can only be edited on a new card. onLoad locks them again.
     */
    public void onNew() {
        super.onNew();
        if (inForm()) {
            DAT_UZIVANI.setNotNull(true);

            DAT_UZIVANI.setEditable(true);
            ZPUSOB_PREVODU.setEditable(true);
            form.setTitle("Karta majetku - nová");
        }
    }

    public void onLoad() {
        super.onLoad();
        if (inForm()) {
            String A_KODs = getText("A_KOD");
            ((cWFXForm) form).refreshWithCondition("A_KOD=" + A_KODs);
            // The browses are null until their own onCreate has run, so each is checked before it
            // is filtered.
            if (historie != null) {
                historie.setPersistantWhereAndOrder("A_KOD=" + A_KODs, null);
            }
            if (odpisy != null) {
                odpisy.setPersistantWhereAndOrder("A_KOD=" + A_KODs, null);
            }
            evalTYP_MAJ();
            DAT_UZIVANI.setNotNull(false);
            DAT_UZIVANI.setEditable(false);
            ZPUSOB_PREVODU.setNotNull(false);
            ZPUSOB_PREVODU.setEditable(false);

            // Each remainder is the price minus its sum, for example CENA 100000 − SUC 30000 gives
            // ZUC 70000.
            setDouble("ZUC", getDouble("CENA") - getDouble("SUC"));
            setDouble("ZUD", getDouble("CENAD") - getDouble("SUD"));
            form.setTitle("Karta majetku č." + A_KODs);
        }
    }

    /**
     * Parses each row's text with string2double and adds it up. An empty browse gives 0.
     */
    public double sumCol(cBrowse b, String name) {
        int rc = b.totalRows();
        int col = b.colID(name);
        double sum = 0;
        for (int i = 0; i < rc; i++) {
            // skip rows flagged as deleted
            if ((b.getRowFlags(i) & 4) != 0) {
                continue;
            }
            sum += cApplet.string2double(b.getTableText(i, col));
        }
        return sum;
    }

    /**
     * Counts rows with TYP "1" and TYP "4" in historie. Deleted rows are skipped as in sumCol. The
     * result only produces warnings and cannot stop a save. A missing "1" row is reported only
     * once the card has a key, that is A_KOD > 0.
     */
    public void chkHist() {
        cBrowse b = historie;
        int rc = b.totalRows();
        int col = b.colID("TYP");
        int tl1 = 0;
        int tl4 = 0;
        for (int i = 0; i < rc; i++) {
            if ((b.getRowFlags(i) & 4) != 0) {
                continue;
            }
            if ("1".equals(b.getTableDataText(i, col))) {
                tl1++;
            } else if ("4".equals(b.getTableDataText(i, col))) {
                tl4++;
            }
        }
        // For example, two TYP "1" rows trigger the second message and no "4" message.
        if (tl1 < 1 && getInt("A_KOD") > 0) {
            applet.warnText("Historie neobsahuje záznam o zařazení.");
        } else if (tl1 > 1) {
            applet.warnText("Historie obsahuje více než jeden záznam o zařazení.");
        }
        if (tl4 > 1) {
            applet.warnText("Historie obsahuje více než jeden záznam o vyřazení.");
        }
    }

    /**
     * Each price check asks the user, and answering no cancels the save. chkHist runs last and
     * only warns. This method reads odpisy and historie without null checks.
     */
    public boolean canSave() {
        if (!super.canSave()) {
            return false;
        }

        if (sumCol(odpisy, "ODTD") > getDouble("CENAD")) {
            if (!applet.yesNoText("Cena daňová je vyšší, než suma oprávek. Chcete tento stav uložit?")) {
                return false;
            }
        }
        if (sumCol(odpisy, "ODTU") > getDouble("CENA")) {
            if (!applet.yesNoText("Cena účetní je vyšší, než suma Uplatněno. Chcete tento stav uložit?")) {
                return false;
            }
        }
        chkHist();
        return true;
    }

    public boolean onMenu(cMenu menu) {
        // Only ids 1 and 15 break out of the switch and reach the add-row step after it. Every
        // other branch returns false directly.
        switch (menu.menuId) {
            case 1:
                break;
            case 2:
                if (historie != null && historie.isShowing()) {
                    historie.deleteRow();
                } else if (odpisy != null && odpisy.isShowing()) {
                    // A row whose ROK is earlier than the EM00 year cannot be deleted.
                    init_em00();
                    if (em00_r > odpisy.getNamedColInt("ROK")) {
                        cApplet.errText("Tento rok odpisů je v EM uzavřen.");
                        return false;
                    }
                    odpisy.deleteRow();
                }
                return false;
            case 6:
                // The "dok" variant duplicates the whole card. Any other variant copies the
                // current row of the visible detail browse and opens it for editing.
                if(!"dok".equals(menu.getVariant())){
                    if(historie != null && historie.isShowing()){
                       historie.copyRow();
                       historie.edit();
                    } else if(odpisy != null && odpisy.isShowing()){
                        odpisy.copyRow();
                        odpisy.edit();
                    }
                } else {
                    dokCopy();
                }
                return false;
            case 15:
                if (applet.yesNo("stdconfirm|delete")) {
                    // While _DEL is "A", the save acts as a deletion and onSaveOk clears A_KOD
                    // instead of taking a new key. The flag is reset afterwards so later saves
                    // behave normally.
                    setText("_DEL", "A");
                    boolean deleted = form.save();
                    setText("_DEL", "");
                    if (deleted) {
                        form.clear();
                    }
                }
                break;
            case 27:
                applet.wro("emkarta.wro" + ctlPar("A_KOD") + par("input", "Y"));
                return false;
            default:
                return false;
        }
        // add a row to the detail browse currently shown
        if (historie != null && historie.isShowing()) {
            historie.addRow();
        } else if (odpisy != null && odpisy.isShowing()) {
            odpisy.addRow();
        }
        return false;
    }

    public void onSaveOk(FastX fx) {
        if (!"A".equals(getText("_DEL"))) {
            // The reply is split on "~". For example "123~text" sets A_KOD to 123 and shows "text"
            // in a box. A reply without "~" only sets the key.
            String[] rc = cApplet.strTokenize(fx.readData, "~");
            setText("A_KOD", rc[0]);
            if (rc.length > 1 && rc[1] != null) {
                cApplet.okBox(rc[1], "Upozornění");
            }
        } else {
            setText("A_KOD", "");
        }
    }

    /**
     * Switches to the main form to read A_KOD and then calls endAction. An unsaved card (A_KOD 0)
     * yields null, and A_KOD 57 yields "EM01:57".
     */
    public String WCM_getBINDS() {
        setForm(__form);
        int KOD = getInt("A_KOD");
        endAction();
        return (KOD != 0) ? "EM01:" + KOD : null;
    }
    
    public boolean onValidate(String colName) {
        if (!super.onValidate(colName)) {
            return false;
        }
        if (browse == odpisy) {
            if (colName.startsWith("U")) {
                // Any change to a "U" column in an odpisy row recomputes ODTU as the total of U01
                // through U12.
                setDouble("ODTU", getDouble("U01") + getDouble("U02") + getDouble("U03") + getDouble("U04")
                  + getDouble("U05") + getDouble("U06") + getDouble("U07") + getDouble("U08")
                  + getDouble("U09") + getDouble("U10") + getDouble("U11") + getDouble("U12"));
            }
        } else if (colName.equals("CENA")) {
            // A new CENA is also written to CENAD, and both remainders are recomputed from the
            // updated prices.
            setText("CENAD", getText());
            setDouble("ZUC", getDouble("CENA") - getDouble("SUC"));
            setDouble("ZUD", getDouble("CENAD") - getDouble("SUD"));
        } else if (colName.equals("TYP") && browse == historie) {
            return evalHTYP();
        } else if ("TYP_MAJ".equals(colName)) {
            evalTYP_MAJ();
        } else if ("PB_INVENT".equals(colName)) {
            // The card must be saved before continuing. The SC01 browse is then filtered by this
            // card's key, and that key becomes EMID's default for new rows.
            if (!form.checkModifyAndSave("A_KOD")) {
                return false;
            }
            cBrowse b = applet.wtx("SC01").browse;
            cibCol c = b.cols[b.colID("EMID")];
            c.defvalue = getText("A_KOD");
            b.setPersistantWhereAndOrder("EMID=" + c.defvalue, null);
        } else if ("PB_RECALC".equals(colName)) {
            if (!form.checkModifyAndSave("A_KOD")) {
                return false;
            }
            // The form is reloaded only when the recalculation returns a non-null result.
            if (XFunctions.EM_recalcOdpisy(getInt("A_KOD"), "") != null) {
                form.refresh();
            }
        }
        return true;
    }

    /**
     * Only a historie row with TYP "4", a non-empty DAUP and a saved card triggers the EM_stav
     * lookup. Its cenad is written to CENA, and a null result rejects the entered TYP.
     */
    boolean evalHTYP() {
        if (browse != historie) {
            return true;
        }
        int kod = getFormInt("A_KOD");
        String typ = getDataText("TYP");
        String daup = getText("DAUP");
        if (kod != 0 && !cApplet.nullStr(daup) && "4".equals(typ)) {
            XFunctions.XRESULT_EM_stav result = XFunctions.EM_stav(kod, daup);
            if (result == null) {
                return false;
            }
            setDouble("CENA", result.cenad);
        }
        return true;
    }
    
    public boolean drop(DataTransfers.cDropTarget target){
        return cDokEval.form_drop(this, __form, "A_KOD", target);
    }

    /**
     * Clearing A_KOD and _PRIMKEY means the next save creates a new record. onNew restores the
     * editability of a new card, and both detail browses are reset with novelize. Declining the
     * question leaves the card untouched.
     */
    public void dokCopy(){
        if(!applet.yesNoText("Přejete si vytvořit kopii této karty?")) return;
        setText("A_KOD", "");
        setText("_PRIMKEY", "");
        setForm(__form);
        onNew();
        historie.novelize();
        odpisy.novelize();
        __form.setTitle(__form.getTitle() + " - neuložená kopie");
        endAction();
    }
}
