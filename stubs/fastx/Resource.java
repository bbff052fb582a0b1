package fastx;

public class Resource {
    public static boolean bCheckInheritance;
    public boolean btreeUnpack;
    public fastx.Resource child;
    public fastx.Resource next;
    public String sData;
    public String sName;
    public static fastx.Resource copyResourceTo(fastx.Resource target, fastx.Resource src, boolean b) { return null; }
    public static void load(fastx.Resource r, char[] data, int len, int pos) { }
    public static String replXifs(String s, fastx.Resource r) { return null; }
    public fastx.Resource findResource(String name) { return null; }
    public String get(String name) { return null; }
    public void set(String name, String value) { }
}
