/* Stand-in for the framework's application window: the main frame with its desktop, menu bar,
   toolbar and status line, the login to the server stand-in (fastx.FastX on H2), the commands of
   the menu, the dialogs, and the framework's static helpers. */
package freelance;

import fastx.FastX;
import fastx.FastXSql;
import fastx.Resource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class cApplet extends swinglance.MainFrame implements ActionListener {
    public static String APP;
    public static String USER;
    public static Resource resources;
    public static String openFileDefault;
    public static StatusDock statusDock;
    public JDesktopPane desktop = new JDesktopPane();
    public Font b_Font = new Font("Dialog", Font.BOLD, 12);
    public Resource profile_wfx;
    public Resource profile_wtx;
    public boolean sysMenu_AlterPassword;
    JMenuItem passwordItem;

    static cApplet instance;
    static FastX fastX;
    String input;
    HtmlPane htmlResult;

    /** Every dialog goes through here, so that a test can answer in the user's place. */
    public static Dialogs dialogs = new Dialogs();

    public static class Dialogs {
        public void message(String text, String title, int type) {
            JOptionPane.showMessageDialog(instance, html(text), title, type);
        }

        /** The program's texts break their lines with <br>: Swing shows them as HTML. */
        static String html(String text) {
            return text != null && text.toLowerCase().contains("<br>") && !text.startsWith("<html>") ? "<html>" + text : text;
        }

        public boolean confirm(String text) {
            return JOptionPane.showConfirmDialog(instance, html(text), "Dotaz", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
        }

        /** The values the user entered for the labels, null when cancelled. */
        public String[] input(String title, String[] labels, String[] values) {
            JPanel p = new JPanel(new java.awt.GridLayout(0, 2, 4, 4));
            JTextField[] f = new JTextField[labels.length];
            for (int i = 0; i < labels.length; i++) {
                p.add(new JLabel(labels[i]));
                f[i] = labels[i].toLowerCase().contains("heslo") ? new JPasswordField(20) : new JTextField(20);
                f[i].setText(i < values.length ? values[i] : "");
                p.add(f[i]);
            }
            if (JOptionPane.showConfirmDialog(instance, p, title, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
                return null;
            String[] r = new String[labels.length];
            for (int i = 0; i < r.length; i++) r[i] = f[i].getText();
            return r;
        }

        /** The item the user chose, null when cancelled. */
        public String choose(String title, String[] items) {
            Object o = JOptionPane.showInputDialog(instance, title, title, JOptionPane.QUESTION_MESSAGE, null, items, items.length > 0 ? items[0] : null);
            return (String) o;
        }

        /** The files the user chose, null when cancelled. */
        public File[] files(String ext, boolean save, boolean multi) {
            JFileChooser ch = new JFileChooser();
            ch.setMultiSelectionEnabled(multi);
            if (openFileDefault != null) ch.setSelectedFile(new File(openFileDefault));
            int r = save ? ch.showSaveDialog(instance) : ch.showOpenDialog(instance);
            if (r != JFileChooser.APPROVE_OPTION) return null;
            return multi ? ch.getSelectedFiles() : new File[] { ch.getSelectedFile() };
        }
    }

    public static class StatusDock extends JPanel {
        JLabel text1 = new JLabel(" "), text2 = new JLabel(" ");

        StatusDock() {
            super(new BorderLayout());
            add(text1, BorderLayout.CENTER);
            add(text2, BorderLayout.EAST);
        }

        public void setText(String s) { text1.setText(s); }

        public void setText2(String s) { text2.setText(s); }

        public String getText2() { return text2.getText(); }
    }

    public static class PropEdit extends JTextField {
        public PropEdit(int width) { super(width); }
    }

    public static class ToolBar extends JToolBar {
        public static class ToolButton extends javax.swing.JButton {
            /** An action given later keeps the button's icon and tip where it has none. */
            protected void configurePropertiesFromAction(javax.swing.Action a) {
                javax.swing.Icon i = getIcon();
                String tip = getToolTipText();
                super.configurePropertiesFromAction(a);
                if (getIcon() == null) setIcon(i);
                if (getToolTipText() == null) setToolTipText(tip);
            }
        }

        public ToolButton button(String cmd, String text, java.awt.Image img, int a, int b, ActionListener l) {
            ToolButton bt = new ToolButton();
            if (img != null) bt.setIcon(new javax.swing.ImageIcon(img));
            else bt.setText(text);
            bt.setToolTipText(text);
            if (cmd != null) {
                bt.setActionCommand(cmd);
                bt.addActionListener(l != null ? l : instance);
            }
            return bt;
        }
    }

    public cApplet(String name, String directory, String languageCode) {
        super();
        instance = this;
        fastX = null;
        APP = directory;
        setTitle(name.substring(name.indexOf(':') + 1));
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        resources = loadResources("/" + languageCode + ".res");
        ToolBar tb = new ToolBar();
        tb.add(tb.button("connect", "Přihlásit", null, 0, 0, null));
        statusDock = new StatusDock();
        getContentPane().add(tb, BorderLayout.NORTH);
        getContentPane().add(desktop, BorderLayout.CENTER);
        getContentPane().add(statusDock, BorderLayout.SOUTH);
        setJMenuBar(loadMenu("/" + directory + ".menu"));
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F1"), "help");
        getRootPane().getActionMap().put("help", new AbstractAction() {
            public void actionPerformed(ActionEvent e) { help(null); }
        });
        setSize(1024, 720);
        // the subclass finishes its constructor before its tool buttons and start run
        SwingUtilities.invokeLater(() -> {
            addSysButton(tb);
            initializeApp();
        });
    }

    static Resource loadResources(String path) {
        Resource r = new Resource();
        try (java.io.InputStream in = cApplet.class.getResourceAsStream(path)) {
            if (in != null) {
                char[] data = new String(in.readAllBytes(), StandardCharsets.UTF_8).toCharArray();
                Resource.load(r, data, data.length, 0);
            }
        }
        catch (Exception e) {
            System.err.println("Resources " + path + ": " + e);
        }
        return r;
    }

    /** The menu bar from a resource of lines "menu|item|command". */
    JMenuBar loadMenu(String path) {
        JMenuBar bar = new JMenuBar();
        Map<String, JMenu> menus = new LinkedHashMap<>();
        try (java.io.InputStream in = cApplet.class.getResourceAsStream(path)) {
            if (in == null) return bar;
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = r.readLine()) != null; ) {
                String[] p = line.split("\\|");
                if (p.length < 3 || line.startsWith("#")) continue;
                JMenu m = menus.computeIfAbsent(p[0].trim(), t -> bar.add(new JMenu(t)));
                JMenuItem it = new JMenuItem(p[1].trim());
                it.setActionCommand(p[2].trim());
                it.addActionListener(this);
                m.add(it);
            }
        }
        catch (Exception e) {
            System.err.println("Menu " + path + ": " + e);
        }
        return bar;
    }

    public void initializeApp() {
        setLocationRelativeTo(null);
    }

    public void hideSplash() {
    }

    /** Asks for the user and password and connects to the database named by the setting. */
    public void login() {
        String[] r = dialogs.input("Přihlášení", new String[] { "Uživatel", "Heslo" }, new String[] { USER != null ? USER : "", "" });
        if (r == null) return;
        try {
            FastX fx = FastX.connect(FastX.defaultUrl(), r[0], r[1]);
            if (fx == null) {
                errText("Přihlášení odmítnuto: neznámý uživatel nebo chybné heslo.");
                return;
            }
            fx.APP = APP;
            if (fastX != null) fastX.close();
            juno.Messenger.destroy();
            fastX = fx;
            USER = r[0];
            statusDock.setText(USER + "@" + FastX.defaultUrl());
            // a logged-in user may change the password where the program allows it
            if (sysMenu_AlterPassword && passwordItem == null && getJMenuBar().getMenuCount() > 0) {
                passwordItem = getJMenuBar().getMenu(0).add(new JMenuItem("Změnit heslo"));
                passwordItem.setActionCommand("alterPassword");
                passwordItem.addActionListener(this);
            }
        }
        catch (Exception e) {
            errText("Nelze se připojit k databázi: " + e.getMessage());
        }
    }

    public boolean connected() { return fastX != null; }

    public void actionPerformed(ActionEvent ev) {
        if ("alterPassword".equals(ev.getActionCommand()) && fastX != null) {
            String[] r = dialogs.input("Změna hesla", new String[] { "Heslo", "Nové heslo" }, new String[] { "", "" });
            if (r == null) return;
            if (fastX.alterPassword(r[0], r[1])) okBox("Heslo bylo změněno.", "Změna hesla");
            else errText("Heslo nebylo změněno: chybné heslo.");
        }
    }

    public ToolBar.ToolButton addSysButton(ToolBar tb) {
        return null;
    }

    /** A command of a dialog or page link: handled as a command of the menu; appmsg:20008,<id> shows the document <id>. */
    public void stdDlgCmdHandle(String cmd) {
        if (cmd.startsWith("appmsg:20008,")) wfm.WFManager.getDefault().displaySubject("Dok:" + cmd.substring(13));
        else actionPerformed(new ActionEvent(this, 0, cmd));
    }

    public HtmlPane createAppHtmlPane() {
        return new HtmlPane();
    }

    public void help(String suffix) {
        if (suffix != null) openDocument(getURL(suffix));
    }

    public static cApplet instance() { return instance; }

    public static FastX fastX() { return fastX; }

    public static FastXSql sql() { return new FastXSql(fastX); }

    public FastX getSharedRequester() { return fastX; }

    public FastX.XFCALL XFCALL(int i) { return new FastX.XFCALL(fastX); }

    public String getServer() { return System.getProperty("juno.server", "localhost"); }

    public static java.net.URL getURL(String s) {
        try {
            if (s.matches("(?i)[a-z]+:.*")) return new java.net.URL(s);
            return new java.net.URL(fastX.serverPath() + (s.startsWith("/") ? s.substring(1) : s));
        }
        catch (java.net.MalformedURLException e) {
            return null;
        }
    }

    public void openDocument(java.net.URL url) {
        if (url != null) swinglance.BrowserLauncher.openURL(url.toString());
    }

    public static void showDocument(String url) {
        swinglance.BrowserLauncher.openURL(url);
    }

    // ---------------------------------------------------------------- DB parameters

    public static String getDBParamText(String name) {
        return fastX == null ? null : fastX.dbParam(name);
    }

    public static int getDBParamInt(String name) { return string2int(getDBParamText(name)); }

    public static double getDBParamDouble(String name) { return string2double(getDBParamText(name)); }

    public String resGet(String key) { return resources.get(key); }

    public String resString(String key) { return resources.get(key); }

    // ---------------------------------------------------------------- forms

    public void addForm(JInternalFrame f) {
        if (f.getParent() != desktop) desktop.add(f);
        f.setVisible(true);
        select(f);
    }

    public void addForm(cForm f) { addForm((JInternalFrame) f); }

    public void select(JInternalFrame f) {
        try {
            f.setSelected(true);
        }
        catch (java.beans.PropertyVetoException e) {
        }
        f.toFront();
    }

    public void select(cForm f) { select((JInternalFrame) f); }

    public static cForm getFocusedForm() {
        return instance == null ? null : instance.selectedForm();
    }

    public cForm selectedForm() {
        JInternalFrame f = desktop.getSelectedFrame();
        return f instanceof cForm ? (cForm) f : null;
    }

    public cForm getFormInsensitive(String name) {
        for (JInternalFrame f : desktop.getAllFrames())
            if (f instanceof cForm && name.equalsIgnoreCase(f.getName())) return (cForm) f;
        return null;
    }

    public Object getTypedForm(String name, Class<?> cls) { return getTypedForm(name, cls, false); }

    /** The open form of that name and class; with open, one is opened where there is none. */
    public Object getTypedForm(String name, Class<?> cls, boolean open) {
        for (JInternalFrame f : desktop.getAllFrames())
            if (cls.isInstance(f) && name.equalsIgnoreCase(f.getName())) return f;
        if (!open) return null;
        if (cBrowseForm.class.isAssignableFrom(cls)) return wtx(name);
        if (PF.class.isAssignableFrom(cls)) return pf(name);
        return wfx(name);
    }

    public cBrowseForm wtx(String name) {
        cBrowseForm f = new cBrowseForm(fastX, name);
        addForm(f);
        return f;
    }

    public cWFXForm wfx(String name) {
        if (cForm.readView(name, "wfx") == null && cForm.readView(name, "pf") != null) return pf(name);
        cWFXForm f = new cWFXForm(name);
        addForm(f);
        return f;
    }

    public PF pf(String name) {
        PF f = new PF(name);
        addForm(f);
        return f;
    }

    // ---------------------------------------------------------------- reports and pages

    /** The server renders reports and pages; the stand-in shows the request it was given. */
    public static void request(String kind, String s) {
        dialogs.message(kind + ": " + String.valueOf(s).replace('\007', '\n'), "Požadavek na server", JOptionPane.INFORMATION_MESSAGE);
    }

    public static void hp(String s) { request("hp", s); }

    public static void wro(String s) { request("wro", s); }

    public static void xp(String s) { request("xp", s); }

    public void viewdx(String s) { request("viewdx", s); }

    // ---------------------------------------------------------------- dialogs

    public static void okBox(String text, String title) {
        dialogs.message(text, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /** Shows the text of a message key, or the key itself where there is no such text. */
    public static void errMsg(String s) { errText(msgText(s)); }

    public static void errText(String s) {
        dialogs.message(s, "Chyba", JOptionPane.ERROR_MESSAGE);
    }

    public void warnMsg(String s) { warnText(msgText(s)); }

    public void warnText(String s) {
        dialogs.message(s, "Upozornění", JOptionPane.WARNING_MESSAGE);
    }

    static String msgText(String key) {
        String t = resources == null ? null : resources.get("Texts|" + key);
        return nullStr(t) ? key : t;
    }

    public static boolean yesNo(String s) { return dialogs.confirm(msgText(s)); }

    public static boolean yesNoText(String s) { return dialogs.confirm(s); }

    public boolean inputBox(String text, String title) { return inputBox(text, title, ""); }

    public boolean inputBox(String text, String title, String def) {
        String[] r = dialogs.input(title, new String[] { text }, new String[] { def });
        input = r == null ? null : r[0];
        return r != null;
    }

    public boolean inputChoice(String list, String title) {
        input = dialogs.choose(title, strTokenize(list, "~"));
        return input != null;
    }

    /** The last value entered in inputBox or chosen in inputChoice. */
    public String inputString() { return input; }

    public String[] inputParams(String title, String labels, String values, String types) {
        return inputParams(title, labels, values, types, null);
    }

    public String[] inputParams(String title, String labels, String values, String types, String html) {
        String[] l = strTokenize(labels, "~");
        String[] v = values == null ? new String[0] : values.split("~", -1);
        return dialogs.input(title, l, v);
    }

    public static String openFileDlg(String ext, boolean save) {
        File[] f = dialogs.files(ext, save, false);
        return f == null ? null : f[0].getPath();
    }

    public static File[] openFilesDlg(String ext, boolean save, boolean multi) {
        return dialogs.files(ext, save, multi);
    }

    /** A local file, else the program's own file of that name among its resources. */
    public static byte[] loadFile(String name) {
        try {
            return Files.readAllBytes(new File(name).toPath());
        }
        catch (Exception e) {
            try (java.io.InputStream in = cApplet.class.getResourceAsStream("/" + name)) {
                return in == null ? null : in.readAllBytes();
            }
            catch (java.io.IOException x) {
                return null;
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    public static boolean OS_Win() { return System.getProperty("os.name").startsWith("Windows"); }

    public static void bindKey(JComponent c, String key, String action) {
        c.getInputMap().put(KeyStroke.getKeyStroke(key), action);
    }

    public static void center(Component c) { c.setLocation(100, 100); }

    public static Font createBoldFont(Font f) { return f.deriveFont(Font.BOLD); }

    public static Font createFont(String name, int style, int size) { return new Font(name, style, size); }

    public static boolean nullStr(String s) { return s == null || s.trim().length() == 0; }

    public static String defStr(String s) { return s == null ? "" : s; }

    public static int string2int(String s) { return (int) string2double(s); }

    public static double string2double(String s) {
        try {
            return nullStr(s) ? 0 : Double.parseDouble(s.trim().replace(" ", "").replace(',', '.'));
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String double2string(double d) { return fastx.Utils.double2string(d); }

    public static String formatDouble(double d, int dec) { return formatDouble(d, dec, ""); }

    public static String formatDouble(double d, int dec, String thousandsSep) {
        DecimalFormatSymbols sy = new DecimalFormatSymbols(Locale.ROOT);
        DecimalFormat f = new DecimalFormat(dec > 0 ? "0." + "0".repeat(dec) : "0", sy);
        if (!thousandsSep.isEmpty()) {
            sy.setGroupingSeparator(thousandsSep.charAt(0));
            f.setDecimalFormatSymbols(sy);
            f.setGroupingUsed(true);
            f.setGroupingSize(3);
        }
        return f.format(d);
    }

    public static String[] strTokenize(String s, String delim) {
        if (s == null) return null;
        List<String> l = new ArrayList<>();
        int from = 0;
        for (int ix; (ix = s.indexOf(delim, from)) >= 0; from = ix + delim.length())
            l.add(s.substring(from, ix));
        l.add(s.substring(from));
        return l.toArray(new String[0]);
    }

    public static String strReplace(String s, String what, String with) {
        return s == null ? null : s.replace(what, with == null ? "" : with);
    }

    /** s and s2 joined by delim, the delimiter left out where either is empty. */
    public static String strcat(String s, String delim, String s2) {
        if (s == null || s.isEmpty()) return defStr(s2);
        if (s2 == null || s2.isEmpty()) return s;
        return s + delim + s2;
    }

    public static StringBuffer strcatx(StringBuffer sb, String delim, String s2) {
        if (sb == null) return new StringBuffer(defStr(s2));
        if (sb.length() > 0 && !nullStr(s2)) sb.append(delim);
        return sb.append(defStr(s2));
    }

    public static String strGather(String[] arr, String delim) {
        return arr == null ? "" : String.join(delim, arr);
    }

    /** The index of s among the items of list, -1 where it is not there. */
    public static int strInList(String list, String s, String delim) {
        String[] items = strTokenize(list, delim);
        for (int i = 0; i < items.length; i++)
            if (items[i].equals(s)) return i;
        return -1;
    }

    public static String string2WEB(String s) { return FastX.string2WEB(s); }

    public static String string2sql(String s) {
        return "'" + defStr(s).replace("'", "''") + "'";
    }
}
