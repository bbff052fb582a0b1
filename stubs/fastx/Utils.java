package fastx;

public class Utils {
    public static String double2string(double d) { return null; }
    public static String int2string(int i) { return null; }
    public static void okBox(String text, String title) { }
    public static int string2int(String s) { return 0; }
}
