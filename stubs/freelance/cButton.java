package freelance;

public class cButton extends javax.swing.JButton {
    public cButton() {}
    public cButton(freelance.cForm form, int x, int y, int w, int h) {}
}
