/* Stand-in for the framework's browse deleter: asked before a browse row is deleted; false keeps the row. */
package freelance;

public interface iBrowseDeleter {
    public abstract boolean iOnDeleteRow(freelance.cBrowse b, int row);
}
