/* Stand-in for the framework's control type: what the evaluators call on a form control (edits,
   choices, check boxes, labels, buttons, rich texts and browses are all controls). */
package freelance;

public interface cControl {
    public abstract java.awt.Component self();
    public abstract String getText();
    public abstract void setText(String s);
    public abstract void setEnabled(boolean b);
    public abstract void setVisible(boolean b);
    public abstract java.awt.Point getLocation();
    public abstract java.awt.Container getParent();
}
