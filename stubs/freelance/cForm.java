/* Stand-in for the framework's form: an internal frame built from a view, a plain text file
   /views/<name>.<kind> in the resources (kind wfx = form, pf = PF form, wtx = browse form), one
   entry a line, fields joined by |:
     title|text                 eval|evaluator class        table|TABLE|KEY1,KEY2
     number|KEY (numbered anew) reply|KEY1,KEY2 (save reply) form|PF view of a new record (browse)
     menu|label|id[|variant]    tool|label|id[|variant]     tab|title
     edit|NAME|label[|TABLE.COLUMN relation[|table column[|value of a new record]]]  hidden|NAME   choice|NAME|label|v1~v2[|data1~data2]
     check|NAME|label           label|NAME|text             button|NAME|label   rich|NAME|label
     browse|NAME|TABLE[|ALIAS[|JOIN]]  detail|…(same, saved with the form)   order|ORDER BY list
     col|NAME|label[|flags[|SQL expression[|TABLE.COLUMN relation]]]   (flags: h hidden, r read-only,
       a digit = decimals, =value default, c computed again from the row's values)
       [|text1~text2|value1~value2] after the relation (empty fields where none): the texts shown for the values stored
     alias|A[|JOIN] (of the table when the record is loaded; the joined tables' columns fill
       controls that the table has not)
     comp|NAME|class (a component of that class, e.g. a panel)
     post|MODULE (a dialog the server performs: save posts it there, the answer is the reply)
     visual|CLASS (the visualiser of the browse above: its colours and row header)
   The form hands the user's actions to the evaluator the view names and saves its record and
   detail browses in the view's tables with JDBC parameters. */
package freelance;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class cForm extends JInternalFrame {
    public boolean checkModifyOnCancel = true;
    public boolean oneInstance;
    public cControl pasteTarget;
    public String saveString;
    public int stdHeaderSize;
    public cApplet.ToolBar toolbar = new cApplet.ToolBar();
    public cUniEval uniEval;

    List<String[]> view;
    final Map<String, cControl> controls = new LinkedHashMap<>();
    final List<cBrowse> browses = new ArrayList<>();
    final Map<cControl, String> base = new HashMap<>();
    final Map<String, String> defaults = new HashMap<>();
    final JPanel north = new JPanel(new BorderLayout()), toolbarHolder = new JPanel(new BorderLayout());
    cBrowse.ToolbarPane tbPane;
    Page page;
    PF.TabbedPane tabs;
    /** The form a browse opened for a paste pastes into. */
    cForm pasteForm;
    String toolbarName;
    boolean building;
    /** The target of the next browse form opened to paste (set just before it opens). */
    static cControl nextPasteTarget;
    static cForm nextPasteForm;

    public cForm(String name) {
        super(name, true, true, true, true);
        setName(name);
        pasteTarget = nextPasteTarget;
        pasteForm = nextPasteForm;
        nextPasteTarget = null;
        nextPasteForm = null;
        toolbar.setFloatable(false);
        north.add(toolbar, BorderLayout.NORTH);
        north.add(toolbarHolder, BorderLayout.CENTER);
        getContentPane().add(north, BorderLayout.NORTH);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameClosing(InternalFrameEvent e) { close(false); }

            public void internalFrameClosed(InternalFrameEvent e) { cForm.this.internalFrameClosed(e); }
        });
        setSize(760, 520);
    }

    // ---------------------------------------------------------------- the view

    static List<String[]> readView(String name, String kind) {
        String n = name.substring(name.indexOf('@') + 1);
        n = n.substring(n.lastIndexOf('/') + 1);
        for (String s : new String[] { n, n.toUpperCase() }) {
            try (InputStream in = cForm.class.getResourceAsStream("/views/" + s + "." + kind)) {
                if (in == null) continue;
                List<String[]> l = new ArrayList<>();
                for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\r?\n"))
                    if (!line.isBlank() && !line.startsWith("#")) l.add(line.trim().split("\\|", -1));
                return l;
            }
            catch (java.io.IOException e) {
                break;
            }
        }
        return null;
    }

    String prop(String key) {
        if (view != null)
            for (String[] l : view)
                if (l[0].equals(key) && l.length > 1) return l[1];
        return null;
    }

    String table() { return prop("table"); }

    String[] keys() {
        if (view != null)
            for (String[] l : view)
                if (l[0].equals("table") && l.length > 2 && !l[2].isEmpty()) return l[2].split(",");
        return new String[0];
    }

    static String field(String[] l, int i) { return i < l.length && !l[i].isEmpty() ? l[i] : null; }

    /** A page of a form: its fields in two columns of label and control, its browses below. */
    static class Page extends JPanel {
        final JPanel fields = new Fields(), grids = new JPanel(new GridLayout(0, 1));
        int n;

        Page() {
            super(new BorderLayout());
            add(fields, BorderLayout.NORTH);
            add(grids, BorderLayout.CENTER);
        }

        void put(String label, Component c) {
            GridBagConstraints g = new GridBagConstraints();
            g.gridx = n % 2 * 2;
            g.gridy = n / 2;
            g.insets = new Insets(2, 4, 2, 4);
            g.anchor = GridBagConstraints.WEST;
            fields.add(new JLabel(cApplet.defStr(label)), g);
            g.gridx++;
            g.fill = GridBagConstraints.HORIZONTAL;
            g.weightx = 1;
            fields.add(c, g);
            n++;
        }
    }

    /** The fields of a page; a component the program adds with no constraints keeps the place it gives it (setBounds). */
    static class Fields extends JPanel {
        final Map<Component, java.awt.Rectangle> placed = new HashMap<>();

        Fields() { super(new GridBagLayout()); }

        protected void addImpl(Component c, Object cons, int i) {
            if (cons == null) placed.put(c, null);
            super.addImpl(c, cons != null ? cons : new GridBagConstraints(0, 999, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0), i);
        }

        public void doLayout() {
            placed.keySet().removeIf(c -> c.getParent() != this);
            placed.replaceAll((c, r) -> c.getBounds());
            super.doLayout();
            placed.forEach(Component::setBounds);
        }

        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            for (Component c : placed.keySet()) d.setSize(Math.max(d.width, c.getX() + c.getWidth()), Math.max(d.height, c.getY() + c.getHeight()));
            return d;
        }
    }

    Page page() {
        if (page == null) page = new Page();
        return page;
    }

    /** Builds the controls, browses and menus of the view and creates its evaluator (onCreate). */
    void build(String kind) {
        view = readView(getName(), kind);
        if (view == null) {
            cApplet.errText("Pohled " + getName() + "." + kind + " nebyl nalezen.");
            if (this instanceof cBrowseForm) addBrowse(new cBrowse(), new String[] { "browse", getName() });
            return;
        }
        building = true;
        setTitle(cApplet.defStr(prop("title")));
        JMenu menu = new JMenu("Akce");
        cBrowse last = null;
        for (String[] l : view) {
            String name = field(l, 1), label = field(l, 2);
            switch (l[0]) {
                case "tab":
                    if (tabs == null) {
                        tabs = new PF.TabbedPane();
                        tabs.setName("TABBEDPANE");
                        tabs.addChangeListener(e -> showTab());
                    }
                    tabs.addTab(name, page = new Page());
                    break;
                case "edit":
                case "hidden": {
                    cEdit e = new cEdit();
                    e.setColumns(14);
                    String rel = field(l, 3);
                    if (rel != null) {
                        e.relTable = rel.substring(0, rel.indexOf('.'));
                        e.relCol = rel.substring(rel.indexOf('.') + 1);
                    }
                    addControl(name, label, e, l[0].equals("edit"));
                    if (field(l, 5) != null) defaults.put(name, l[5]);
                    break;
                }
                case "choice": {
                    cChoice c = new cChoice();
                    c.quiet = true;
                    if (field(l, 3) != null) for (String v : cApplet.strTokenize(field(l, 3), "~")) c.addItem(v);
                    c.setSelectedIndex(-1);
                    if (field(l, 4) != null) c.data = l[4].split("~", -1);
                    c.quiet = false;
                    addControl(name, label, c, true);
                    break;
                }
                case "check": {
                    cCheckBox c = new cCheckBox();
                    c.setLabel(label);
                    addControl(name, "", c, true);
                    break;
                }
                case "label": {
                    cLabel c = new cLabel();
                    c.setText(label);
                    addControl(name, "", c, true);
                    break;
                }
                case "button": {
                    cButton b = new cButton();
                    b.setText(label);
                    b.addActionListener(e -> controlValidate(b));
                    addControl(name, "", b, !(this instanceof cBrowseForm));
                    if (this instanceof cBrowseForm) toolbar.add(b);
                    break;
                }
                case "rich": {
                    freelance.plus.controls.cRichText r = new freelance.plus.controls.cRichText();
                    r.setPreferredSize(new Dimension(300, 80));
                    addControl(name, label, r, true);
                    break;
                }
                case "comp":
                    try {
                        Component k = (Component) Class.forName(label).getDeclaredConstructor().newInstance();
                        k.setName(name);
                        page().put("", k);
                    }
                    catch (Exception e) {
                        cApplet.errText("Komponenta " + label + ": " + e);
                    }
                    break;
                case "browse":
                case "detail":
                    last = new cBrowse();
                    last.detail = l[0].equals("detail");
                    addBrowse(last, l);
                    break;
                case "col":
                    last.addCol(l);
                    break;
                case "order":
                    last.viewOrder = name;
                    break;
                case "visual":
                    last.setVisualiser((iBrowseVisualiser) cUniEval.newObject(name));
                    break;
                case "menu":
                case "tool":
                    menuItem(l, menu);
                    break;
            }
        }
        for (cBrowse b : browses) b.layoutColumns();
        if (table() != null && !controls.containsKey("ROWID")) addControl("ROWID", null, new cEdit(), false);
        if (!(this instanceof cBrowseForm)) getContentPane().add(tabs != null ? tabs : page(), BorderLayout.CENTER);
        if (!(this instanceof cBrowseForm) || ((cBrowseForm) this).browse.saved()) {
            JButton save = new JButton("Uložit");
            // the toolbar leaves the focus in the edit the user is typing in: it is taken first, a refused value is not saved
            save.addActionListener(e -> {
                java.awt.Component o = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
                if (!(o instanceof cEdit && controls.containsValue(o)) || ((cEdit) o).edited()) save();
            });
            toolbar.add(save, 0);
        }
        menuBar(menu);
        if (table() != null) loadSelectInto();
        String ev = prop("eval");
        if (ev != null) {
            try {
                java.lang.reflect.Constructor<?> k = Class.forName(ev).getDeclaredConstructor();
                k.setAccessible(true);
                uniEval = (cUniEval) k.newInstance();
            }
            catch (Exception e) {
                cApplet.errText("Evaluátor " + ev + ": " + e);
            }
        }
        if (uniEval != null) {
            uniEval.form = this;
            for (cBrowse b : browses) {
                b.uniEval = uniEval;
                fire(b, b.getName(), () -> uniEval.onCreate(b.getName()));
            }
            if (!(this instanceof cBrowseForm)) fire(null, getName(), () -> uniEval.onCreate(getName()));
        }
        building = false;
    }

    void addControl(String name, String label, Component c, boolean shown) {
        c.setName(name);
        controls.put(name, (cControl) c);
        if (shown) page().put(label, c);
    }

    void addBrowse(cBrowse b, String[] l) {
        b.define(this, l);
        browses.add(b);
        controls.put(b.getName(), b);
        if (this instanceof cBrowseForm) {
            ((cBrowseForm) this).browse = b;
            getContentPane().add(b, BorderLayout.CENTER);
        }
        else {
            b.setBorder(BorderFactory.createTitledBorder(b.getName()));
            b.setPreferredSize(new Dimension(600, 180));
            page().grids.add(b);
        }
    }

    /** cWFXForm's loadSelect and loadInto: the table's columns that have a control. */
    void loadSelectInto() {
        if (!(this instanceof cWFXForm) || cApplet.fastX() == null) return;
        try {
            List<String> l = new ArrayList<>();
            List<String> into = new ArrayList<>();
            for (String c : columns(db(), table()).keySet())
                if (control(c) != null && isValue(control(c))) {
                    l.add(c);
                    into.add(control(c).self().getName());
                }
            ((cWFXForm) this).loadInto = String.join(",", into);
            ((cWFXForm) this).loadSelect = "SELECT " + String.join(",", l) + " FROM " + table();
        }
        catch (SQLException e) {
            cApplet.errText(e.getMessage());
        }
    }

    /** A tab shown: its listener and the evaluator are told, and its browses get shown events. */
    void showTab() {
        if (building) return;
        int i = tabs.getSelectedIndex();
        if (tabs.tabbedPaneListener != null) tabs.tabbedPaneListener.onShowTab(i);
        fire(null, null, () -> uniEval.onShowTab(i));
        Component p = tabs.getSelectedComponent();
        SwingUtilities.invokeLater(() -> {
            fire(null, null, () -> uniEval.asyncTabSwitch());
            for (cBrowse b : browses)
                if (p instanceof Container && isPartOf(b, (Container) p)) b.dispatchEvent(new java.awt.event.ComponentEvent(b, java.awt.event.ComponentEvent.COMPONENT_SHOWN));
        });
    }

    // ---------------------------------------------------------------- events to the evaluator

    void fire(cBrowse b, String field, Runnable r) {
        ask(b, field, () -> {
            r.run();
            return true;
        });
    }

    /** Runs an event of the evaluator with the form (and the browse b) as its context. */
    boolean ask(cBrowse b, String field, BooleanSupplier s) {
        if (uniEval == null) return true;
        int d = uniEval.enter(this, b, field);
        try {
            return s.getAsBoolean();
        }
        finally {
            uniEval.leave(d);
        }
    }

    public boolean controlValidate(cControl c) {
        if (uniEval == null) return true;
        String n = c.self().getName();
        boolean ok = ask(this instanceof cBrowseForm ? contextBrowse() : null, n, () -> {
            uniEval.validating = true;
            try {
                return uniEval.onValidate(n);
            }
            finally {
                uniEval.validating = false;
            }
        });
        if (ok && c instanceof cEdit && ((cEdit) c).editNotification != null) ((cEdit) c).editNotification.iEdited(c);
        return ok;
    }

    /** The browse the user works in: the browse of a browse form, else the focused one (an open menu
        holds the focus only for a while, so the permanent owner is asked). */
    cBrowse contextBrowse() {
        if (this instanceof cBrowseForm) return ((cBrowseForm) this).browse;
        return getFocusedBrowse(java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner());
    }

    /** A menu or toolbar command: the evaluator first, then the framework's own handling. */
    public void onMenu(cMenu m) {
        cBrowse b = contextBrowse();
        if (uniEval != null && ask(b, null, () -> uniEval.onMenu(m))) return;
        // the evaluator of a form hands the row commands to the browse it chooses itself
        if ((uniEval == null || this instanceof cBrowseForm) && handleBrowseMenu(m, b)) return;
        switch (m.menuId) {
            case 13:
                close(false);
                break;
            case 14:
                if (this instanceof cBrowseForm) {
                    if (prop("form") != null) cApplet.instance().pf(prop("form"));
                }
                else if (checkModifyAndSave()) clear();
                break;
            case 15:
                if (!cApplet.nullStr(getText("ROWID")) && cApplet.yesNo("stdconfirm|delete")) {
                    setValue("_DEL", "A");
                    boolean ok = save();
                    setValue("_DEL", "");
                    if (ok) clear();
                }
                break;
            case 33:
                refresh();
                break;
        }
    }

    /** The framework's handling of the row commands of a browse: new, delete, copy, refresh, open. */
    public boolean handleBrowseMenu(cMenu m, cBrowse b) {
        if (b == null) return false;
        switch (m.menuId) {
            case 1:
                b.addRow();
                return true;
            case 2:
                b.deleteRow();
                return true;
            case 6:
                b.copyRow();
                return true;
            case 32:
                if (pasteForm == null) return false;
                pasteTo();
                return true;
            case 33:
                b.refreshData();
                return true;
        }
        return false;
    }

    public boolean isBrowseMsg(cMenu m) { return m.menuId == 1 || m.menuId == 2 || m.menuId == 6; }

    /** In a browse opened for a paste: the current row's value goes to the paste target. */
    void pasteTo() {
        cForm t = pasteForm;
        cControl target = pasteTarget;
        cBrowse b = ((cBrowseForm) this).browse, tb = target instanceof cBrowse ? (cBrowse) target : null;
        if (t == null || target == null || b.rowCurrent() < 0) return;
        String col = target instanceof cEdit ? ((cEdit) target).relCol : tb != null ? tb.cols[tb.pasteCol].rel.replaceAll(".*\\.", "") : target.self().getName();
        String v = b.colID(col) >= 0 ? b.getNamedColText(col) : b.getTableText(b.rowCurrent(), 0);
        String n = target.self().getName();
        if (!t.ask(tb, n, () -> t.uniEval.prePaste(this, target))) return;
        if (tb != null) tb.cellEdited(tb.rowCurrent(), tb.pasteCol, v);
        else {
            target.setText(v);
            if (target instanceof cEdit) ((cEdit) target).modify();
            t.controlValidate(target);
        }
        if (t.ask(tb, n, () -> t.uniEval.postPaste(this, target))) {
            close(true);
            cApplet.instance().select(t);
        }
    }

    // ---------------------------------------------------------------- record

    static Connection db() { return cApplet.fastX().connection(); }

    /** The columns of a table with their JDBC types. */
    static Map<String, Integer> columns(Connection c, String table) throws SQLException {
        Map<String, Integer> m = new LinkedHashMap<>();
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT * FROM " + table + " WHERE 1=0")) {
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) m.put(md.getColumnLabel(i).toUpperCase(), md.getColumnType(i));
        }
        return m;
    }

    /** Binds a text as a value of the column's type; an empty text is NULL. */
    static void bind(PreparedStatement ps, int i, String v, Integer type) throws SQLException {
        int t = type == null ? Types.VARCHAR : type;
        if (cApplet.nullStr(v)) {
            ps.setNull(i, t);
            return;
        }
        switch (t) {
            case Types.DATE:
            case Types.TIMESTAMP: {
                fastx.ctDateTime d = new fastx.ctDateTime(v);
                if (d.year() == 0) throw new SQLException("Chybné datum: " + v);
                Matcher m = Pattern.compile(" (\\d{1,2}):(\\d{2})(?::(\\d{2}))?").matcher(v);
                java.time.LocalDateTime dt = java.time.LocalDate.of(d.year(), d.month(), d.day()).atStartOfDay();
                if (m.find()) dt = dt.withHour(Integer.parseInt(m.group(1))).withMinute(Integer.parseInt(m.group(2)))
                    .withSecond(m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
                if (t == Types.DATE) ps.setDate(i, java.sql.Date.valueOf(dt.toLocalDate()));
                else ps.setTimestamp(i, java.sql.Timestamp.valueOf(dt));
                break;
            }
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                try {
                    ps.setBigDecimal(i, new BigDecimal(v.trim().replace(" ", "").replace(',', '.')));
                }
                catch (NumberFormatException e) {
                    throw new SQLException("Chybné číslo: " + v);
                }
                break;
            default:
                ps.setString(i, v);
        }
    }

    /** Fills the controls from the first row of the view's table that meets the condition; empties them where none does. */
    void loadRecord(String where, List<String> params) {
        if (table() == null || cApplet.fastX() == null) return;
        String[] al = { "", "" };
        for (String[] l : view)
            if (l[0].equals("alias")) al = l;
        String join = field(al, 2), sql = "SELECT *" + (join == null ? "" : ", " + al[1] + ".*") + " FROM " + table() + " " + al[1] + " " + cApplet.defStr(join)
            + (cApplet.nullStr(where) ? "" : " WHERE " + cUniEval.translate(where));
        try (PreparedStatement ps = db().prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) ps.setString(i + 1, params.get(i));
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                boolean found = rs.next();
                // none: the form's own values (e.g. computed from the record) are emptied too
                if (!found) controls.values().stream().filter(cForm::isValue).forEach(c -> c.setText(""));
                for (int i = 1; i <= md.getColumnCount(); i++) setValue(md.getColumnLabel(i).toUpperCase(), found ? fastx.FastXSql.text(rs.getObject(i)) : "");
            }
        }
        catch (SQLException e) {
            cApplet.errText(e.getMessage());
        }
        clearModify();
    }

    /** The control of a table column: the edit the view binds to it (edit|NAME|label|relation|COLUMN), else the one named so. */
    cControl control(String col) {
        for (String[] l : view)
            if (l[0].equals("edit") && col.equals(field(l, 4))) return controls.get(l[1]);
        return controls.get(col);
    }

    void setValue(String name, String v) {
        cControl c = controls.get(name);
        if (c != null && !(c instanceof cBrowse)) c.setText(v);
    }

    static boolean isValue(cControl c) {
        return !(c instanceof cBrowse || c instanceof cLabel || c instanceof cButton);
    }

    public boolean save() {
        for (cBrowse b : browses)
            if (!b.unEdit(false)) return false;
        if (!ask(contextBrowse(), null, () -> uniEval.canSave())) return false;
        for (Map.Entry<String, cControl> e : controls.entrySet())
            if (e.getValue() instanceof cEdit && ((cEdit) e.getValue()).notNull && cApplet.nullStr(e.getValue().getText())) {
                cApplet.errText("Položka " + e.getKey() + " musí být vyplněna.");
                return false;
            }
        StringBuilder ss = new StringBuilder();
        for (Map.Entry<String, cControl> e : controls.entrySet())
            if (isValue(e.getValue())) ss.append(ss.length() > 0 ? "\u0007" : "").append(e.getKey()).append('=').append(cApplet.defStr(e.getValue().getText()));
        saveString = ss.toString();
        if (prop("post") != null) {
            if (cApplet.fastX().DX(prop("post"), saveString) == null) {
                cApplet.errText("Server požadavek " + prop("post") + " neprovedl.");
                return false;
            }
            clearModify();
            fire(null, null, () -> uniEval.onSaveOk(cApplet.fastX()));
            return true;
        }
        if (table() == null && !(this instanceof cBrowseForm) && browses.stream().noneMatch(cBrowse::saved)) {
            boolean ok = uniEval != null && ask(null, null, () -> uniEval.onCustomSave());
            if (ok) clearModify();
            return ok;
        }
        boolean del = "A".equals(getText("_DEL")) || "Y".equals(getText("_DEL"));
        Map<String, String> rec = new LinkedHashMap<>();
        Connection c = db();
        try {
            c.setAutoCommit(false);
            if (table() != null) saveRecord(c, rec, del);
            for (cBrowse b : browses)
                if (b.saved()) b.saveRows(c, rec, keys(), del);
            if (table() != null) cApplet.fastX().saved(table(), rec, del);
            c.commit();
        }
        catch (SQLException e) {
            try {
                c.rollback();
            }
            catch (SQLException x) {
            }
            for (cBrowse b : browses) b.saveFailed();
            cApplet.errText(e.getMessage());
            return false;
        }
        finally {
            try {
                c.setAutoCommit(true);
            }
            catch (SQLException x) {
            }
        }
        for (cBrowse b : browses)
            if (b.saved()) b.saveDone(del);
        if (table() != null) {
            if (prop("number") != null) setValue(prop("number"), rec.get(prop("number")));
            // a reply of the ROWID is the evaluator's to set (it tells a new record by the empty ROWID)
            if (del || !"ROWID".equals(prop("reply"))) setValue("ROWID", del ? "" : rec.get("ROWID"));
        }
        clearModify();
        if (prop("reply") != null) {
            Matcher m = Pattern.compile("[A-Za-z_][A-Za-z_0-9]*").matcher(prop("reply"));
            StringBuffer sb = new StringBuffer();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(rec.getOrDefault(m.group().toUpperCase(), m.group())));
            m.appendTail(sb);
            cApplet.fastX().readData = sb.toString();
            fire(null, null, () -> uniEval.onSaveOk(cApplet.fastX()));
            // the ROWID the evaluator sets from that reply is the saved state, not a change
            if ("ROWID".equals(prop("reply"))) base.put(getControl("ROWID"), getText("ROWID"));
        }
        return true;
    }

    /** INSERT (with the next number where the view numbers a key), UPDATE or DELETE of the record. */
    void saveRecord(Connection c, Map<String, String> rec, boolean del) throws SQLException {
        String table = table();
        Map<String, Integer> cols = columns(c, table);
        for (String n : cols.keySet()) {
            cControl k = control(n);
            if (k != null && isValue(k)) rec.put(n, cApplet.defStr(k.getText()));
        }
        String rowid = rec.remove("ROWID");
        if (del) {
            if (!cApplet.nullStr(rowid)) run(c, "DELETE FROM " + table + " WHERE ROWID=?", List.of(rowid), List.of(Types.BIGINT));
            rec.put("ROWID", "");
            return;
        }
        List<String> names = new ArrayList<>(rec.keySet());
        List<String> vals = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        // a record without its number (a copy) is a new one
        if (cApplet.nullStr(rowid) || prop("number") != null && cApplet.string2int(rec.get(prop("number"))) == 0) {
            String num = prop("number");
            if (num != null && cApplet.string2int(rec.get(num)) == 0) {
                List<String> g = new ArrayList<>(Arrays.asList(keys()));
                g.remove(num);
                StringBuilder q = new StringBuilder("SELECT COALESCE(MAX(" + num + "),0)+1 FROM " + table + " WHERE 1=1");
                for (String k : g) {
                    q.append(" AND ").append(k).append("=?");
                    vals.add(rec.get(k));
                    types.add(cols.get(k));
                }
                try (PreparedStatement ps = prepare(c, q.toString(), vals, types); ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    rec.put(num, rs.getString(1));
                }
                vals.clear();
                types.clear();
            }
            for (String n : names) {
                vals.add(rec.get(n));
                types.add(cols.get(n));
            }
            rec.put("ROWID", insert(c, table, names, vals, types));
        }
        else {
            for (String n : names) {
                vals.add(rec.get(n));
                types.add(cols.get(n));
            }
            vals.add(rowid);
            types.add(Types.BIGINT);
            run(c, "UPDATE " + table + " SET " + String.join("=?,", names) + "=? WHERE ROWID=?", vals, types);
            rec.put("ROWID", rowid);
        }
    }

    static PreparedStatement prepare(Connection c, String sql, List<String> vals, List<Integer> types) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < vals.size(); i++) bind(ps, i + 1, vals.get(i), types.get(i));
        return ps;
    }

    static void run(Connection c, String sql, List<String> vals, List<Integer> types) throws SQLException {
        try (PreparedStatement ps = prepare(c, sql, vals, types)) {
            ps.executeUpdate();
        }
    }

    /** Inserts a row and returns its new ROWID. */
    static String insert(Connection c, String table, List<String> names, List<String> vals, List<Integer> types) throws SQLException {
        String sql = "INSERT INTO " + table + " (" + String.join(",", names) + ") VALUES (" + "?,".repeat(names.size()).replaceAll(",$", "") + ")";
        try (PreparedStatement ps = c.prepareStatement(sql, new String[] { "ROWID" })) {
            for (int i = 0; i < vals.size(); i++) bind(ps, i + 1, vals.get(i), types.get(i));
            ps.executeUpdate();
            try (ResultSet rs = ps.getGeneratedKeys()) {
                return rs.next() ? rs.getString(1) : "";
            }
        }
    }

    public String save2String() {
        StringBuffer sb = new StringBuffer("HEADER{");
        for (Map.Entry<String, cControl> e : controls.entrySet())
            if (isValue(e.getValue())) sb.append(PF.LF + PF.TAB).append(e.getKey()).append('=').append(cApplet.defStr(e.getValue().getText()).replace('\n', ' '));
        sb.append(PF.LF + "}");
        if (this instanceof PF) ((PF) this).browsesToXIF(sb, new Vector<Object>(browses));
        return sb.toString();
    }

    /** Reads the text of save2String: the header into the controls, each ROW{ into a new row of the first browse. */
    public void loadFromString(String s) {
        cBrowse b = browses.isEmpty() ? null : browses.get(0);
        boolean head = false, row = false;
        for (String line : s.replace("\r", "").split("\n")) {
            String t = line.trim();
            if (t.startsWith("HEADER{")) head = true;
            else if (t.startsWith("ROW{")) row = b != null && b.addRow();
            else if (t.startsWith("}")) head = row = false;
            else if (t.indexOf('=') > 0) {
                String n = t.substring(0, t.indexOf('=')), v = t.substring(t.indexOf('=') + 1);
                if (n.equals("ROWID") || n.equals("_DEL")) continue;
                if (head && controls.get(n) != null && isValue(controls.get(n))) {
                    controls.get(n).setText(v);
                    if (controls.get(n) instanceof cEdit) ((cEdit) controls.get(n)).modify();
                }
                else if (row) b.setNamedColText(n, v);
            }
        }
    }

    // ---------------------------------------------------------------- state

    public void clearModify() {
        base.clear();
        for (cControl c : controls.values()) {
            if (c instanceof cEdit) ((cEdit) c).forced = false;
            if (c instanceof cEdit || c instanceof cChoice || c instanceof cCheckBox) base.put(c, c.getText());
        }
    }

    public boolean modified() {
        for (Map.Entry<cControl, String> e : base.entrySet()) {
            cControl c = e.getKey();
            boolean check = c instanceof cEdit ? ((cEdit) c).checkModify : c instanceof cChoice ? ((cChoice) c).checkModify : ((cCheckBox) c).checkModify;
            if (check && (c instanceof cEdit && ((cEdit) c).forced || !e.getValue().equals(c.getText()))) return true;
        }
        for (cBrowse b : browses)
            if (b.saved() && b.changed()) return true;
        return false;
    }

    public boolean checkModifyAndSave() {
        return !modified() || !cApplet.yesNoText("Formulář " + getTitle() + " byl změněn. Uložit změny?") || save();
    }

    /** As checkModifyAndSave, and the control ctrl holds a value afterwards (the action needs it). */
    public boolean checkModifyAndSave(String ctrl) { return checkModifyAndSave() && !cApplet.nullStr(getText(ctrl)); }

    public void setCheckModifyOnCancel(boolean b) { checkModifyOnCancel = b; }

    /** A new record: the controls and browses emptied, then the evaluator's onNew. */
    public void clear() {
        if (this instanceof cBrowseForm) {
            ((cBrowseForm) this).browse.clear();
            return;
        }
        for (cControl c : controls.values())
            if (isValue(c)) c.setText("");
        defaults.forEach(this::setValue);
        for (cBrowse b : browses) b.clear();
        fire(null, null, () -> uniEval.onNew());
        // a new document is dated today and takes its year from that date, as a copy does (cDokEval.dokCopy)
        if (this instanceof PF && getControl("DAT_UP") != null) {
            setValue("DAT_UP", fastx.ctDateTime.todayStr());
            controlValidate(getControl("DAT_UP"));
        }
        clearModify();
    }

    /** Loads the record: the evaluator's onLoad (which loads it), or by the key controls where it has none. */
    public void load() {
        if (this instanceof cBrowseForm) {
            ((cBrowseForm) this).browse.refreshData();
            return;
        }
        boolean own = uniEval != null;
        try {
            own = own && uniEval.getClass().getMethod("onLoad").getDeclaringClass() != cUniEval.class;
        }
        catch (NoSuchMethodException e) {
        }
        if (!own && keys().length > 0) {
            List<String> p = new ArrayList<>();
            for (String k : keys()) p.add(getText(k));
            loadRecord(String.join("=? AND ", keys()) + "=?", p);
        }
        fire(null, null, () -> uniEval.onLoad());
        clearModify();
    }

    public void loadForm(boolean b) {
        if (b) load();
        else clear();
    }

    /** Loads the record again, or the one whose keys the user typed (a form without a table reloads what it shows); else a new one. */
    public void refresh() {
        boolean keyed = keys().length > 0;
        for (String k : keys()) keyed &= !cApplet.nullStr(getText(k));
        if (this instanceof cBrowseForm || table() == null || !cApplet.nullStr(getText("ROWID")) || keyed) load();
        else clear();
    }

    /** Closes the form: with save, changes are saved without asking (an OK); else the user is asked. */
    public boolean close(boolean save) {
        if (save ? modified() && !save() : checkModifyOnCancel && modified()
            && cApplet.yesNoText("Formulář " + getTitle() + " byl změněn. Uložit změny?") && !save()) return false;
        dispose();
        return true;
    }

    public void internalFrameClosed(InternalFrameEvent e) {
    }

    public void addNotify() {
        super.addNotify();
        if (isMaximum() && getParent() != null) setBounds(0, 0, getParent().getWidth(), getParent().getHeight());
    }

    public void maximize() {
        try {
            setMaximum(true);
        }
        catch (java.beans.PropertyVetoException e) {
        }
    }

    // ---------------------------------------------------------------- controls

    public static Component getComponent(Container c, String name) {
        if (c == null || name == null) return null;
        for (Component k : c.getComponents()) {
            if (name.equals(k.getName())) return k;
            if (k instanceof Container) {
                Component f = getComponent((Container) k, name);
                if (f != null) return f;
            }
        }
        return null;
    }

    public static boolean isPartOf(Component c, Container parent) {
        return c != null && parent != null && (c == parent || SwingUtilities.isDescendingFrom(c, parent));
    }

    public Component getComponent(String name) {
        cControl c = controls.get(name);
        return c != null ? c.self() : getComponent(getContentPane(), name);
    }

    public cControl getControl(String name) {
        cControl c = controls.get(name);
        if (c != null) return c;
        Component k = getComponent(getContentPane(), name);
        return k instanceof cControl ? (cControl) k : null;
    }

    public String getText(String name) {
        cControl c = getControl(name);
        return c == null ? null : c.getText();
    }

    public void setComponentText(String name, String text) {
        Component c = getComponent(name);
        if (c instanceof javax.swing.text.JTextComponent) ((javax.swing.text.JTextComponent) c).setText(text);
        else if (c instanceof JLabel) ((JLabel) c).setText(text);
        else if (c instanceof javax.swing.AbstractButton) ((javax.swing.AbstractButton) c).setText(text);
    }

    public void enableAll(boolean b) {
        for (cControl c : controls.values())
            if (!(c instanceof cLabel)) c.setEnabled(b);
    }

    public cBrowse getFocusedBrowse(Component c) {
        for (cBrowse b : browses)
            if (isPartOf(c, b)) return b;
        return null;
    }

    public JPanel getTab(int i) {
        return tabs != null ? (JPanel) tabs.getComponentAt(i) : page();
    }

    public cApplet.ToolBar getToolbar() { return toolbar; }

    /** Takes the menu and toolbar entries of the view /views/<name>.tb. */
    public void setToolbar(String name) {
        toolbarName = name;
        List<String[]> v = readView(name, "tb");
        JMenu menu = new JMenu("Akce");
        if (v != null)
            for (String[] l : v) menuItem(l, menu);
        menuBar(menu);
    }

    /** A menu (or toolbar) entry "menu|label|id[|variant]" that hands its id to onMenu. */
    void menuItem(String[] l, JMenu menu) {
        int id = cApplet.string2int(field(l, 2));
        String variant = field(l, 3);
        AbstractButton item = l[0].equals("menu") ? (AbstractButton) new JMenuItem(field(l, 1)) : new JButton(field(l, 1));
        item.putClientProperty("menuId", id);
        item.addActionListener(e -> onMenu(new cMenu(id, variant)));
        if (l[0].equals("menu")) menu.add(item);
        else toolbar.add(item);
    }

    void menuBar(JMenu menu) {
        if (menu.getItemCount() > 0) {
            JMenuBar bar = new JMenuBar();
            bar.add(menu);
            setJMenuBar(bar);
        }
    }

    public void activateToolbar2(JToolBar tb) {
        north.add(tb, BorderLayout.SOUTH);
        north.revalidate();
    }

    /** The panel below the toolbar where evaluators put their own controls. */
    cBrowse.ToolbarPane toolbarPane() {
        if (tbPane == null) {
            tbPane = new cBrowse.ToolbarPane();
            toolbarHolder.add(tbPane, BorderLayout.CENTER);
        }
        return tbPane;
    }

    void toolbarAdd(int x, int y, int w, int h, Component c) {
        cBrowse.ToolbarPane p = toolbarPane();
        c.setBounds(x, y, w, h);
        p.add(c);
        Dimension d = p.getPreferredSize();
        p.setPreferredSize(new Dimension(Math.max(d.width, x + w), Math.max(d.height, y + h + 2)));
        p.revalidate();
    }

    /** The documents management (WCM) that takes dropped files is not here. */
    public void acceptDrop() {
    }

    public String getHelp() { return null; }

    /** Replaces each @@(NAME) in s by the text of the control NAME. */
    public String replaceMetaSymbols(String s, boolean b) {
        if (s == null) return null;
        Matcher m = Pattern.compile("@@\\(([A-Za-z_0-9]+)\\)").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(cApplet.defStr(getText(m.group(1)))));
        m.appendTail(sb);
        return sb.toString();
    }

    public void setFocus() {
        if (cApplet.instance() != null) cApplet.instance().select(this);
        for (cControl c : controls.values())
            if (c instanceof cEdit && c.self().isShowing() && c.self().isEnabled()) {
                c.self().requestFocusInWindow();
                return;
            }
    }

    /** A side panel of the form with a title. */
    public static class Extra extends JPanel {
        public Extra(cForm form, JPanel panel, String title, int size, boolean b) {
            setBorder(BorderFactory.createTitledBorder(title));
            setPreferredSize(new Dimension(size, 100));
            form.getContentPane().add(this, BorderLayout.WEST);
        }
    }
}
