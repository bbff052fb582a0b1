package freelance;

public class cForm extends javax.swing.JInternalFrame {
    public boolean checkModifyOnCancel;
    public boolean oneInstance;
    public freelance.cControl pasteTarget;
    public String saveString;
    public int stdHeaderSize;
    public freelance.cApplet.ToolBar toolbar;
    public freelance.cUniEval uniEval;
    public cForm(String name) {}
    public static java.awt.Component getComponent(java.awt.Container c, String name) { return null; }
    public static boolean isPartOf(java.awt.Component c, java.awt.Container parent) { return false; }
    public void acceptDrop() { }
    public void activateToolbar2(javax.swing.JToolBar tb) { }
    public boolean checkModifyAndSave() { return false; }
    public boolean checkModifyAndSave(String ctrl) { return false; }
    public void clear() { }
    public void clearModify() { }
    public boolean close(boolean b) { return false; }
    public boolean controlValidate(freelance.cControl c) { return false; }
    public void enableAll(boolean b) { }
    public java.awt.Component getComponent(String name) { return null; }
    public freelance.cControl getControl(String name) { return null; }
    public freelance.cBrowse getFocusedBrowse(java.awt.Component c) { return null; }
    public String getHelp() { return null; }
    public javax.swing.JPanel getTab(int i) { return null; }
    public String getText(String name) { return null; }
    public freelance.cApplet.ToolBar getToolbar() { return null; }
    public boolean handleBrowseMenu(freelance.cMenu m, freelance.cBrowse b) { return false; }
    public void internalFrameClosed(javax.swing.event.InternalFrameEvent e) { }
    public boolean isBrowseMsg(freelance.cMenu m) { return false; }
    public void load() { }
    public void loadForm(boolean b) { }
    public void loadFromString(String s) { }
    public void maximize() { }
    public boolean modified() { return false; }
    public void onMenu(freelance.cMenu m) { }
    public void refresh() { }
    public String replaceMetaSymbols(String s, boolean b) { return null; }
    public boolean save() { return false; }
    public String save2String() { return null; }
    public void setCheckModifyOnCancel(boolean b) { }
    public void setComponentText(String name, String text) { }
    public void setFocus() { }
    public void setToolbar(String name) { }
    public static class Extra extends javax.swing.JPanel {
        public Extra(freelance.cForm form, javax.swing.JPanel panel, String title, int size, boolean b) {}
    }
}
