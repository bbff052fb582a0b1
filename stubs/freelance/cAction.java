package freelance;

public class cAction {
    public boolean onAction(swinglance.Control control) { return false; }
}
