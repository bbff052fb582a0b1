package freelance;

public interface iBrowseFetcher {
    public abstract void iOnFetch(int row);
}
