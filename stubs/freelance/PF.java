package freelance;

public class PF extends freelance.cWFXForm {
    public static final String CR = "\r";
    public static final String LF = "\n";
    public static final String TAB = "\t";
    public PF(String name) { super(name); }
    public PF(String name, String prefix) { super(prefix + name); }
    protected void browsesToXIF(StringBuffer sb, java.util.Vector names) { }
    public static class GenSection extends javax.swing.JPanel {
        public GenSection(String title, java.awt.Component c) {}
    }
    public static class TabbedPane {
        public freelance.PF.TabbedPaneListener tabbedPaneListener;
    }
    public static interface TabbedPaneListener {
        public abstract void onShowTab(int idx);
    }
}
