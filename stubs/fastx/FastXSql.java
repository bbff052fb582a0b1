package fastx;

public class FastXSql {
    public void SqlImme(String sql, int cols) { }
    public String[] SqlImmeBatch(String sql) { return null; }
    public String SqlImmeNext() { return null; }
    public double SqlImmeNextDouble() { return 0; }
    public int SqlImmeNextInt() { return 0; }
    public void SqlImmeRows(String sql, int cols, int rows) { }
    public void SqlImmeSetBatchResult(String s) { }
    public String buildList(String sql, String delim) { return null; }
    public void fetchNext() { }
    public boolean ok() { return false; }
    public boolean result() { return false; }
}
