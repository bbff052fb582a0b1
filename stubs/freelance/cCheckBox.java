package freelance;

public class cCheckBox extends javax.swing.JPanel {
    public cCheckBox() {}
    public javax.swing.JCheckBox getControl() { return null; }
    public boolean getState() { return false; }
    public void ignoreModify() { }
    public void setLabel(String s) { }
}
