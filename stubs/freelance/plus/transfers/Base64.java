package freelance.plus.transfers;

public class Base64 {
    public static byte[] encode(byte[] data) { return null; }
    public static byte[] decode(String s) { return null; }
}
