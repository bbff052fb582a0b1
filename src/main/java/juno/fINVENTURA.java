/*
 * Runs an inventory document form and its INVENT row browse. onLoad filters INVENT by A_KOD and
 * locks the whole document once DAT_UZAM is filled, and the PB_UZAM button sets that field. A code
 * typed into CKOD is resolved to CENIK through two lookups. Rows with an import date cannot be
 * deleted. The menu handles document deletion, barcode printing and imports, and MobileImporter
 * runs the same import for whichever inventory form is selected.
 */
package juno;

import fastx.FastX;
import fastx.Utils;
import fastx.ctDateTime;

import freelance.PF;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cForm;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.iBrowseDeleter;

public class fINVENTURA extends cUniEval implements iBrowseDeleter {

    cBrowse INVENT;
    /**
     * Persists across loads in this instance and is toggled by the SHOW_CKOD checkbox.
     */
    boolean showCKOD = false;

    public void onCreate(String tableName) {
        super.onCreate(tableName);
        // The browse part stores INVENT. Form handlers later use INVENT without a null check.
        if (!inForm()) {
            INVENT = browse;
            INVENT.showColumns("CKOD", showCKOD);
            INVENT.setDeleter(this);
        }
    }

    public void onNew() {
        super.onNew();
        if (inForm()) {
            enableAll();
            INVENT.deleteRowDisabled = false;
        }
    }

    public void onLoad() {
        super.onLoad();
        if (inForm()) {
            int akod = getInt("A_KOD");
            ((PF) form).refreshWithCondition("A_KOD=" + akod);
            INVENT.setPersistantWhereAndOrder("A_KOD=" + akod, null);
            // An empty DAT_UZAM means the document is open. Otherwise every control is disabled
            // and INVENT gets refusal messages for deleting and adding rows.
            if (nullField("DAT_UZAM")) {
                enableAll();
                INVENT.deleteRowDisabled = false;
            }else{
                disableAll();
                INVENT.deleteRowDisabledMsg = "Inventura je uzamčená, nelze editovat/mazat řádky.";
                INVENT.addRowDisabledMsg    = "Inventura je uzamčená, nelze přidávat řádky.";
                INVENT.deleteRowDisabled =true;
            }
            INVENT.showColumns("CKOD", showCKOD);
            // The checkbox is only set to "A" here and is never cleared.
            if (showCKOD) {
                setText("SHOW_CKOD", "A");
            }
            form.setTitle("Inventura-sklad '" + getText("SKLAD") + "'");
        }
    }

    public void onSaveOk(FastX fx) {
        // Only a new document (A_KOD 0) takes the key returned in readData.
        if (getInt("A_KOD") == 0) {
            setText("A_KOD", fx.readData);
        }
    }

    public boolean onMenu(cMenu menu) {
        switch (menu.menuId) {
            case 15:
                // Unsaved changes must be saved before the delete confirmation is shown.
                if(form.checkModifyAndSave("A_KOD")){
                    if (applet.yesNo("stdconfirm|delete")) {
                        setText("_DEL", "A");
                        boolean deleted = form.save();
                        setText("_DEL", "");
                        if (deleted) {
                            form.clear();
                        }
                    }
                }
                break;
            case 27:
               if("barcode".equals(menu.getVariant())){
                    tSK00.selectAndPrintBarcode("CENIK", "NAZEV", "POCET", "INVENTURA", "SKLAD", INVENT, this);
                    break;
                }
                // other variants import data the same way as 70007
            case 70007:
                // The "mc" variant starts a DataReader. Other variants import a file into INVENT
                // using the named columns.
                if("mc".equals(menu.getVariant())){
                    new DataReader();
                }else{
                    new SKBarcodeImporter(sql).importFile(INVENT, "CENIK", "POCET", "ULOZENI", "PRAC", "IMP_POCET", "IMP_DAT");
                }
                break;
            default:
                // Other menu ids go to the form's browse handling, which receives INVENT only
                // while it is showing. Without a form the result is false.
                return form != null ? form.handleBrowseMenu(menu, (INVENT == null || !INVENT.isShowing()) ? null : INVENT) : false;
        }
        return true;
    }

    public boolean onValidate(String colName) {
        if (!super.onValidate(colName)) {
            return false;
        }
        // Acts only while USER_UZAM is empty. Confirming stamps the current user and time, and the
        // lock applies after reload because onLoad checks DAT_UZAM. Declining changes nothing and
        // still accepts.
        if (colName.equals("PB_UZAM") && nullField("USER_UZAM")) {
            if (applet.yesNoText("Slutečně chcete inventuru uzamknout? Po uložení dokladu jej nebude možno editovat.")) {
                setText("USER_UZAM", applet.USER);
                setText("DAT_UZAM", ctDateTime.nowStr());
                return true;
            }
        } else if (colName.equals("CKOD")) {
            return evalCKOD();
        } else if ("SHOW_CKOD".equals(colName)) {
            if (inForm()) {
                showCKOD = "A".equals(getFormText("SHOW_CKOD"));
                INVENT.showColumns("CKOD", showCKOD);
            }
        }
        return true;
    }

    /**
     * An empty code is accepted. A match on NZ158_CK.CKOD is tried first, then NZ158.KOD. A hit
     * sets CENIK and validates it, and a miss shows an error and rejects. Quotes are doubled, so
     * A'B is queried as 'A''B'.
     */
    public boolean evalCKOD() {
        String ckod = getText("CKOD");
        if (cApplet.nullStr(ckod) || "".equals(ckod)) {
            return true;
        }
        String ckodSql = ckod.replace("'", "''");
        String sql_stm = "SELECT CENIK FROM NZ158_CK WHERE CKOD='" + ckodSql + "'";
        sql.SqlImme(sql_stm, 1);
        if (sql.result()) {

            setText("CENIK", sql.SqlImmeNext());
        } else {
            sql_stm = "SELECT KOD FROM NZ158 WHERE KOD='" + ckodSql + "'";
            sql.SqlImme(sql_stm, 1);
            if (sql.result()) {
                setText("CENIK", sql.SqlImmeNext());
            } else {
                String msg = resources.get("Texts|stderr|nofkey") + " [CKOD]";
                Utils.okBox(msg, resources.get("Texts|base|error"));
                return false;
            }
        }
        return onValidate("CENIK");
    }

    /**
     * A row with a non-empty IMP_DAT was imported from a reader and is refused.
     */
    public boolean iOnDeleteRow(cBrowse b, int row) {
        String impdat = b.getNamedColText("IMP_DAT");
        if (!"".equals(impdat) && !nullStr(impdat)) {
            cApplet.okBox("ŘÁDEK nelze smazat, protože byl importován ze čtečky.", "Chyba");
            return false;
        }
        return true;
    }

    public static class MobileImporter implements DataReader.Listener {

        /**
         * Works on the currently selected form's evaluator. The return value is "ok", or the error
         * text that is also shown to the user.
         */
        public String performTask(String data) throws Exception {
            cForm form = cApplet.instance().selectedForm();
            fINVENTURA uni;
            if (form != null && form.uniEval instanceof fINVENTURA) {
                uni = (fINVENTURA) form.uniEval;
                SKBarcodeImporter importer = new SKBarcodeImporter(uni.sql);
                importer.importFile(uni.INVENT, "CENIK", "POCET", "ULOZENI", "PRAC", data, "IMP_POCET", "IMP_DAT");
            } else {
                cApplet.errText("Otevřete formulář skladové inventury");
                return "Otevřete formulář skladové inventury";
            }
            return "ok";
        }
    }
}
