package juno;

import freelance.cApplet;
import freelance.cForm;

import java.awt.event.ActionEvent;
import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

/** Starts JUNO on a new in-memory database, logged in as juno/juno, answering dialogs in the user's place. */
public class TestApp {
    /** The texts of the messages and questions shown, in order. */
    public static final List<String> messages = new ArrayList<>();
    /** The items offered to choose from, one list a question. */
    public static final List<String[]> choices = new ArrayList<>();
    /** The addresses opened in the web browser. */
    public static final List<String> opened = new ArrayList<>();
    /** The answer to yes/no questions. */
    public static boolean answer = true;
    static int count;

    public static JUNO start() throws Exception {
        return start(new String[] { "juno", "juno" });
    }

    /** Starts JUNO answering the login with the user and password, cancelling it with null. */
    public static JUNO start(String[] login) throws Exception {
        System.setProperty("juno.db", "jdbc:h2:mem:screens" + ++count + ";DB_CLOSE_DELAY=-1");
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
                return "Přihlášení".equals(title) ? login : null;
            }

            public String choose(String title, String[] items) {
                choices.add(items);
                return null;
            }

            public File[] files(String ext, boolean save, boolean multi) { return null; }
        };
        JUNO[] app = new JUNO[1];
        SwingUtilities.invokeAndWait(() -> app[0] = new JUNO());
        SwingUtilities.invokeAndWait(() -> {});
        return app[0];
    }

    /** Runs c on the event thread, where the user's actions run. */
    public static <T> T edt(Callable<T> c) throws Exception {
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
            for (int i = 0; f.getJMenuBar() != null && i < f.getJMenuBar().getMenu(0).getItemCount(); i++) {
                javax.swing.JMenuItem m = f.getJMenuBar().getMenu(0).getItem(i);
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
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            ps.execute();
        }
    }
}
