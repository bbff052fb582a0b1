package freelance;

public class CardView {
    public static void addToolButton(freelance.cApplet.ToolBar tb) { }
    public static interface Client {
        public abstract String cardViewID();
    }
}
