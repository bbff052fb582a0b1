package freelance;

public class cApplet extends javax.swing.JFrame {
    public static String APP;
    public static String USER;
    public static fastx.Resource resources;
    public static String openFileDefault;
    public static freelance.cApplet.StatusDock statusDock;
    public javax.swing.JDesktopPane desktop;
    public java.awt.Font b_Font;
    public fastx.Resource profile_wfx;
    public fastx.Resource profile_wtx;
    public boolean sysMenu_AlterPassword;
    public cApplet(String name, String directory, String languageCode) {}
    public void initializeApp() { }
    public void actionPerformed(java.awt.event.ActionEvent ev) { }
    public freelance.cApplet.ToolBar.ToolButton addSysButton(freelance.cApplet.ToolBar tb) { return null; }
    public void stdDlgCmdHandle(String cmd) { }
    public freelance.HtmlPane createAppHtmlPane() { return null; }
    public void help(String suffix) { }
    public static freelance.cApplet instance() { return null; }
    public static fastx.FastX fastX() { return null; }
    public static fastx.FastXSql sql() { return null; }
    public static boolean OS_Win() { return false; }
    public static void bindKey(javax.swing.JComponent c, String key, String action) { }
    public static void center(java.awt.Component c) { }
    public static java.awt.Font createBoldFont(java.awt.Font f) { return null; }
    public static java.awt.Font createFont(String name, int style, int size) { return null; }
    public static String defStr(String s) { return null; }
    public static String double2string(double d) { return null; }
    public static void errMsg(String s) { }
    public static void errText(String s) { }
    public static String formatDouble(double d, int dec) { return null; }
    public static String formatDouble(double d, int dec, String thousandsSep) { return null; }
    public static double getDBParamDouble(String name) { return 0; }
    public static int getDBParamInt(String name) { return 0; }
    public static String getDBParamText(String name) { return null; }
    public static freelance.cForm getFocusedForm() { return null; }
    public static java.net.URL getURL(String s) { return null; }
    public static void hp(String s) { }
    public static byte[] loadFile(String name) { return null; }
    public static boolean nullStr(String s) { return false; }
    public static void okBox(String text, String title) { }
    public static String openFileDlg(String ext, boolean save) { return null; }
    public static java.io.File[] openFilesDlg(String ext, boolean save, boolean multi) { return null; }
    public static void showDocument(String url) { }
    public static String strGather(String[] arr, String delim) { return null; }
    public static int strInList(String list, String s, String delim) { return 0; }
    public static String strReplace(String s, String what, String with) { return null; }
    public static String[] strTokenize(String s, String delim) { return null; }
    public static String strcat(String s, String delim, String s2) { return null; }
    public static StringBuffer strcatx(StringBuffer sb, String delim, String s2) { return null; }
    public static String string2WEB(String s) { return null; }
    public static double string2double(String s) { return 0; }
    public static int string2int(String s) { return 0; }
    public static String string2sql(String s) { return null; }
    public static void wro(String s) { }
    public static void xp(String s) { }
    public static boolean yesNo(String s) { return false; }
    public static boolean yesNoText(String s) { return false; }
    public fastx.FastX.XFCALL XFCALL(int i) { return null; }
    public void addForm(freelance.cForm f) { }
    public boolean connected() { return false; }
    public freelance.cForm getFormInsensitive(String name) { return null; }
    public String getServer() { return null; }
    public fastx.FastX getSharedRequester() { return null; }
    public Object getTypedForm(String name, Class<?> cls) { return null; }
    public Object getTypedForm(String name, Class<?> cls, boolean b) { return null; }
    public void hideSplash() { }
    public boolean inputBox(String text, String title) { return false; }
    public boolean inputBox(String text, String title, String def) { return false; }
    public boolean inputChoice(String list, String title) { return false; }
    public String[] inputParams(String title, String labels, String values, String types) { return null; }
    public String[] inputParams(String title, String labels, String values, String types, String x) { return null; }
    public String inputString() { return null; }
    public void login() { }
    public void openDocument(java.net.URL url) { }
    public freelance.PF pf(String name) { return null; }
    public String resGet(String key) { return null; }
    public void select(freelance.cForm f) { }
    public freelance.cForm selectedForm() { return null; }
    public void viewdx(String s) { }
    public void warnMsg(String s) { }
    public void warnText(String s) { }
    public freelance.cWFXForm wfx(String name) { return null; }
    public freelance.cBrowseForm wtx(String name) { return null; }
    public static class PropEdit extends javax.swing.JTextField {
        public PropEdit(int width) {}
    }
    public static class StatusDock {
        public void setText2(String s) { }
    }
    public static class ToolBar extends javax.swing.JToolBar {
        public freelance.cApplet.ToolBar.ToolButton button(String cmd, String text, java.awt.Image img, int a, int b, java.awt.event.ActionListener l) { return null; }
        public static class ToolButton extends javax.swing.JButton {
        }
    }
}
