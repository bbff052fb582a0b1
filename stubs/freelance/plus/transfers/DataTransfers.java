/* Stand-in for the framework's data transfers. The document management server (WCM) that takes
   dropped files is not here: WCM_available() is false and it adds no button. */
package freelance.plus.transfers;

import java.nio.charset.StandardCharsets;

public class DataTransfers {
    public static String WCM_lastUploadedIDs;

    public static void WCM_addToolButton(freelance.cApplet.ToolBar tb) { }

    public static boolean WCM_available() { return false; }

    /** The value of param in a list of NAME=value pairs joined by & or BEL, decoded. */
    public static String getFastXURLParamValue(String url, String param) {
        for (String p : url.split("[&\u0007?]")) {
            if (p.startsWith(param + "="))
                return java.net.URLDecoder.decode(p.substring(param.length() + 1), StandardCharsets.UTF_8);
        }
        return "";
    }

    /** The line ends that file data may have, as StringTokenizer delimiters. */
    public static String lineSeparator() { return "\r\n"; }

    public static boolean stringToFile(String s, String name) {
        try {
            java.nio.file.Files.write(java.nio.file.Paths.get(name), s.getBytes());
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    public static class cDropTarget {
    }
}
