package juno;

import static org.junit.jupiter.api.Assertions.assertTrue;

import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cCheckBox;
import freelance.cControl;
import freelance.cForm;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts JUNO on a new in-memory database, logged in as juno/juno, answering dialogs in the user's place.
 * The test classes that drive the program extend it: each test gets its own started program and the user's actions.
 */
public abstract class TestApp {
    /** The texts of the messages and questions shown, in order. */
    public static final List<String> messages = new ArrayList<>();
    /** The items offered to choose from, one list a question. */
    public static final List<String[]> choices = new ArrayList<>();
    /** The addresses opened in the web browser. */
    public static final List<String> opened = new ArrayList<>();
    /** The answer to yes/no questions. */
    public static boolean answer = true;
    /**
     * Numbers the in-memory databases so each start gets a new one.
     */
    static int count;

    public static JUNO start() throws Exception {
        return start(new String[] { "juno", "juno" });
    }

    /** Starts JUNO answering the login with the user and password, cancelling it with null. */
    public static JUNO start(String[] login) throws Exception {
        // DB_CLOSE_DELAY=-1 keeps an H2 memory database for the life of the JVM, so only a new
        // name gives a test empty data.
        System.setProperty("juno.db", "jdbc:h2:mem:screens" + ++count + ";DB_CLOSE_DELAY=-1");
        // The static records are shared by all tests and are cleared at each start.
        messages.clear();
        choices.clear();
        opened.clear();
        answer = true;
        SKBarcodeImporter.importFile = null;
        swinglance.BrowserLauncher.browser = opened::add;
        cApplet.dialogs = new cApplet.Dialogs() {
            public void message(String text, String title, int type) { messages.add(text); }

            public boolean confirm(String text) {
                messages.add(text);
                return answer;
            }

            public String[] input(String title, String[] labels, String[] values) {
                // Only the login dialog is answered; any other input dialog is cancelled with
                // null.
                return "Přihlášení".equals(title) ? login : null;
            }

            public String choose(String title, String[] items) {
                choices.add(items);
                // Returning null cancels every choice at this level.
                return null;
            }

            public File[] files(String ext, boolean save, boolean multi) { return null; }
        };
        JUNO[] app = new JUNO[1];
        SwingUtilities.invokeAndWait(() -> app[0] = new JUNO());
        // invokeAndWait runs after the events already queued, so the work that construction posted
        // has finished when this returns.
        SwingUtilities.invokeAndWait(() -> {});
        return app[0];
    }

    /** The text colour the browse's visualiser gives a cell. */
    static java.awt.Color painted(cBrowse b, freelance.iBrowseVisualiser v, int col, int row) throws Exception {
        return edt(() -> {
            // Cleared first, so that null means the visualiser set no colour.
            b.paintedTextColor = null;
            v.iGetBkColor(false, col, row);
            return b.paintedTextColor;
        });
    }

    /** Runs c on the event thread, where the user's actions run. */
    public static <T> T edt(Callable<T> c) throws Exception {
        // The array holders carry the result and any Exception out of the lambda. An Error still
        // escapes from invokeAndWait wrapped.
        Object[] r = new Object[1];
        Exception[] x = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                r[0] = c.call();
            }
            catch (Exception e) {
                x[0] = e;
            }
        });
        if (x[0] != null) throw x[0];
        @SuppressWarnings("unchecked") T t = (T) r[0];
        return t;
    }

    /** A command of the main menu; returns the form it opened (the selected one). */
    public static cForm command(JUNO app, String cmd) throws Exception {
        return edt(() -> {
            app.actionPerformed(new ActionEvent(app, 0, cmd));
            return app.selectedForm();
        });
    }

    /** The user chooses the form's menu entry with the menu id. */
    public static void menu(cForm f, int id) throws Exception {
        edt(() -> {
            // Only the first menu of the bar is searched; a form with no bar fails with the error
            // below.
            for (int i = 0; f.getJMenuBar() != null && i < f.getJMenuBar().getMenu(0).getItemCount(); i++) {
                javax.swing.JMenuItem m = f.getJMenuBar().getMenu(0).getItem(i);
                // equals also works when an item has no menuId property.
                if (Integer.valueOf(id).equals(m.getClientProperty("menuId"))) {
                    m.doClick(0);
                    return null;
                }
            }
            throw new AssertionError("The form " + f.getName() + " has no menu entry " + id);
        });
    }

    /** The rows of a query, each as its values joined by commas (numbers without trailing zeros). */
    public static List<String> query(String s) throws Exception {
        List<String> l = new ArrayList<>();
        try (Statement st = cApplet.fastX().connection().createStatement(); ResultSet rs = st.executeQuery(s)) {
            int n = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                StringBuilder b = new StringBuilder();
                for (int i = 1; i <= n; i++) {
                    Object o = rs.getObject(i);
                    // 30.00 strips to 3E+1, so toPlainString is needed to give "30"; 12.10 gives
                    // "12.1".
                    if (o instanceof BigDecimal) o = ((BigDecimal) o).stripTrailingZeros().toPlainString();
                    b.append(i > 1 ? "," : "").append(o == null ? "" : o);
                }
                l.add(b.toString());
            }
        }
        return l;
    }

    /** Runs an SQL statement with parameters on the program's database. */
    public static void sql(String s, Object... params) throws Exception {
        Connection c = cApplet.fastX().connection();
        try (PreparedStatement ps = c.prepareStatement(s)) {
            // JDBC parameters are numbered from 1.
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            ps.execute();
        }
    }

    // ---------------------------------------------------------------- a started program a test

    JUNO app;
    final int year = LocalDate.now().getYear();
    /**
     * Fixed when the test object is made, so all of a test's dates agree.
     */
    final String today = ctDateTime.todayStr();
    /** The values the user types into the next input dialogs (each title with its labels, then the title alone, go to the messages), the items chosen next. */
    final Deque<String[]> inputs = new ArrayDeque<>();
    final Deque<String> chosen = new ArrayDeque<>();
    /** The file chosen in a file dialog. */
    File file;

    @BeforeEach
    void startProgram() throws Exception {
        app = start();
        // The start's dialogs stay underneath; this layer adds the queued inputs, choices and
        // files.
        cApplet.Dialogs d = cApplet.dialogs;
        cApplet.dialogs = new cApplet.Dialogs() {
            public void message(String text, String title, int type) { d.message(text, title, type); }

            public boolean confirm(String text) { return d.confirm(text); }

            public String[] input(String title, String[] labels, String[] values) {
                // Each input dialog adds two messages: the title with its labels joined by "~",
                // then the title alone.
                messages.add(title + ": " + String.join("~", labels));
                messages.add(title);
                // Queued answers come first; once they run out, the login or null answer from
                // below applies.
                return inputs.isEmpty() ? d.input(title, labels, values) : inputs.poll();
            }

            public String choose(String title, String[] items) {
                choices.add(items);
                // An empty queue gives null, which cancels the choice.
                return chosen.poll();
            }

            public File[] files(String ext, boolean save, boolean multi) { return file == null ? null : new File[] { file }; }
        };
    }

    @AfterEach
    void closeProgram() throws Exception {
        edt(() -> {
            app.dispose();
            return null;
        });
    }

    cForm selected() throws Exception { return edt(app::selectedForm); }

    /** The user types a value into a control and leaves it. */
    static boolean fill(cForm f, String name, String value) throws Exception {
        return edt(() -> {
            cControl c = f.getControl(name);
            c.setText(value);
            // Returns whether the form accepted the value.
            return f.controlValidate(c);
        });
    }

    /** The user types a value into an edit and presses Enter. */
    static void enter(cForm f, String name, String value) throws Exception {
        edt(() -> {
            Component e = f.getComponent(name);
            // The focus event is sent before the text, so the edit treats the Enter that follows
            // as typed by a user.
            e.dispatchEvent(new FocusEvent(e, FocusEvent.FOCUS_GAINED));
            ((JTextField) e).setText(value);
            e.dispatchEvent(new KeyEvent(e, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            return null;
        });
    }

    static String text(cForm f, String name) throws Exception { return edt(() -> f.getText(name)); }

    static boolean save(cForm f) throws Exception { return edt(f::save); }

    /** The user clicks a button or check box of the form or its toolbar. */
    static void click(cForm f, String name) throws Exception {
        edt(() -> {
            Component c = f.getComponent(name);
            ((AbstractButton) (c instanceof cCheckBox ? ((cCheckBox) c).getControl() : c)).doClick(0);
            return null;
        });
    }

    static void tab(cForm f, int i) throws Exception {
        edt(() -> {
            ((JTabbedPane) f.getComponent("TABBEDPANE")).setSelectedIndex(i);
            return null;
        });
        // The empty call waits for the events queued by the tab change.
        edt(() -> null);
    }

    /** Whether the user may start editing the column's cell of the current row. */
    static boolean editable(cBrowse b, String col) throws Exception {
        return edt(() -> {
            JTable t = b.getTable();
            // Editability is tested by starting an edit, which is cancelled so no value changes.
            boolean e = t.editCellAt(b.rowCurrent(), t.convertColumnIndexToView(b.colID(col)));
            if (e) t.getCellEditor().cancelCellEditing();
            return e;
        });
    }

    /** The user types or chooses a value in a cell of the current row and leaves it. */
    static void cell(cBrowse b, String col, String value) throws Exception { cell(b, -1, col, value); }

    /** The user types or chooses a value in a cell of the row (-1: the current one) and leaves it. */
    static void cell(cBrowse b, int row, String col, String value) throws Exception {
        edt(() -> {
            JTable t = b.getTable();
            // Fails with the column name when the cell will not start editing.
            assertTrue(t.editCellAt(row < 0 ? b.rowCurrent() : row, t.convertColumnIndexToView(b.colID(col))), col);
            if (t.getEditorComponent() instanceof JComboBox) ((JComboBox<?>) t.getEditorComponent()).setSelectedItem(value);
            else ((JTextField) t.getEditorComponent()).setText(value);
            // A null editor means editing has already ended, for example after a combo box
            // selection.
            return t.getCellEditor() == null || t.getCellEditor().stopCellEditing();
        });
    }

    /** The column's values in all rows of the browse. */
    static List<String> col(cBrowse b, String col) throws Exception {
        return edt(() -> {
            List<String> l = new ArrayList<>();
            for (int r = 0; r < b.totalRows(); r++) l.add(b.getNamedColText(r, col));
            return l;
        });
    }

    /** The user moves to the first of the rows and selects them. */
    static void select(cBrowse b, int... rows) throws Exception {
        edt(() -> {
            // At least one row is required, because rows[0] is read.
            b.scrollTo(rows[0], 0);
            b.selection(rows);
            return null;
        });
    }

    /** The last message shown. */
    static String last() { return messages.get(messages.size() - 1); }

    /**
     * Like last(), this fails when no message has been shown.
     */
    static boolean last(String message) { return last().equals(message); }

    /**
     * Depth-first; the first component of the class that passes the test is returned, or null if
     * none does.
     */
    static <T extends Component> T find(Container c, Class<T> cls, Predicate<T> p) {
        for (Component x : c.getComponents()) {
            if (cls.isInstance(x) && p.test(cls.cast(x))) return cls.cast(x);
            if (x instanceof Container) {
                T t = find((Container) x, cls, p);
                if (t != null) return t;
            }
        }
        return null;
    }
}
