/* Stand-in for the framework's browse loader: adds its where clause and order to each load of the browse. */
package freelance;

public interface iBrowseLoader {
    public abstract String iGetWhere(freelance.cBrowse b);
    public abstract String iGetOrderBy(freelance.cBrowse b);
}
