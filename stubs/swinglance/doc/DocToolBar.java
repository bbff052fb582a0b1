package swinglance.doc;

public class DocToolBar extends javax.swing.JToolBar {
    public DocToolBar(javax.swing.text.JTextComponent pane, int mode, String tag) {}
}
