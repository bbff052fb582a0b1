/* Stand-in for the framework's edit control: a text field that its form validates through the
   evaluator when the user leaves it changed. F2 offers its choice list, or opens the browse of its
   relation (view: TABLE.COLUMN) to paste a value; evalRelation checks the value is in that table. */
package freelance;

import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.AbstractAction;

public class cEdit extends javax.swing.JTextField implements cControl {
    public boolean checkModify = true;
    public int decimals;
    public iEditNotification editNotification;
    public String relatedCond;
    public String selectAppendDelimiter;
    public String selectFrom;
    String relTable, relCol = "KOD", relParams;
    String[] options;
    String entered;
    boolean forced, notNull;
    char type;

    public cEdit() {
        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) { entered = getText(); }

            public void focusLost(FocusEvent e) {
                if (!e.isTemporary()) edited();
            }
        });
        addActionListener(e -> edited());
        cApplet.bindKey(this, "F2", "pick");
        getActionMap().put("pick", new AbstractAction() {
            public void actionPerformed(ActionEvent e) { pick(); }
        });
    }

    public cEdit(cForm form, int x, int y, int w, int h) {
        this();
        form.toolbarAdd(x, y, w, h, this);
    }

    /** The user has left the field or pressed Enter: a changed value is looked up in its relation (a refused one is put back), then validated; false when refused. */
    boolean edited() {
        if (entered == null || entered.equals(getText())) return true;
        String was = entered;
        entered = getText();
        if (!evalRelation()) {
            setText(entered = was);
            return false;
        }
        cForm f = cUniEval.getForm(this);
        if (f != null && f.controls.containsValue(this)) return f.controlValidate(this);
        else if (editNotification != null) editNotification.iEdited(this);
        return true;
    }

    /** F2: a value from the choice list, or a paste from the relation's browse. */
    void pick() {
        cForm f = cUniEval.getForm(this);
        if (options != null) {
            String v = cApplet.dialogs.choose(getName(), options);
            if (v == null) return;
            int i = v.indexOf(" - ");
            if (i > 0) v = v.substring(0, i);
            if (selectAppendDelimiter != null && !cApplet.nullStr(getText())) v = getText() + selectAppendDelimiter + v;
            setText(v);
            if (f != null && f.controls.containsValue(this)) f.controlValidate(this);
        }
        else if (relTable != null && f != null) {
            cForm.nextPasteTarget = this;
            cForm.nextPasteForm = f;
            cApplet.instance().wtx(relTable);
        }
    }

    public java.awt.Component self() { return this; }

    public void doSetFocus() { requestFocusInWindow(); }

    /** True when the value is empty, there is no relation, or the relation's table holds it. */
    public boolean evalRelation() {
        String v = getText();
        if (relTable == null || cApplet.nullStr(v) || cApplet.fastX() == null) return true;
        try {
            if (holds(relTable, relCol, relatedCond, v)) return true;
            cApplet.errText("Hodnota " + v + " není v číselníku " + relTable + ".");
        }
        catch (Exception e) {
            cApplet.errText(e.getMessage());
        }
        return false;
    }

    /** Whether the column of the table holds the value (in the rows of the condition, when one is given). */
    static boolean holds(String table, String col, String cond, String v) throws SQLException {
        String sql = "SELECT COUNT(*) FROM " + table + " WHERE " + col + "=?" + (cApplet.nullStr(cond) ? "" : " AND (" + cUniEval.translate(cond) + ")");
        try (PreparedStatement ps = cForm.db().prepareStatement(sql)) {
            ps.setString(1, v);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() && rs.getInt(1) > 0;
            }
        }
    }

    /** Marks the edit changed, as if the user had typed. */
    public void modify() { forced = true; }

    /** A form with an empty not-null edit is not saved. */
    public void setNotNull(boolean b) { notNull = b; }

    public void setRelated(String table, String cond, int i, String table2, String cond2, String s) {
        relTable = table;
        relatedCond = cond;
    }

    /** The code list (its browse and table) the edit relates to: F2 opens it to paste a code. */
    public void setRelationParams(String s) { relParams = relTable = s; }

    /** The choice list for F2: items "value - text" joined by ~; options, when given, are the values. */
    public void setSelectOptions(String select, String options) {
        this.options = cApplet.nullStr(select) ? null : cApplet.strTokenize(select, "~");
        if (this.options != null && !cApplet.nullStr(options)) {
            String[] v = cApplet.strTokenize(options, "~");
            for (int i = 0; i < v.length && i < this.options.length; i++)
                if (!v[i].equals(this.options[i])) this.options[i] = v[i] + " - " + this.options[i];
        }
    }

    public void setType(char c) { type = c; }
}
