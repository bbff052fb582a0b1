/* Stand-in for the framework's choice control: a combo box of values (or of texts standing for
   values, "value=text"); a value the user picks makes the form validate it. */
package freelance;

public class cChoice extends javax.swing.JComboBox<String> implements cControl {
    boolean checkModify = true, quiet;
    /** The values of items added as "value=text": the text is shown, the value is the control's. */
    final java.util.Map<String, String> values = new java.util.HashMap<>();

    public cChoice() {
        addActionListener(e -> {
            cForm f = cUniEval.getForm(this);
            if (!quiet && (hasFocus() || isPopupVisible()) && f != null && f.controls.containsValue(this))
                f.controlValidate(this);
        });
    }

    public String getText() {
        Object o = getSelectedItem();
        return o == null ? "" : values.getOrDefault(o.toString(), o.toString());
    }

    public void addItem(String s) {
        int i = s == null ? -1 : s.indexOf('=');
        if (i > 0) values.put(s.substring(i + 1), s.substring(0, i));
        super.addItem(i > 0 ? s.substring(i + 1) : s);
    }

    /** Selects the value, adding it to the list where it is missing. */
    public void setText(String s) {
        quiet = true;
        try {
            if (cApplet.nullStr(s)) setSelectedIndex(-1);
            else {
                for (java.util.Map.Entry<String, String> e : values.entrySet())
                    if (e.getValue().equals(s)) s = e.getKey();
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
