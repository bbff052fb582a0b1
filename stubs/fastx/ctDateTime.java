/* Stand-in for the server client's date type: a date and time written d.M.yyyy [H:mm:ss], turned into H2 date literals for SQL. */
package fastx;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ctDateTime {
    private static final Pattern DMY = Pattern.compile(
        "(\\d{1,2})\\s*[.\\-/]\\s*(\\d{1,2})\\s*[.\\-/]\\s*(\\d{1,4})(?:[ T]+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?.*");
    private static final Pattern YMD = Pattern.compile(
        "(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[ T]+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?.*");

    private final GregorianCalendar cal = new GregorianCalendar();
    private boolean valid = true;

    /** The current date and time. */
    public ctDateTime() {}

    /** Parses s (d.M.yyyy, d-M-yyyy or yyyy-MM-dd, optional time); an unreadable text gives an empty date. */
    public ctDateTime(String s) { setString(s); }

    public void setString(String s) {
        valid = false;
        if (s == null) return;
        s = s.trim();
        int d, m, y, hh = 0, mi = 0, ss = 0;
        Matcher x = YMD.matcher(s);
        if (x.matches()) {
            y = Integer.parseInt(x.group(1)); m = Integer.parseInt(x.group(2)); d = Integer.parseInt(x.group(3));
        } else if ((x = DMY.matcher(s)).matches()) {
            d = Integer.parseInt(x.group(1)); m = Integer.parseInt(x.group(2)); y = Integer.parseInt(x.group(3));
            if (y < 100) y += 2000;
        } else return;
        if (x.group(4) != null) {
            hh = Integer.parseInt(x.group(4)); mi = Integer.parseInt(x.group(5));
            if (x.group(6) != null) ss = Integer.parseInt(x.group(6));
        }
        cal.clear();
        cal.setLenient(true);
        cal.set(y, m - 1, d, hh, mi, ss);
        cal.getTimeInMillis();
        valid = true;
    }

    public static ctDateTime now() { return new ctDateTime(); }

    public static ctDateTime today() {
        ctDateTime t = new ctDateTime();
        t.clearTime();
        return t;
    }

    public static String todayStr() { return today().getDateString(); }

    public static String nowStr() { return now().getDateTimeString(); }

    /** H2 literal of the date part, NULL for an empty date. */
    public static String date2SQL(ctDateTime d) {
        if (d == null || !d.valid) return "NULL";
        return String.format("DATE '%04d-%02d-%02d'", d.year(), d.month(), d.day());
    }

    public static String sDate2SQL(String s) { return date2SQL(new ctDateTime(s)); }

    /** Moves this date by days and returns it. */
    public ctDateTime addDays(int days) {
        cal.add(Calendar.DAY_OF_MONTH, days);
        return this;
    }

    public void clearTime() {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    public int day() { return valid ? cal.get(Calendar.DAY_OF_MONTH) : 0; }

    public int month() { return valid ? cal.get(Calendar.MONTH) + 1 : 0; }

    public int year() { return valid ? cal.get(Calendar.YEAR) : 0; }

    /** 1 = Sunday … 7 = Saturday. */
    public int weekDay() { return valid ? cal.get(Calendar.DAY_OF_WEEK) : 0; }

    /** Whole days from this date to d (positive when d is later); times are ignored; 0 where either is empty. */
    public int daysBefore(ctDateTime d) {
        if (!valid || !d.valid) return 0;
        return (int) (d.epochDay() - epochDay());
    }

    private long epochDay() {
        return java.time.LocalDate.of(year(), Math.max(month(), 1), Math.max(day(), 1)).toEpochDay();
    }

    public String getDateString() {
        return valid ? day() + "." + month() + "." + year() : "";
    }

    public String getDateTimeString() {
        if (!valid) return "";
        return getDateString() + " " + cal.get(Calendar.HOUR_OF_DAY) + ":"
            + String.format("%02d:%02d", cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
    }

    public String toString() { return getDateString(); }
}
