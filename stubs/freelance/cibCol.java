/* Stand-in for the framework's browse column: its name, label, SQL expression and relation from the view,
   whether it is shown and editable, its decimals, default and its choice lists. */
package freelance;

public class cibCol {
    public String name;
    public char visible = 'Y';
    public String defvalue;
    public int dec;
    /** The stored values of a choice list; values holds what is shown for each. */
    public String[] dataValues;
    String[] values;
    String label, expr, rel;
    boolean editable = true;
    char shown = 'Y';
}
