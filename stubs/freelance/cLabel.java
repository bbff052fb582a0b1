package freelance;

public class cLabel extends javax.swing.JLabel {
    public cLabel() {}
    public cLabel(freelance.cForm form, int x, int y, int w, int h, String text) {}
    public java.awt.Component self() { return null; }
    public static void bold(freelance.cControl c, boolean b) { }
    public static void bold(java.awt.Component c, boolean b) { }
}
