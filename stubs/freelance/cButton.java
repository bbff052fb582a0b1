/* Stand-in for the framework's button: a button of a view (PB_…) makes its form call the
   evaluator's onValidate with the button's name, as does a named one the code puts on a page or in
   the toolbar. */
package freelance;

public class cButton extends javax.swing.JButton implements cControl {
    /** A named button the code puts on a form's page or toolbar makes the form validate it too. */
    public cButton() {
        addActionListener(e -> {
            cForm f = cUniEval.getForm(this);
            if (getName() != null && f != null && !f.controls.containsValue(this)) f.controlValidate(this);
        });
    }

    public cButton(cForm form, int x, int y, int w, int h) {
        this();
        form.toolbarAdd(x, y, w, h, this);
    }

    public java.awt.Component self() { return this; }
}
