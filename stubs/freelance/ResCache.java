/* Stand-in for the framework's resource cache helper. */
package freelance;

public class ResCache {
    public static byte[] stream2Bytes(java.io.InputStream in) {
        try {
            return in.readAllBytes();
        }
        catch (java.io.IOException e) {
            return null;
        }
    }
}
