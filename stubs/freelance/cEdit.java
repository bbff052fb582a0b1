package freelance;

public class cEdit extends javax.swing.JTextField implements freelance.cControl {
    public boolean checkModify;
    public int decimals;
    public freelance.iEditNotification editNotification;
    public String relatedCond;
    public String selectAppendDelimiter;
    public String selectFrom;
    public cEdit() {}
    public cEdit(freelance.cForm form, int x, int y, int w, int h) {}
    public java.awt.Component self() { return null; }
    public void doSetFocus() { }
    public boolean evalRelation() { return false; }
    public void modify() { }
    public void setNotNull(boolean b) { }
    public void setRelated(String table, String cond, int i, String table2, String cond2, String s) { }
    public void setRelationParams(String s) { }
    public void setSelectOptions(String select, String options) { }
    public void setType(char c) { }
}
