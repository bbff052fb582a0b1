/* Stand-in for the framework's Base64 codec, handing on to java.util.Base64. */
package freelance.plus.transfers;

public class Base64 {
    public static byte[] encode(byte[] data) { return java.util.Base64.getEncoder().encode(data); }

    public static byte[] decode(String s) { return java.util.Base64.getMimeDecoder().decode(s); }
}
