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

    /** The whole part of the number s ("12", "12.7" give 12); 0 when it is no number. */
    public static int string2int(String s) {
        return freelance.cApplet.string2int(s);
    }

    public static void okBox(String text, String title) {
        freelance.cApplet.okBox(text, title);
    }
}
