/* Stand-in for the framework's card view (a view of a record's card kept by the server), which
   this program does not have: it adds no button. */
package freelance;

public class CardView {
    public static void addToolButton(cApplet.ToolBar tb) { }

    public static interface Client {
        public String cardViewID();
    }
}
