/* Stand-in for the framework's choice control: a combo box of values; a value the user picks makes
   the form validate it. With data values (the view's) the n-th value stands for the n-th item. */
package freelance;

public class cChoice extends javax.swing.JComboBox<String> implements cControl {
    boolean checkModify = true, quiet;
    String[] data;

    public cChoice() {
        addActionListener(e -> {
            cForm f = cUniEval.getForm(this);
            if (!quiet && (hasFocus() || isPopupVisible()) && f != null && f.controls.containsValue(this))
                f.controlValidate(this);
        });
    }

    public String getText() {
        Object o = getSelectedItem();
        if (data != null && getSelectedIndex() >= 0 && getSelectedIndex() < data.length) return data[getSelectedIndex()];
        return o == null ? "" : o.toString();
    }

    /** Selects the value, adding it to the list where it is missing. */
    public void setText(String s) {
        quiet = true;
        try {
            int d = data == null ? -1 : java.util.Arrays.asList(data).indexOf(s);
            if (d >= 0 && d < getItemCount() && ((javax.swing.DefaultComboBoxModel<String>) getModel()).getIndexOf(s) < 0) setSelectedIndex(d);
            else if (cApplet.nullStr(s)) setSelectedIndex(-1);
            else {
                if (((javax.swing.DefaultComboBoxModel<String>) getModel()).getIndexOf(s) < 0) addItem(s);
                setSelectedItem(s);
            }
        }
        finally {
            quiet = false;
        }
    }

    public void clear() {
        quiet = true;
        removeAllItems();
        quiet = false;
    }

    /** Its changes do not count as unsaved changes of the form. */
    public void ignoreModify() { checkModify = false; }

    public java.awt.Component self() { return this; }
}
