/* Stand-in for the framework's check box control: its text is A when ticked and N when not;
   a tick of a view's check box makes the form validate it. */
package freelance;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;

public class cCheckBox extends javax.swing.JPanel implements cControl {
    final JCheckBox box = new JCheckBox();
    boolean checkModify = true, quiet;

    public cCheckBox() {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        add(box);
        box.addItemListener(e -> {
            cForm f = cUniEval.getForm(this);
            if (!quiet && f != null && f.controls.containsValue(this)) f.controlValidate(this);
        });
    }

    public JCheckBox getControl() { return box; }

    public boolean getState() { return box.isSelected(); }

    /** Its changes do not count as unsaved changes of the form. */
    public void ignoreModify() { checkModify = false; }

    public void setLabel(String s) { box.setText(s); }

    public java.awt.Component self() { return this; }

    public String getText() { return box.isSelected() ? "A" : "N"; }

    public void setText(String s) {
        quiet = true;
        box.setSelected("A".equals(s) || "Y".equals(s) || "1".equals(s));
        quiet = false;
    }

    public void setEnabled(boolean b) {
        super.setEnabled(b);
        box.setEnabled(b);
    }
}
