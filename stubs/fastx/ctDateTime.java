package fastx;

public class ctDateTime {
    public ctDateTime() {}
    public ctDateTime(String s) {}
    public static String date2SQL(fastx.ctDateTime d) { return null; }
    public static fastx.ctDateTime now() { return null; }
    public static String nowStr() { return null; }
    public static String sDate2SQL(String s) { return null; }
    public static fastx.ctDateTime today() { return null; }
    public static String todayStr() { return null; }
    public fastx.ctDateTime addDays(int days) { return null; }
    public void clearTime() { }
    public int day() { return 0; }
    public int daysBefore(fastx.ctDateTime d) { return 0; }
    public String getDateString() { return null; }
    public String getDateTimeString() { return null; }
    public int month() { return 0; }
    public void setString(String s) { }
    public int weekDay() { return 0; }
    public int year() { return 0; }
}
