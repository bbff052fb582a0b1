/* Stand-in for the framework's menu command handed to onMenu: the menu id of the view's menu or
   toolbar entry and its variant. */
package freelance;

public class cMenu {
    public int menuId;
    String variant;

    public cMenu(int menuId, String variant) {
        this.menuId = menuId;
        this.variant = variant;
    }

    public String getVariant() { return variant; }
}
