package fastx;

public class FastX {
    public String APP;
    public String readData;
    public boolean silent;
    public static java.net.URL getURL(String s) { return null; }
    public static String param(String name, String value) { return null; }
    public static String param(String name, double value) { return null; }
    public static String string2WEB(String s) { return null; }
    public String CID() { return null; }
    public fastx.FastX.XRESULT DX(String app, String params) { return null; }
    public fastx.FastX.XRESULT DX(String app, String exchange, String params) { return null; }
    public String fastx(String cmd, String params) { return null; }
    public void fastxNoCompressed(String cmd, String params) { }
    public String fastxPath() { return null; }
    public fastx.Resource loadResourceCmd(String cmd) { return null; }
    public void lock(java.io.File f) { }
    public boolean ok() { return false; }
    public fastx.FastX.Msg[] receiveMsgList(Object owner) { return null; }
    public String serverPath() { return null; }
    public void unlock() { }
    public static class Msg {
        public String TIME;
        public String FROM;
        public String TO;
        public String SUBJECT;
        public String BODY;
        public boolean isRead;
        public Msg(String from, String to, String subject, String body) {}
        public String serverForm() { return null; }
    }
    public static class XFCALL {
        public fastx.FastX.XFCALL STRING(String s) { return null; }
        public fastx.FastX.XFCALL DOUBLE(double d) { return null; }
        public void CALL(String function) { }
        public boolean ok() { return false; }
        public int RETINT() { return 0; }
        public String RETSTRING() { return null; }
        public String ARGSTRING(int i) { return null; }
        public double ARGDOUBLE(int i) { return 0; }
    }
    public static class XRESULT {
        public String data;
    }
}
