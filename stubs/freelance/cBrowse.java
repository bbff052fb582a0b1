package freelance;

public class cBrowse extends javax.swing.JScrollPane {
    public boolean addRowDisabled;
    public String addRowDisabledMsg;
    public boolean checkModify;
    public int colcount;
    public freelance.cibCol[] cols;
    public boolean deleteRowDisabled;
    public String deleteRowDisabledMsg;
    public boolean horizontalAutoFit;
    public boolean verticalAutoFit;
    public String loadedView;
    public java.awt.Color paintedTextColor;
    public boolean saveAsNew;
    public String saveRowIdentifier;
    public boolean saveU2DI;
    public String srcApp;
    public fastx.Resource template;
    public String wtxfile;
    public freelance.cUniEval uniEval;
    public boolean addRow() { return false; }
    public void clear() { }
    public int colCurrent() { return 0; }
    public int colID(String name) { return 0; }
    public void copyRow() { }
    public String data2value(int col, String data) { return null; }
    public void defaultView() { }
    public void deleteRow() { }
    public void deleteRow(int row) { }
    public void edit() { }
    public void enableNamedCol(String name, boolean b) { }
    public int findValueInBrowse(String col, String value) { return 0; }
    public int findValueInBrowse(int[] cols, String[] values) { return 0; }
    public boolean forEach(boolean selected, boolean b) { return false; }
    public void forEachSelected(boolean b) { }
    public void forEachSelected(freelance.cAction action, boolean b) { }
    public String getColText(int col) { return null; }
    public String getColText(int row, int col) { return null; }
    public freelance.cForm getForm() { return null; }
    public int getNamedColInt(String name) { return 0; }
    public String getNamedColText(String name) { return null; }
    public String getNamedColText(int row, String name) { return null; }
    public int getRowFlags(int row) { return 0; }
    public int[] getSelectedRows() { return null; }
    public javax.swing.JTable getTable() { return null; }
    public String getTableDataText(int row, int col) { return null; }
    public String getTableText(int row, int col) { return null; }
    public String getText(int col) { return null; }
    public javax.swing.JPanel getToolbarPane() { return null; }
    public void iDrawRowHeader(java.awt.Graphics g, int row, int y) { }
    public java.awt.Color iGetBkColor(boolean selected, int row, int col) { return null; }
    public boolean iOnEdit() { return false; }
    public boolean iOnKeyPressed(java.awt.event.KeyEvent e) { return false; }
    public boolean iOnMouseClicked(java.awt.event.MouseEvent e) { return false; }
    public boolean iOnMouseDblClicked(java.awt.event.MouseEvent e) { return false; }
    public void iOnScrollbar(java.awt.event.AdjustmentEvent e, boolean b) { }
    public boolean iOnScrollTo(int row, int col) { return false; }
    public boolean iOnUnEdit(boolean force) { return false; }
    public boolean isBlock() { return false; }
    public void load(fastx.FastX db, String name) { }
    public int modelId() { return 0; }
    public int modelId(int row) { return 0; }
    public void moveColumns() { }
    public void novelize() { }
    public void openPF(String name, String a, String b) { }
    public void openWFX(String name, String a, String b) { }
    public freelance.cForm prepareToolbar(int i) { return null; }
    public freelance.cForm prepareToolbar(int i, boolean b) { return null; }
    public void print(String s) { }
    public void refreshData() { }
    public void refreshWithParams(String params) { }
    public int rowCurrent() { return 0; }
    public boolean scrollTo(int row, int col) { return false; }
    public String selectedValues(String col, String delim) { return null; }
    public void selection(int[] rows) { }
    public boolean setColText(int row, int col, String text) { return false; }
    public void setController(freelance.iBrowseController c) { }
    public void setDeleter(freelance.iBrowseDeleter d) { }
    public void setEditor(freelance.iBrowseEditor e) { }
    public void setFetcher(freelance.iBrowseFetcher f) { }
    public void setLoader(freelance.iBrowseLoader l) { }
    public boolean setNamedColText(String name, String text) { return false; }
    public boolean setNamedColText(int row, String name, String text) { return false; }
    public void setPersistantWhereAndOrder(String where, String order) { }
    public void setSelectOptions(int col, String select, String options) { }
    public void setToolbar(javax.swing.JPanel p, boolean b) { }
    public void setVisualiser(freelance.iBrowseVisualiser v) { }
    public void showColumns(String cols, boolean b) { }
    public int totalRows() { return 0; }
    public boolean unEdit(boolean b) { return false; }
    public String value2data(int col, String value) { return null; }
    public static class ToolbarPane extends javax.swing.JPanel {
    }
}
