/* Stand-in for the framework's browse editor: asked before a browse cell is edited; false refuses the edit. */
package freelance;

public interface iBrowseEditor {
    public abstract boolean iOnEditCell(freelance.cBrowse b, java.awt.Component editor);
}
