/* Stand-in for the framework's browse controller: told of the browse's mouse clicks and row moves in place of the browse's own handling. */
package freelance;

public interface iBrowseController {
    public abstract void iSetObject(freelance.cBrowse b);
    public abstract boolean iOnMouseClicked(java.awt.event.MouseEvent e);
    public abstract boolean iOnMouseDblClicked(java.awt.event.MouseEvent e);
    public abstract boolean iOnScrollTo(int row, int col);
}
