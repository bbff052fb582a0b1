package freelance;

public class cMenu {
    public int menuId;
    public String getVariant() { return null; }
}
