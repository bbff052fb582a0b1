/*
 * Shows a small dialog with read-only Status and Error fields and, on a background thread, waits
 * for one TCP connection on port 8777. From that connection it reads a class name and a data
 * string, and creates the class only if it implements Listener. It then runs performTask on the
 * Swing event thread through invokeAndWait and writes the returned string back to the client. The
 * result, data and failure fields carry values between the listening thread and the event thread.
 * Cancel closes the server socket, which ends a pending accept through the catch block.
 */
package juno;

import freelance.cApplet;
import freelance.cUniEval;

import graphix.StackLayout;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DataReader extends JDialog implements ActionListener, Runnable {

    /**
     * data is written by the listening thread before invokeAndWait; result is written by run on
     * the event thread and read back after invokeAndWait returns.
     */
    String result, data;
    ServerSocket SS;
    JButton CANCEL;
    cApplet.PropEdit STATUS, ERROR;
    String startURL;
    Listener listener;
    /**
     * Holds the exception from performTask, because Runnable.run cannot throw it; startListen
     * rethrows it after invokeAndWait.
     */
    Exception failure;

    /**
     * Guards cls so that dispose runs at most once, whether it is reached from a finished transfer
     * or from Cancel.
     */
    boolean vis = true;

    public interface Listener {
        public String performTask(String data) throws Exception;
    }

    public DataReader() {
        super(cApplet.instance(), "JUNO Data Importer");
        JPanel P = new JPanel();
        P.setLayout(new BorderLayout());
        JPanel Ph = new JPanel();
        Ph.add(CANCEL = new JButton("Storno"));
        CANCEL.addActionListener(this);
        P.add(Ph, BorderLayout.SOUTH);

        Font bf = cApplet.instance().getFont();
        Font bf1 = new Font(bf.getName(), Font.BOLD, bf.getSize());

        JPanel Ps = new JPanel();
        Ps.setLayout(new StackLayout());
        JLabel lb;
        Ps.add(lb = new JLabel("Status"));
        lb.setFont(bf1);
        Ps.add(STATUS = new cApplet.PropEdit(480));
        STATUS.setEditable(false);

        Ps.add(lb = new JLabel("Error"));
        lb.setFont(bf1);
        Ps.add(ERROR = new cApplet.PropEdit(480));
        ERROR.setEditable(false);

        P.add(Ps, BorderLayout.CENTER);

        this.setContentPane(P);
        this.setSize(490, 350);
        cApplet.center(this);

        // listen
        new Thread(new Runnable() {
            // Runs off the event thread because accept and the reads block until the client
            // connects and sends.
            public void run() {
                startListen();
            }
        }).start();

        setVisible(true);
    }

    public void setStatus(String s) {
        STATUS.setText(s);
    }

    public void setError(String s) {
        ERROR.setText(s);
    }

    /** data receiver */
    public void run() {
        try {
            result = listener.performTask(data);
        } catch (Exception e) {
            e.printStackTrace();
            failure = e;
        }
    }

    private void startListen() {
        Socket s = null;
        try {
            setStatus("Initializace");

            SS = new ServerSocket(8777);
            setStatus("Čekání na připojení mobilního klienta");

            // Only one client is accepted; the server socket is closed afterwards, or in the catch
            // block.
            s = SS.accept();
            DataInputStream din = new DataInputStream(s.getInputStream());

            // get executor: only a Listener class is created
            String className = din.readUTF();
            Class<?> k = null;
            try {
                // Passing false loads the class without running its static initializers, so the
                // Listener check below comes before any initialization; a missing class leaves k
                // null.
                k = Class.forName(className, false, DataReader.class.getClassLoader());
            }
            catch (ClassNotFoundException ex) {
            }
            listener = k != null && Listener.class.isAssignableFrom(k) ? (Listener)cUniEval.newObject(className) : null;
            if (listener == null) {
                throw new RuntimeException("neznámá třída "+className);
            }

            setStatus("Čtení dat");
            // readUTF expects a two-byte length prefix followed by modified UTF-8, so both the
            // class name and the data are limited to 65535 encoded bytes; writeUTF has the same
            // limit for the result.
            data = din.readUTF();

            setStatus("Zpracování dat");
            // Blocks until run has finished, so result or failure is already set when the next
            // line reads it.
            SwingUtilities.invokeAndWait(this);
            if (failure != null) throw failure;

            setStatus("Odesílání výsledku");
            DataOutputStream os = new DataOutputStream(s.getOutputStream());
            os.writeUTF(result);
            setStatus("Hotovo");

            din.close();
            os.close();
            s.close();
            SS.close();
            SS = null;
            // The dialog closes itself only on success; on failure it stays open to show the error
            // until Cancel is pressed.
            cls();
        }
        catch (Exception e) {
            setError(e.getMessage());
            if (s != null) {
                try {
                    s.close();
                }
                catch (IOException ex) {
                }
            }
            if (SS != null) {
                try {
                    SS.close();
                }
                catch (IOException ex) {
                }
            }
        }
    }

    void cls() {
        if (vis == true) {
            dispose();
            vis = false;

        }

    }

    // event dispatcher
    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == CANCEL) {
            // Closing the server socket makes a blocked accept throw. A socket that was already
            // accepted is not closed by this.
            if (SS != null) {
                try {
                    SS.close();
                }
                catch (IOException ex) {
                }
            }
            cls();
        }
    }

}
