package freelance;

public interface iBrowseController {
    public abstract void iSetObject(freelance.cBrowse b);
    public abstract boolean iOnMouseClicked(java.awt.event.MouseEvent e);
    public abstract boolean iOnMouseDblClicked(java.awt.event.MouseEvent e);
    public abstract boolean iOnScrollTo(int row, int col);
}
