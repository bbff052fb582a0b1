/* Stand-in for the framework's evaluator base class: the form names its evaluator in its view and
   calls these events back in the context of the form or of one of its browses (form and browse
   below); the helpers read and write the controls and cells of that context. */
package freelance;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class cUniEval {
    public static cApplet applet = cApplet.instance();
    public static fastx.Resource resources = cApplet.resources;
    public static boolean alertInvalidControls;
    public fastx.FastXSql sql;
    public cBrowse browse;
    public cForm form;
    public boolean validating;
    /** The name of the control or column the current event is about. */
    String field;
    final ArrayDeque<Object[]> ctx = new ArrayDeque<>();
    static StringBuilder htmlResult = new StringBuilder();
    static Image blank;

    public cUniEval() {
        applet = cApplet.instance();
        resources = cApplet.resources;
        sql = cApplet.sql();
    }

    // ---------------------------------------------------------------- context

    /** Makes the form (and the browse b, null for the form itself) the context; leave(depth) ends it. */
    int enter(cForm f, cBrowse b, String name) {
        ctx.push(new Object[] { form, browse, field });
        form = f;
        browse = b;
        field = name;
        return ctx.size();
    }

    void leave(int depth) {
        while (ctx.size() >= depth) {
            Object[] o = ctx.pop();
            form = (cForm) o[0];
            browse = (cBrowse) o[1];
            field = (String) o[2];
        }
    }

    public void setForm(cForm f) { enter(f, null, field); }

    public void setBrowse(cBrowse b) { enter(b == null ? form : b.getForm(), b, field); }

    /** Ends the context begun by the last setForm or setBrowse. */
    public void endAction() {
        if (!ctx.isEmpty()) leave(ctx.size());
    }

    public boolean inForm() { return browse == null; }

    public boolean inBrowse() { return browse != null; }

    public cForm getForm() { return form; }

    /** The form a browse opened to paste pastes into. */
    public cForm getPasteTargetForm() { return form == null ? null : form.pasteForm; }

    // ---------------------------------------------------------------- events, the framework's defaults

    public void onCreate(String name) {
    }

    public void onLoad() {
    }

    public void onNew() {
    }

    public boolean onValidate(String name) { return true; }

    public boolean onMenu(cMenu m) { return false; }

    public boolean canSave() { return true; }

    public boolean prePaste(cForm form, cControl ctrl) { return true; }

    public boolean postPaste(cForm form, cControl ctrl) { return true; }

    public boolean drop(freelance.plus.transfers.DataTransfers.cDropTarget dt) { return false; }

    public String WCM_getBINDS() { return null; }

    public void onSaveOk(fastx.FastX fx) {
    }

    /** The save of a form whose view has no table; true when done. */
    public boolean onCustomSave() { return false; }

    public boolean forEachFunction() { return true; }

    public void onShowTab(int page) {
    }

    /** After a tab was shown. */
    public void asyncTabSwitch() {
    }

    public void onDeleteRow(boolean b) {
    }

    protected boolean supportsClick2POST() { return false; }

    // ---------------------------------------------------------------- static helpers

    public static boolean acmGranted(String s) { return cApplet.fastX() != null && cApplet.fastX().acmGranted(s); }

    public static String defStr(String s) { return cApplet.defStr(s); }

    public static boolean nullStr(String s) { return cApplet.nullStr(s); }

    /** A parameter of a server request: BEL NAME=value. */
    public static String par(String name, String value) { return fastx.FastX.param(name, value); }

    public static String par(String name, int value) { return par(name, Integer.toString(value)); }

    public static String par2WEB(String name, String value) { return "&" + name + "=" + cApplet.string2WEB(value); }

    public static fastx.FastX fastX() { return cApplet.fastX(); }

    public static fastx.FastXSql sql() { return cApplet.sql(); }

    /** The server's SQL macros translated to the database's SQL. */
    static String translate(String s) { return fastx.FastXSql.translate(s); }

    /** The form a component lies in. */
    public static cForm getForm(Component c) {
        while (c != null && !(c instanceof cForm)) c = c.getParent();
        return (cForm) c;
    }

    /** The documents management (WCM) that takes dropped files is not here. */
    public static boolean form_drop(cUniEval eval, cForm form, String ctrl, freelance.plus.transfers.DataTransfers.cDropTarget dt) {
        return false;
    }

    public static Object newObject(String className) {
        try {
            java.lang.reflect.Constructor<?> k = Class.forName(className).getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        }
        catch (Exception e) {
            return null;
        }
    }

    /** The framework's images are not here: a blank one. */
    public static Image resImage(String name) {
        if (blank == null) blank = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        return blank;
    }

    /** The server's message of the last action, shown in the status line. */
    public static void setHtmlResult(String s) { setHtmlResult(s, false); }

    public static void setHtmlResult(String s, boolean append) {
        if (!append) htmlResult.setLength(0);
        htmlResult.append(defStr(s));
        if (cApplet.statusDock != null) cApplet.statusDock.setText("<html>" + htmlResult + "</html>");
    }

    // ---------------------------------------------------------------- rights

    public String acmProperty(String s) { return fastX() == null ? null : fastX().acmProperty(s); }

    public boolean acmUcetnictvi() { return fastX() != null && fastX().acmUcetnictvi(); }

    // ---------------------------------------------------------------- controls and cells of the context

    public cControl getControl(String name) { return form == null ? null : form.getControl(name); }

    public cControl getFormControl(String name) { return getControl(name); }

    public cEdit getEdit(String name) {
        cControl c = getControl(name);
        return c instanceof cEdit ? (cEdit) c : null;
    }

    /** In a browse with a current row its cell, else the form's control; null where there is neither. */
    public String getText(String name) {
        if (browse != null && browse.colID(name) >= 0 && browse.rowCurrent() >= 0) return browse.getNamedColText(name);
        return getFormText(name);
    }

    /** The control or cell the event is about. */
    public String getText() { return getText(field); }

    public String getFormText(String name) { return form == null ? null : form.getText(name); }

    public String getDataText(String name) { return getText(name); }

    public double getDouble() { return cApplet.string2double(getText()); }

    public double getDouble(String name) { return cApplet.string2double(getText(name)); }

    public int getInt(String name) { return cApplet.string2int(getText(name)); }

    public double getFormDouble(String name) { return cApplet.string2double(getFormText(name)); }

    public int getFormInt(String name) { return cApplet.string2int(getFormText(name)); }

    public fastx.ctDateTime getDateTime(String name) { return new fastx.ctDateTime(getText(name)); }

    public boolean nullField(String name) { return nullStr(getText(name)); }

    /** In a browse the cell of the current row, else the form's control. */
    public void setText(String name, String value) {
        if (browse != null) browse.setColText(browse.rowCurrent(), browse.colID(name), value);
        else setFormText(name, value);
    }

    public void setFormText(String name, String value) {
        cControl c = getControl(name);
        if (c != null) c.setText(defStr(value));
    }

    public void setDataText(String name, String value) { setText(name, value); }

    public void setInt(String name, int value) { setText(name, Integer.toString(value)); }

    /** A number with the decimals of its column or edit (as few as it needs where none are set). */
    public void setDouble(String name, double value) { setText(name, number(value, decimals(name))); }

    public void setFormDouble(String name, double value) {
        cControl c = getControl(name);
        setFormText(name, number(value, c instanceof cEdit ? ((cEdit) c).decimals : 0));
    }

    int decimals(String name) {
        if (browse != null && browse.colID(name) >= 0) return browse.cols[browse.colID(name)].dec;
        cControl c = getControl(name);
        return c instanceof cEdit ? ((cEdit) c).decimals : 0;
    }

    static String number(double v, int dec) {
        if (Double.isNaN(v) || Double.isInfinite(v)) return Double.toString(v);
        if (dec > 0) return cApplet.formatDouble(v, dec);
        return new java.math.BigDecimal(v).setScale(6, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    public void enable(String name) { setEnabledList(true, name); }

    public void disable(String name) { setEnabledList(false, name); }

    public void enableAll() { form.enableAll(true); }

    public void disableAll() { form.enableAll(false); }

    /** Enables or disables the controls of a comma list. */
    public void setEnabledList(boolean b, String list) {
        for (String n : cApplet.strTokenize(list, ",")) {
            cControl c = getControl(n.trim());
            if (c != null) c.setEnabled(b);
        }
    }

    /** Makes the controls of a comma list bold. */
    public void ctlBold(String name) {
        for (String n : cApplet.strTokenize(name, ",")) {
            cControl c = getControl(n);
            if (c != null) c.self().setFont(c.self().getFont().deriveFont(Font.BOLD));
        }
    }

    public void ctlFrame(String name, Color c) {
        cControl k = getControl(name);
        if (k != null && k.self() instanceof JComponent) ((JComponent) k.self()).setBorder(BorderFactory.createLineBorder(c));
    }

    /** The control's value as a server request parameter. */
    /** The parameter of the form's control of that name (not of a cell of the browse the user is in). */
    public String ctlPar(String name) {
        String v = getFormText(name);
        return par(name, v != null ? v : getText(name));
    }

    /** The first column of each row of the query; null when there is none. */
    public String[] sqlToList(String select) {
        fastx.FastXSql q = cApplet.sql();
        q.SqlImmeRows(select, 1, -1);
        List<String> l = new ArrayList<>();
        for (; q.result(); q.fetchNext()) l.add(q.SqlImmeNext());
        return l.isEmpty() ? null : l.toArray(new String[0]);
    }

    /** Puts a component on the panel below the form's toolbar. */
    public void toolbarAdd(int x, int y, int w, int h, Component c) { form.toolbarAdd(x, y, w, h, c); }

    public void wro(String s) { cApplet.wro(s); }

    public void hp(String s) { cApplet.hp(s); }
}
