/* Stand-in for the server client's helpers: number texts as the SQL answers give them, and the message box (shown by the framework's cApplet). */
package fastx;

import java.math.BigDecimal;

public class Utils {
    /** Plain text of d without trailing zeros: 2.0 gives "2", 2.50 gives "2.5". */
    public static String double2string(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) return "0";
        if (d == 0) return "0";
        return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
    }

    public static String int2string(int i) { return Integer.toString(i); }

    /** The number at the start of s ("12", "12.7" gives 12); 0 when there is none. */
    public static int string2int(String s) {
        return (int) string2double(s);
    }

    static double string2double(String s) {
        if (s == null) return 0;
        s = s.trim().replace(',', '.');
        if (s.isEmpty()) return 0;
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void okBox(String text, String title) {
        freelance.cApplet.okBox(text, title);
    }
}
