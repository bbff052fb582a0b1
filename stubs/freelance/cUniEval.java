package freelance;

public class cUniEval {
    public static freelance.cApplet applet;
    public static fastx.Resource resources;
    public static boolean alertInvalidControls;
    public fastx.FastXSql sql;
    public freelance.cBrowse browse;
    public freelance.cForm form;
    public boolean validating;
    public void onCreate(String name) { }
    public void onLoad() { }
    public void onNew() { }
    public boolean onValidate(String name) { return false; }
    public boolean onMenu(freelance.cMenu m) { return false; }
    public boolean canSave() { return false; }
    public boolean prePaste(freelance.cForm form, freelance.cControl ctrl) { return false; }
    public boolean postPaste(freelance.cForm form, freelance.cControl ctrl) { return false; }
    public boolean drop(freelance.plus.transfers.DataTransfers.cDropTarget dt) { return false; }
    public String WCM_getBINDS() { return null; }
    public void onSaveOk(fastx.FastX fx) { }
    public boolean onCustomSave() { return false; }
    public boolean forEachFunction() { return false; }
    public void onShowTab(int page) { }
    public void onDeleteRow(boolean b) { }
    protected boolean supportsClick2POST() { return false; }
    public static boolean acmGranted(String s) { return false; }
    public static String defStr(String s) { return null; }
    public static boolean nullStr(String s) { return false; }
    public static String par(String name, String value) { return null; }
    public static String par(String name, int value) { return null; }
    public static String par2WEB(String name, String value) { return null; }
    public static fastx.FastX fastX() { return null; }
    public static fastx.FastXSql sql() { return null; }
    public static freelance.cForm getForm(java.awt.Component c) { return null; }
    public static boolean form_drop(freelance.cUniEval eval, freelance.cForm form, String ctrl, freelance.plus.transfers.DataTransfers.cDropTarget dt) { return false; }
    public static Object newObject(String className) { return null; }
    public static java.awt.Image resImage(String name) { return null; }
    public String acmProperty(String s) { return null; }
    public boolean acmUcetnictvi() { return false; }
    public void ctlBold(String name) { }
    public void ctlFrame(String name, java.awt.Color c) { }
    public String ctlPar(String name) { return null; }
    public void disable(String name) { }
    public void disableAll() { }
    public void enable(String name) { }
    public void enableAll() { }
    public void endAction() { }
    public freelance.cControl getControl(String name) { return null; }
    public String getDataText(String name) { return null; }
    public fastx.ctDateTime getDateTime(String name) { return null; }
    public double getDouble() { return 0; }
    public double getDouble(String name) { return 0; }
    public freelance.cEdit getEdit(String name) { return null; }
    public freelance.cForm getForm() { return null; }
    public freelance.cControl getFormControl(String name) { return null; }
    public double getFormDouble(String name) { return 0; }
    public int getFormInt(String name) { return 0; }
    public String getFormText(String name) { return null; }
    public int getInt(String name) { return 0; }
    public freelance.cForm getPasteTargetForm() { return null; }
    public String getText() { return null; }
    public String getText(String name) { return null; }
    public void hp(String s) { }
    public boolean inBrowse() { return false; }
    public boolean inForm() { return false; }
    public boolean nullField(String name) { return false; }
    public void setBrowse(freelance.cBrowse b) { }
    public void setDataText(String name, String value) { }
    public void setDouble(String name, double value) { }
    public void setEnabledList(boolean b, String list) { }
    public void setForm(freelance.cForm f) { }
    public void setFormDouble(String name, double value) { }
    public void setFormText(String name, String value) { }
    public static void setHtmlResult(String s) { }
    public static void setHtmlResult(String s, boolean append) { }
    public void setInt(String name, int value) { }
    public void setText(String name, String value) { }
    public String[] sqlToList(String select) { return null; }
    public void toolbarAdd(int x, int y, int w, int h, java.awt.Component c) { }
    public void wro(String s) { }
}
