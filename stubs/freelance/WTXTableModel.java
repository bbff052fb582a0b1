package freelance;

public class WTXTableModel {
    public static boolean noExec;
    public String staticWhere;
    public int wcnt;
    public int[] wheres;
}
