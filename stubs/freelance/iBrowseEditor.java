package freelance;

public interface iBrowseEditor {
    public abstract boolean iOnEditCell(freelance.cBrowse b, java.awt.Component editor);
}
