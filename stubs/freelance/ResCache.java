package freelance;

public class ResCache {
    public static byte[] stream2Bytes(java.io.InputStream in) { return null; }
}
