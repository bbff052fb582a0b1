/* Stand-in for the framework's browse table model: the rows of a cBrowse, each with its values,
   its flags (1 changed, 2 new, 4 marked for deletion) and the ROWID of its table row. staticWhere
   is a condition every load keeps (a browse opened to paste takes its target's condition);
   noExec keeps a browse form from loading when it opens. */
package freelance;

import java.util.ArrayList;
import java.util.List;

public class WTXTableModel extends javax.swing.table.AbstractTableModel {
    public static boolean noExec;
    public String staticWhere;
    public int wcnt;
    public int[] wheres;
    final cBrowse browse;
    final List<Row> rows = new ArrayList<>();

    static class Row {
        String[] v;
        int flags;
        String id;
        /** A new row's values as the evaluator's onNew left them. */
        String[] fresh;

        Row(String[] v, int flags, String id) {
            this.v = v;
            this.flags = flags;
            this.id = id;
        }

        /** A new row nobody changed after onNew: neither saved nor a change. */
        boolean untouched() { return id == null && java.util.Arrays.equals(v, fresh); }
    }

    WTXTableModel(cBrowse b) { browse = b; }

    public int getRowCount() { return rows.size(); }

    public int getColumnCount() { return browse.cols.length; }

    public String getColumnName(int c) { return browse.cols[c].label; }

    public Object getValueAt(int r, int c) { return browse.data2value(c, rows.get(r).v[c]); }

    public boolean isCellEditable(int r, int c) { return browse.cellEditable(r, c); }

    public void setValueAt(Object v, int r, int c) { browse.cellEdited(r, c, v == null ? "" : v.toString()); }
}
