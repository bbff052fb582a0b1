package freelance;

public class cChoice extends javax.swing.JComboBox<String> {
    public cChoice() {}
    public String getText() { return null; }
    public void setText(String s) { }
    public void clear() { }
    public void ignoreModify() { }
}
