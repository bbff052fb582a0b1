package freelance.plus.controls;

public class cRichText extends javax.swing.JPanel {
    public cRichText() {}
    public freelance.plus.controls.cRichText.Pane getPane() { return null; }
    public String getSaveString() { return null; }
    public void clear() { }
    public String getInnerSaveString() { return null; }
    public String getInnerSaveString(boolean b) { return null; }
    public void ignoreModify() { }
    public void setEditable(boolean b) { }
    public void setText(String s) { }
    public static class Pane extends javax.swing.JEditorPane {
        public void clear() { }
    }
}
