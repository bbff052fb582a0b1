/* Stand-in for the framework's browse visualiser: gives the cell colours and draws the row header. */
package freelance;

public interface iBrowseVisualiser {
    public abstract void iSetObject(freelance.cBrowse b);
    public abstract void iDrawRowHeader(java.awt.Graphics g, int row, int y);
    public abstract java.awt.Color iGetBkColor(boolean selected, int col, int row);
}
