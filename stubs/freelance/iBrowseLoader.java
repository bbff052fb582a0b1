package freelance;

public interface iBrowseLoader {
    public abstract String iGetWhere(freelance.cBrowse b);
    public abstract String iGetOrderBy(freelance.cBrowse b);
}
