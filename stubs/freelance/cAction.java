/* Stand-in for the framework's row action: cBrowse.forEachSelected calls onAction for each
   selected row, with the browse at that row; false stops the walk. */
package freelance;

public class cAction {
    public boolean onAction(swinglance.Control control) { return true; }
}
