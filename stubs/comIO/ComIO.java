package comIO;

public class ComIO {
    public static void startListen(String port, comIO.ComIO.Listener l) { }
    public static interface Listener {
        public abstract void comInput(byte[] data, int len);
    }
}
