/* Stand-in for the framework's browse: a table of the named columns of its view, loaded from the
   view's table with SQL (persistent where and order, the loader's where and order, parameters),
   whose rows the user adds, edits and deletes and its form saves (INSERT/UPDATE/DELETE by the
   table's ROWID). It hands cell validation and new rows to the form's evaluator, and its events to
   the controller, visualiser, editor, deleter and fetcher set on it. */
package freelance;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class cBrowse extends javax.swing.JScrollPane implements cControl, swinglance.Control {
    public boolean addRowDisabled;
    public String addRowDisabledMsg;
    public boolean checkModify = true;
    public int colcount;
    public cibCol[] cols = new cibCol[0];
    public boolean deleteRowDisabled;
    public String deleteRowDisabledMsg;
    public boolean horizontalAutoFit;
    public boolean verticalAutoFit;
    public String loadedView;
    public Color paintedTextColor;
    public boolean saveAsNew;
    public String saveRowIdentifier;
    public boolean saveU2DI;
    public String srcApp;
    public fastx.Resource template = new fastx.Resource();
    public String wtxfile;
    public cUniEval uniEval;

    final WTXTableModel model = new WTXTableModel(this);
    final JTable table;
    final RowHeader header = new RowHeader();
    String tableName, alias, join, viewOrder, where, order;
    String[] whereParams = {};
    final List<String> paramNames = new ArrayList<>(), paramValues = new ArrayList<>();
    final Map<WTXTableModel.Row, String> inserted = new HashMap<>();
    boolean detail;
    cForm form;
    int cur = -1;
    boolean opened;
    /** The column whose relation browse was opened to paste into it (F2). */
    int pasteCol = -1;
    iBrowseController controller;
    iBrowseVisualiser visualiser;
    iBrowseLoader loader;
    iBrowseEditor editor;
    iBrowseDeleter deleter;
    iBrowseFetcher fetcher;

    public cBrowse() {
        table = new JTable(model) {
            public boolean editCellAt(int row, int column, EventObject e) {
                if (row < 0 || column < 0 || !isCellEditable(row, column)) return false;
                if (row != cur || column != getSelectedColumn()) changeSelection(row, column, false, false);
                // a mouse press selects while adjusting, which the selection listener skips: the row's controller is told here
                if (row != cur) moveTo(row);
                if (editor != null) {
                    Component c = getCellEditor(row, column).getTableCellEditorComponent(this, getValueAt(row, column), true, row, column);
                    if (!editor.iOnEditCell(cBrowse.this, c)) return false;
                }
                return super.editCellAt(row, column, e);
            }

            public Component prepareRenderer(TableCellRenderer r, int row, int column) {
                Component c = super.prepareRenderer(r, row, column);
                boolean sel = isCellSelected(row, column);
                int mc = convertColumnIndexToModel(column);
                paintedTextColor = null;
                Color bg = visualiser != null ? visualiser.iGetBkColor(sel, mc, row) : iGetBkColor(sel, mc, row);
                c.setBackground(bg != null ? bg : sel ? getSelectionBackground() : getBackground());
                c.setForeground(paintedTextColor != null ? paintedTextColor : sel ? getSelectionForeground() : getForeground());
                return c;
            }
        };
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        javax.swing.Action start = table.getActionMap().get("startEditing");
        table.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(javax.swing.KeyStroke.getKeyStroke("F2"), "pick");
        table.getActionMap().put("pick", new javax.swing.AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                int c = colCurrent();
                if (cur < 0 || c < 0 || cols[c].rel == null) start.actionPerformed(e);
                else if (unEdit(false)) {
                    pasteCol = c;
                    cForm.nextPasteTarget = cBrowse.this;
                    cForm.nextPasteForm = getForm();
                    cApplet.instance().wtx(cols[c].rel.substring(0, cols[c].rel.indexOf('.')));
                }
            }
        });
        setViewportView(table);
        setRowHeaderView(header);
        model.addTableModelListener(e -> {
            header.revalidate();
            header.repaint();
        });
        table.getSelectionModel().addListSelectionListener(e -> {
            int r = table.getSelectionModel().getLeadSelectionIndex();
            if (e.getValueIsAdjusting() || r == cur || r < 0 || r >= model.rows.size()) return;
            moveTo(r);
        });
        // the list opens: its controller is told of the move to the current (first) row, from none
        addHierarchyListener(e -> {
            if ((e.getChangeFlags() & java.awt.event.HierarchyEvent.SHOWING_CHANGED) == 0 || !isShowing() || opened || cur < 0) return;
            opened = true;
            int r = cur;
            moveTo(-1);
            moveTo(r);
        });
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    if (controller != null) controller.iOnMouseDblClicked(e);
                    else iOnMouseDblClicked(e);
                }
                else if (controller != null) controller.iOnMouseClicked(e);
                else iOnMouseClicked(e);
            }
        });
    }

    /** The row header: the row's state and what the visualiser draws there. */
    class RowHeader extends JComponent {
        public Dimension getPreferredSize() { return new Dimension(26, table.getPreferredSize().height); }

        protected void paintComponent(Graphics g) {
            Rectangle clip = g.getClipBounds();
            for (int r = 0; r < model.rows.size(); r++) {
                Rectangle cell = table.getCellRect(r, 0, true);
                if (clip != null && (cell.y > clip.y + clip.height || cell.y + cell.height < clip.y)) continue;
                if (visualiser != null) visualiser.iDrawRowHeader(g, r, cell.y);
                else iDrawRowHeader(g, r, cell.y);
            }
        }
    }

    // ---------------------------------------------------------------- the view

    void define(cForm f, String[] l) {
        form = f;
        setName(l[1]);
        wtxfile = l[1];
        srcApp = cApplet.APP;
        tableName = cForm.field(l, 2);
        alias = cForm.field(l, 3);
        join = cForm.field(l, 4);
    }

    void addCol(String[] l) {
        cibCol c = new cibCol();
        c.name = l[1];
        c.label = cApplet.nullStr(cForm.field(l, 2)) ? l[1] : l[2];
        String f = cApplet.defStr(cForm.field(l, 3));
        if (f.contains("=")) {
            c.defvalue = f.substring(f.indexOf('=') + 1);
            f = f.substring(0, f.indexOf('='));
        }
        c.visible = f.contains("h") ? 'N' : 'Y';
        c.editable = !f.contains("r");
        c.dec = f.replaceAll("\\D", "").isEmpty() ? 0 : Integer.parseInt(f.replaceAll("\\D", ""));
        c.expr = cForm.field(l, 4);
        c.rel = cForm.field(l, 5);
        c.shown = c.visible;
        if (f.contains("c") && c.expr != null) computed.add(cols.length);
        cols = Arrays.copyOf(cols, cols.length + 1);
        cols[cols.length - 1] = c;
        colcount = cols.length;
        if (cForm.field(l, 6) != null) setSelectOptions(cols.length - 1, l[6], cForm.field(l, 7));
    }

    /** Puts the visible columns into the table, in the order of the view. */
    void layoutColumns() {
        TableColumnModel cm = table.getColumnModel();
        while (cm.getColumnCount() > 0) cm.removeColumn(cm.getColumn(0));
        for (int i = 0; i < cols.length; i++)
            if (cols[i].visible == 'Y') {
                TableColumn tc = new TableColumn(i, 90);
                tc.setHeaderValue(cols[i].label);
                if (cols[i].values != null) tc.setCellEditor(new DefaultCellEditor(new JComboBox<>(cols[i].values)));
                cm.addColumn(tc);
            }
    }

    /** Reads the browse of the view name again: its table and columns; the rows are emptied. */
    public void load(fastx.FastX db, String name) {
        List<String[]> v = cForm.readView(name, "wtx");
        if (v == null) {
            cApplet.errText("Pohled " + name + ".wtx nebyl nalezen.");
            return;
        }
        cols = new cibCol[0];
        viewOrder = null;
        for (String[] l : v) {
            if (l[0].equals("browse")) define(form, l);
            else if (l[0].equals("col")) addCol(l);
            else if (l[0].equals("order")) viewOrder = l[1];
        }
        clear();
        layoutColumns();
    }

    public void defaultView() {
        for (cibCol c : cols) c.visible = c.shown;
        loadedView = null;
        layoutColumns();
    }

    public void moveColumns() { layoutColumns(); }

    public void showColumns(String names, boolean b) {
        for (String n : cApplet.strTokenize(names, ","))
            if (colID(n) >= 0) cols[colID(n)].visible = b ? 'Y' : 'N';
        layoutColumns();
    }

    public void enableNamedCol(String name, boolean b) {
        if (colID(name) >= 0) cols[colID(name)].editable = b;
    }

    /** The choice list of a column: select the values shown, options the values stored (or the same). */
    public void setSelectOptions(int col, String select, String options) {
        if (col < 0 || col >= cols.length) return;
        cols[col].values = cApplet.nullStr(select) ? null : cApplet.strTokenize(select, "~");
        cols[col].dataValues = cApplet.nullStr(options) ? null : cApplet.strTokenize(options, "~");
        layoutColumns();
    }

    public String data2value(int col, String data) {
        cibCol c = col >= 0 && col < cols.length ? cols[col] : null;
        int i = c == null || c.dataValues == null || c.values == null ? -1 : Arrays.asList(c.dataValues).indexOf(data);
        return i >= 0 && i < c.values.length ? c.values[i] : data;
    }

    public String value2data(int col, String value) {
        cibCol c = col >= 0 && col < cols.length ? cols[col] : null;
        int i = c == null || c.dataValues == null || c.values == null ? -1 : Arrays.asList(c.values).indexOf(value);
        return i >= 0 && i < c.dataValues.length ? c.dataValues[i] : value;
    }

    // ---------------------------------------------------------------- loading

    public void setLoader(iBrowseLoader l) { loader = l; }

    /** The lasting condition (params: the values of its ? marks) and order of the rows; loads them. */
    public void setPersistantWhereAndOrder(String where, String order, String... params) {
        this.where = where;
        this.whereParams = params;
        this.order = order;
        refreshData();
    }

    /** Loads the rows whose columns have the values of params ("NAME=value" joined by BEL, the value URL-decoded). */
    public void refreshWithParams(String params) {
        paramNames.clear();
        paramValues.clear();
        for (String p : cApplet.strTokenize(params, "\u0007")) {
            int i = p.indexOf('=');
            if (i > 0 && colID(p.substring(0, i)) >= 0) {
                paramNames.add(p.substring(0, i));
                paramValues.add(fastx.FastX.web2String(p.substring(i + 1)));
            }
        }
        refreshData();
    }

    public void refreshData() {
        if (cApplet.fastX() == null || tableName == null) return;
        unEdit(true);
        List<String> conds = new ArrayList<>();
        String ord = order;
        for (String s : new String[] { where, loader == null ? null : loader.iGetWhere(this), model.staticWhere })
            if (!cApplet.nullStr(s)) conds.add(s);
        if (loader != null && cApplet.nullStr(ord)) ord = loader.iGetOrderBy(this);
        if (cApplet.nullStr(ord)) ord = viewOrder;
        String a = alias == null ? "" : alias + ".";
        for (String n : paramNames) conds.add(a + n + "=?");
        StringBuilder sql = new StringBuilder("SELECT ");
        for (cibCol c : cols) sql.append(c.expr != null ? c.expr : a + c.name).append(", ");
        sql.append(a).append("ROWID FROM ").append(tableName).append(alias == null ? "" : " " + alias).append(join == null ? "" : " " + join);
        if (!conds.isEmpty()) sql.append(" WHERE (").append(String.join(") AND (", conds)).append(")");
        if (!cApplet.nullStr(ord)) sql.append(" ORDER BY ").append(ord);
        model.rows.clear();
        cur = -1;
        try (PreparedStatement ps = cForm.db().prepareStatement(cUniEval.translate(sql.toString()))) {
            for (int i = 0; i < whereParams.length; i++) ps.setString(i + 1, whereParams[i]);
            for (int i = 0; i < paramValues.size(); i++) ps.setString(whereParams.length + i + 1, paramValues.get(i));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String[] v = new String[cols.length];
                    for (int i = 0; i < v.length; i++) v[i] = fastx.FastXSql.text(rs.getObject(i + 1));
                    model.rows.add(new WTXTableModel.Row(v, 0, rs.getString(v.length + 1)));
                }
            }
        }
        catch (SQLException e) {
            cApplet.errText(e.getMessage());
        }
        model.fireTableDataChanged();
        if (fetcher != null)
            for (int r = 0; r < model.rows.size(); r++) fetcher.iOnFetch(r);
        if (!model.rows.isEmpty()) scrollTo(0, colCurrent());
    }

    public void clear() {
        unEdit(true);
        model.rows.clear();
        cur = -1;
        model.fireTableDataChanged();
    }

    // ---------------------------------------------------------------- rows

    public int totalRows() { return model.rows.size(); }

    public int rowCurrent() { return cur; }

    /** The model index of the current column (or of the first shown one). */
    public int colCurrent() {
        int c = table.getSelectedColumn();
        if (c < 0 && table.getColumnCount() > 0) c = 0;
        return c < 0 ? -1 : table.convertColumnIndexToModel(c);
    }

    public int modelId() { return colCurrent(); }

    public int modelId(int col) { return col; }

    public int colID(String name) {
        for (int i = 0; i < cols.length; i++)
            if (cols[i].name.equalsIgnoreCase(name)) return i;
        return -1;
    }

    public String getTableText(int row, int col) {
        if (row < 0 || row >= model.rows.size() || col < 0 || col >= cols.length) return null;
        return model.rows.get(row).v[col];
    }

    public String getTableDataText(int row, int col) { return getTableText(row, col); }

    public String getColText(int row, int col) { return getTableText(row, col); }

    public String getColText(int col) { return getTableText(cur, col); }

    public String getText(int col) { return getTableText(cur, col); }

    public String getNamedColText(String name) { return getNamedColText(cur, name); }

    public String getNamedColText(int row, String name) { return data2value(colID(name), getTableText(row, colID(name))); }

    public int getNamedColInt(String name) { return cApplet.string2int(getNamedColText(name)); }

    public int getRowFlags(int row) { return row < 0 || row >= model.rows.size() ? 0 : model.rows.get(row).flags; }

    void put(int row, int col, String v) {
        WTXTableModel.Row r = model.rows.get(row);
        r.v[col] = v;
        if ((r.flags & 2) == 0) r.flags |= 1;
    }

    public boolean setColText(int row, int col, String text) {
        if (row < 0 || row >= model.rows.size() || col < 0 || col >= cols.length) return false;
        put(row, col, cApplet.defStr(text));
        model.fireTableRowsUpdated(row, row);
        return true;
    }

    /** Sets the current row's cell; a value that is not in the column's relation is refused. */
    public boolean setNamedColText(String name, String text) {
        int c = colID(name);
        return (c < 0 || cols[c].rel == null || related(cols[c].rel, text)) && setNamedColText(cur, name, text);
    }

    static boolean related(String rel, String v) {
        if (cApplet.nullStr(v)) return true;
        try {
            return cEdit.holds(rel.substring(0, rel.indexOf('.')), rel.substring(rel.indexOf('.') + 1), null, v);
        }
        catch (SQLException e) {
            return false;
        }
    }

    /** Set outside a validation, a cell of the current row is validated as if the user had typed it; false when refused. */
    public boolean setNamedColText(int row, String name, String text) {
        int col = colID(name);
        text = value2data(col, text);
        if (row != cur || row < 0 || col < 0 || uniEval == null || form == null || uniEval.validating) return setColText(row, col, text);
        String old = model.rows.get(row).v[col];
        return setColText(row, col, text) && (old.equals(cApplet.defStr(text)) || validated(row, col, old));
    }

    /** Whether the form saves the rows: a detail or the browse of a browse form, with an editable column. */
    boolean saved() {
        if (!detail && !(form instanceof cBrowseForm)) return false;
        for (cibCol c : cols)
            if (c.editable && c.expr == null) return true;
        return false;
    }

    boolean changed() {
        for (WTXTableModel.Row r : model.rows)
            if (r.flags != 0 && !r.untouched()) return true;
        return false;
    }

    boolean cellEditable(int row, int col) {
        return isEnabled() && saved() && cols[col].editable && (model.rows.get(row).flags & 4) == 0;
    }

    /** The user has changed a cell: the evaluator validates it; a refused value is put back. */
    void cellEdited(int row, int col, String value) {
        String v = value2data(col, value), old = model.rows.get(row).v[col];
        if (v.equals(old)) return;
        put(row, col, v);
        cur = row;
        inCellEdit = true;
        try {
            validated(row, col, old);
        }
        finally {
            inCellEdit = false;
        }
    }

    /** While the edited cell is validated its editor is being stopped already. */
    boolean inCellEdit;
    /** The columns (flag c) whose SQL expression is computed again from the values of a row when they change. */
    final List<Integer> computed = new ArrayList<>();

    /**
     * The computed columns of the row from its values, its table's alias standing for them (a new row
     * has them too); an empty value of a detail row is the form's field of that name, as when saved.
     */
    void compute(int row) {
        if (computed.isEmpty() || row >= model.rows.size()) return;
        List<String> src = new ArrayList<>(), sel = new ArrayList<>(), vals = new ArrayList<>();
        for (int i = 0; i < cols.length; i++)
            if (cols[i].expr == null) {
                String v = model.rows.get(row).v[i];
                cControl c = detail && form != null ? form.controls.get(cols[i].name) : null;
                src.add("CAST(? AS VARCHAR(4000)) " + cols[i].name);
                vals.add(cApplet.nullStr(v) && c != null && cForm.isValue(c) ? c.getText() : v);
            }
        for (int i : computed) sel.add(cols[i].expr);
        String sql = "SELECT " + String.join(",", sel) + " FROM (SELECT " + String.join(",", src) + ") " + (alias == null ? tableName : alias);
        try (PreparedStatement ps = cForm.db().prepareStatement(cUniEval.translate(sql))) {
            for (int i = 0; i < vals.size(); i++) ps.setString(i + 1, vals.get(i));
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next())
                    for (int i = 0; i < computed.size(); i++) model.rows.get(row).v[computed.get(i)] = fastx.FastXSql.text(rs.getObject(i + 1));
            }
        }
        catch (SQLException e) {
            cApplet.errText(e.getMessage());
        }
    }

    /** The evaluator validates the cell; a refused value is put back to old, unless the evaluator put another one or removed the row. */
    boolean validated(int row, int col, String old) {
        String n = cols[col].name, v = model.rows.get(row).v[col];
        boolean ok = uniEval == null || form == null || form.ask(this, n, () -> {
            uniEval.validating = true;
            try {
                return uniEval.onValidate(n);
            }
            finally {
                uniEval.validating = false;
            }
        });
        if (!ok && row < model.rows.size() && v.equals(model.rows.get(row).v[col])) model.rows.get(row).v[col] = old;
        if (ok) compute(row);
        model.fireTableRowsUpdated(0, model.rows.size() - 1);
        return ok;
    }

    public boolean addRow() { return addRow(null); }

    /** A new row at the end, with the values src (or the columns' defaults), then the evaluator's onNew for it. */
    boolean addRow(String[] src) {
        if (addRowDisabled || !isEnabled() || !saved()) {
            if (addRowDisabledMsg != null) cApplet.errText(addRowDisabledMsg);
            return false;
        }
        if (!unEdit(false)) return false;
        String[] v = new String[cols.length];
        for (int i = 0; i < v.length; i++) v[i] = src != null ? src[i] : cApplet.defStr(cols[i].defvalue);
        WTXTableModel.Row row = new WTXTableModel.Row(v, 2, null);
        model.rows.add(row);
        int r = model.rows.size() - 1;
        model.fireTableRowsInserted(r, r);
        scrollTo(r, colCurrent());
        cur = r;
        if (form != null) form.fire(this, null, () -> uniEval.onNew());
        // what onNew filled in is no change: a new row nobody changed afterwards is not saved nor asked to be (a copy is)
        if (src == null) row.fresh = row.v.clone();
        model.fireTableRowsUpdated(r, r);
        return true;
    }

    /** A new row with the current row's values (onNew gives it its own, e.g. its ORD). */
    public void copyRow() {
        if (cur >= 0) addRow(model.rows.get(cur).v.clone());
    }

    public void deleteRow() { deleteRow(cur); }

    /** Marks the row for deletion at the next save (a row not yet saved goes at once). */
    public void deleteRow(int row) {
        if (row < 0 || row >= model.rows.size()) return;
        if (deleteRowDisabled || !isEnabled() || !saved()) {
            if (deleteRowDisabledMsg != null) cApplet.errText(deleteRowDisabledMsg);
            return;
        }
        if (deleter != null && !deleter.iOnDeleteRow(this, row)) return;
        unEdit(true);
        WTXTableModel.Row r = model.rows.get(row);
        if ((r.flags & 2) != 0) {
            model.rows.remove(row);
            model.fireTableRowsDeleted(row, row);
            if (cur >= model.rows.size()) cur = model.rows.size() - 1;
        }
        else {
            r.flags |= 4;
            model.fireTableRowsUpdated(row, row);
        }
        if (form != null) form.fire(this, null, () -> uniEval.onDeleteRow(true));
    }

    /** Every row becomes a new one, to be inserted at the next save. */
    public void novelize() {
        model.rows.removeIf(r -> (r.flags & 4) != 0);
        for (WTXTableModel.Row r : model.rows) {
            r.flags = 2;
            r.id = null;
        }
        model.fireTableDataChanged();
    }

    public boolean scrollTo(int row, int col) {
        if (row < 0 || row >= model.rows.size() || !unEdit(false)) return false;
        int vc = col >= 0 ? table.convertColumnIndexToView(col) : -1;
        if (vc < 0) vc = Math.max(0, table.getSelectedColumn());
        if (table.getColumnCount() > 0) table.changeSelection(row, vc, false, false);
        cur = row;
        header.repaint();
        return true;
    }

    public void edit() {
        int c = table.getSelectedColumn();
        if (cur >= 0 && table.editCellAt(cur, Math.max(c, 0)) && table.getEditorComponent() != null)
            table.getEditorComponent().requestFocusInWindow();
    }

    /** Ends the editing of a cell (validating it); with force a refused edit is dropped. */
    public boolean unEdit(boolean force) {
        if (!table.isEditing() || inCellEdit) return true;
        if (table.getCellEditor().stopCellEditing()) return true;
        if (force) table.getCellEditor().cancelCellEditing();
        return force;
    }

    public int findValueInBrowse(String col, String value) {
        return findValueInBrowse(new int[] { colID(col) }, new String[] { value });
    }

    public int findValueInBrowse(int[] cols, String[] values) {
        for (int r = 0; r < model.rows.size(); r++) {
            int i = 0;
            while (i < cols.length && cApplet.defStr(getTableText(r, cols[i])).equals(cApplet.defStr(values[i]))) i++;
            if (i == cols.length) return r;
        }
        return -1;
    }

    public int[] getSelectedRows() { return table.getSelectedRows(); }

    public boolean isBlock() { return table.getSelectedRowCount() > 1; }

    public void selection(int[] rows) {
        table.clearSelection();
        for (int r : rows)
            if (r >= 0 && r < model.rows.size()) table.addRowSelectionInterval(r, r);
    }

    /** The column's values in the selected rows (the current row when none is selected). */
    public String selectedValues(String col, String delim) {
        int[] rows = table.getSelectedRowCount() > 0 ? table.getSelectedRows() : cur >= 0 ? new int[] { cur } : new int[0];
        StringBuilder sb = new StringBuilder();
        for (int r : rows) sb.append(sb.length() > 0 ? delim : "").append(cApplet.defStr(getNamedColText(r, col)));
        return sb.toString();
    }

    /** Calls the evaluator's forEachFunction on each row (or each selected row) as the current row. */
    public boolean forEach(boolean selected, boolean b) {
        if (uniEval == null || form == null) return true;
        int[] rows = selected ? table.getSelectedRows() : java.util.stream.IntStream.range(0, model.rows.size()).toArray();
        int keep = cur;
        try {
            for (int r : rows) {
                cur = r;
                if (!form.ask(this, null, () -> uniEval.forEachFunction())) return false;
            }
            return true;
        }
        finally {
            cur = keep;
            table.repaint();
        }
    }

    public void forEachSelected(boolean b) { forEach(true, b); }

    public void forEachSelected(cAction action, boolean b) {
        int keep = cur;
        try {
            for (int r : table.getSelectedRows()) {
                cur = r;
                if (!action.onAction(this)) break;
            }
        }
        finally {
            cur = keep;
        }
    }

    // ---------------------------------------------------------------- saving

    /** Writes the rows: deletes the marked ones, inserts the new ones and updates the changed ones;
        the form's key values (rec) go into the rows' key columns. del deletes all rows. */
    void saveRows(Connection c, Map<String, String> rec, String[] keys, boolean del) throws SQLException {
        unEdit(true);
        Map<String, Integer> tc = cForm.columns(c, tableName);
        List<Integer> own = new ArrayList<>();
        for (int i = 0; i < cols.length; i++)
            if (cols[i].expr == null && tc.containsKey(cols[i].name.toUpperCase()) && !cols[i].name.equalsIgnoreCase("ROWID")) own.add(i);
        inserted.clear();
        for (WTXTableModel.Row r : model.rows) {
            boolean gone = del || (r.flags & 4) != 0, again = saveAsNew || saveU2DI && (r.flags & 1) != 0;
            if (r.id != null && (gone || again)) cForm.run(c, "DELETE FROM " + tableName + " WHERE ROWID=?", List.of(r.id), List.of(Types.BIGINT));
            if (gone || r.untouched()) continue;
            boolean linked = false;
            for (String k : keys) {
                int i = colID(k);
                if (i >= 0 && rec.containsKey(k) && !rec.get(k).equals(r.v[i])) {
                    r.v[i] = rec.get(k);
                    linked = true;
                }
            }
            List<String> names = new ArrayList<>(), vals = new ArrayList<>();
            List<Integer> types = new ArrayList<>();
            for (int i : own) {
                names.add(cols[i].name);
                vals.add(r.v[i]);
                types.add(tc.get(cols[i].name.toUpperCase()));
            }
            if (r.id == null || again) inserted.put(r, cForm.insert(c, tableName, names, vals, types));
            else if ((r.flags & 1) != 0 || linked) {
                vals.add(r.id);
                types.add(Types.BIGINT);
                cForm.run(c, "UPDATE " + tableName + " SET " + String.join("=?,", names) + "=? WHERE ROWID=?", vals, types);
            }
        }
    }

    void saveFailed() { inserted.clear(); }

    void saveDone(boolean del) {
        if (del) model.rows.clear();
        model.rows.removeIf(r -> (r.flags & 4) != 0);
        for (WTXTableModel.Row r : model.rows) {
            if (inserted.containsKey(r)) r.id = inserted.get(r);
            if (colID("ROWID") >= 0) r.v[colID("ROWID")] = cApplet.defStr(r.id);
            r.flags = 0;
        }
        inserted.clear();
        saveAsNew = false;
        if (cur >= model.rows.size()) cur = model.rows.size() - 1;
        model.fireTableDataChanged();
        if (cur >= 0) scrollTo(cur, colCurrent());
    }

    // ---------------------------------------------------------------- forms, toolbar, printing

    public cForm getForm() { return form != null ? form : cUniEval.getForm(this); }

    public void openPF(String name, String a, String b) { open(cApplet.instance().pf(name), a, b); }

    public void openWFX(String name, String a, String b) { open(cApplet.instance().wfx(name), a, b); }

    /** Puts the current row's columns a into the form's controls b and loads the form. */
    void open(cWFXForm f, String a, String b) {
        String[] src = cApplet.strTokenize(a, ","), dst = cApplet.strTokenize(b, ",");
        for (int i = 0; i < src.length && i < dst.length; i++) f.setText(dst[i], getNamedColText(src[i]));
        f.load();
    }

    public cForm prepareToolbar(int i) { return prepareToolbar(i, true); }

    public cForm prepareToolbar(int i, boolean b) {
        cForm f = getForm();
        ToolbarPane p = f.toolbarPane();
        p.setPreferredSize(new Dimension(p.getPreferredSize().width, Math.max(i, p.getPreferredSize().height)));
        return f;
    }

    public JPanel getToolbarPane() { return getForm().toolbarPane(); }

    public void setToolbar(JPanel p, boolean b) {
        cForm f = getForm();
        f.toolbarHolder.removeAll();
        f.toolbarHolder.add(p);
        f.toolbarHolder.revalidate();
    }

    /** The server prints browses; the stand-in shows the request. */
    public void print(String s) { cApplet.request("print", getName() + ": " + s); }

    public JTable getTable() { return table; }

    public void setController(iBrowseController c) {
        controller = c;
        if (c != null) c.iSetObject(this);
    }

    public void setVisualiser(iBrowseVisualiser v) {
        visualiser = v;
        if (v != null) v.iSetObject(this);
    }

    public void setDeleter(iBrowseDeleter d) { deleter = d; }

    public void setEditor(iBrowseEditor e) { editor = e; }

    public void setFetcher(iBrowseFetcher f) { fetcher = f; }

    // ---------------------------------------------------------------- the default handling

    /** Marks the current row, and a new (+), changed (*) or deleted (x) one. */
    public void iDrawRowHeader(Graphics g, int row, int y) {
        int f = getRowFlags(row);
        g.setColor(Color.darkGray);
        if (row == cur) g.fillPolygon(new int[] { 4, 10, 4 }, new int[] { y + 4, y + 8, y + 12 }, 3);
        String s = (f & 4) != 0 ? "x" : (f & 2) != 0 ? "+" : (f & 1) != 0 ? "*" : "";
        g.drawString(s, 14, y + 12);
    }

    public Color iGetBkColor(boolean selected, int col, int row) {
        if (selected) return table.getSelectionBackground();
        return (getRowFlags(row) & 4) != 0 ? Color.lightGray : table.getBackground();
    }

    public boolean iOnEdit() {
        edit();
        return true;
    }

    public boolean iOnKeyPressed(java.awt.event.KeyEvent e) { return false; }

    public boolean iOnMouseClicked(MouseEvent e) { return false; }

    /** A double click pastes the row (in a browse opened to paste) or opens it (menu 32). */
    public boolean iOnMouseDblClicked(MouseEvent e) {
        cForm f = getForm();
        if (f == null) return false;
        if (f.pasteForm != null) f.pasteTo();
        else f.onMenu(new cMenu(32, null));
        return true;
    }

    public void iOnScrollbar(java.awt.event.AdjustmentEvent e, boolean b) {
    }

    public boolean iOnScrollTo(int row, int col) { return true; }

    /** Makes the row the current one and tells the browse's controller (else the browse itself). */
    void moveTo(int row) {
        cur = row;
        header.repaint();
        if (controller != null) controller.iOnScrollTo(row, colCurrent());
        else iOnScrollTo(row, colCurrent());
    }

    public boolean iOnUnEdit(boolean force) { return unEdit(force); }

    // ---------------------------------------------------------------- as a control: the current cell

    public Component self() { return this; }

    public String getText() { return getText(colCurrent()); }

    public void setText(String s) { setColText(cur, colCurrent(), s); }

    /** The panel below a form's toolbar that evaluators put their controls on. */
    public static class ToolbarPane extends JPanel {
        public ToolbarPane() {
            super(null);
            setPreferredSize(new Dimension(100, 0));
        }
    }
}
