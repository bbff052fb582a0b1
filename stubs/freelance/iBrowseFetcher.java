/* Stand-in for the framework's browse fetcher: called for each row the browse loads. */
package freelance;

public interface iBrowseFetcher {
    public abstract void iOnFetch(int row);
}
