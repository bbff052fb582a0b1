/* Stand-in for the framework's edit notification: told when the user has changed an edit. */
package freelance;

public interface iEditNotification {
    public abstract void iEdited(freelance.cControl control);
}
