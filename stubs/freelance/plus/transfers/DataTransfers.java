package freelance.plus.transfers;

public class DataTransfers {
    public static String WCM_lastUploadedIDs;
    public static void WCM_addToolButton(freelance.cApplet.ToolBar tb) { }
    public static boolean WCM_available() { return false; }
    public static String getFastXURLParamValue(String url, String param) { return null; }
    public static String lineSeparator() { return null; }
    public static boolean stringToFile(String s, String name) { return false; }
    public static class cDropTarget {
    }
}
