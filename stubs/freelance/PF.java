/* Stand-in for the framework's PF form: a form of views/<name>.pf, which may have tabs and writes
   its browses' rows as ROW{ NAME=value } blocks. */
package freelance;

public class PF extends freelance.cWFXForm {
    public static final String CR = "\r";
    public static final String LF = "\n";
    public static final String TAB = "\t";

    public PF(String name) { super(name); }

    public PF(String name, String prefix) { super(prefix + name); }

    protected void browsesToXIF(StringBuffer sb, java.util.Vector names) {
        for (Object o : names) {
            cBrowse b = (cBrowse) o;
            for (int r = 0; r < b.totalRows(); r++) {
                sb.append(LF + "ROW{");
                for (int c = 0; c < b.colcount; c++)
                    if (b.cols[c].visible == 'Y') sb.append(LF + TAB).append(b.cols[c].name).append('=').append(b.getTableText(r, c).replace('\n', ' '));
                sb.append(LF + "}");
            }
        }
    }

    /** A titled section around a component. */
    public static class GenSection extends javax.swing.JPanel {
        public GenSection(String title, java.awt.Component c) {
            super(new java.awt.BorderLayout());
            setBorder(javax.swing.BorderFactory.createTitledBorder(title));
            add(c, java.awt.BorderLayout.CENTER);
        }
    }

    /** The tab pane of a form (named TABBEDPANE); its listener is told which tab is shown. */
    public static class TabbedPane extends javax.swing.JTabbedPane {
        public freelance.PF.TabbedPaneListener tabbedPaneListener;
    }

    public static interface TabbedPaneListener {
        public abstract void onShowTab(int idx);
    }
}
