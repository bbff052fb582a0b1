/* Stand-in for the framework's button: a button of a view (PB_…) makes its form call the
   evaluator's onValidate with the button's name; code may also put buttons in the toolbar. */
package freelance;

public class cButton extends javax.swing.JButton implements cControl {
    public cButton() {}

    public cButton(cForm form, int x, int y, int w, int h) {
        form.toolbarAdd(x, y, w, h, this);
    }

    public java.awt.Component self() { return this; }
}
