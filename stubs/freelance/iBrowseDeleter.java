package freelance;

public interface iBrowseDeleter {
    public abstract boolean iOnDeleteRow(freelance.cBrowse b, int row);
}
