package crm;

public class cEU03PLUS {
    public static void open(String kod) { }
    public static void openByKalk(String kod) { }
}
