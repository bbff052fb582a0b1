package freelance;

public interface iEditNotification {
    public abstract void iEdited(freelance.cControl control);
}
