/* Stand-in for the framework's serial port reader: reads the bytes of the file or pipe named as
   the port on a thread of its own and hands them to the listener as they come. */
package comIO;

import java.io.FileInputStream;
import java.io.InputStream;

public class ComIO {
    public static void startListen(String port, Listener l) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[256];
            try (InputStream in = new FileInputStream(port)) {
                for (int n; (n = in.read(buf)) >= 0; )
                    if (n > 0) l.comInput(buf.clone(), n);
            }
            catch (Exception e) {
                System.err.println("Port " + port + ": " + e);
            }
        }, "ComIO " + port);
        t.setDaemon(true);
        t.start();
    }

    public static interface Listener {
        public void comInput(byte[] data, int len);
    }
}
