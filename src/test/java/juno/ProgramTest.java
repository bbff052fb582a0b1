package juno;

import static org.junit.jupiter.api.Assertions.*;

import freelance.cApplet;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import swinglance.BrowserLauncher;

class ProgramTest {
    final List<String> messages = new ArrayList<>();
    final List<String> opened = new ArrayList<>();

    /** Starts JUNO as main does, answering the login with the given user and password. */
    JUNO start(String db, String user, String password) throws Exception {
        System.setProperty("juno.db", "jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1");
        BrowserLauncher.browser = opened::add;
        cApplet.dialogs = new cApplet.Dialogs() {
            public void message(String text, String title, int type) { messages.add(text); }

            public String[] input(String title, String[] labels, String[] values) {
                return user == null ? null : new String[] { user, password };
            }

            public File[] files(String ext, boolean save, boolean multi) { return null; }
        };
        JUNO[] app = new JUNO[1];
        SwingUtilities.invokeAndWait(() -> app[0] = new JUNO());
        SwingUtilities.invokeAndWait(() -> {});
        return app[0];
    }

    void command(JUNO app, String cmd) throws Exception {
        SwingUtilities.invokeAndWait(() -> app.actionPerformed(new ActionEvent(app, 0, cmd)));
    }

    @Test
    void startAndLoginConnects() throws Exception {
        JUNO app = start("start", "juno", "juno");
        assertTrue(app.connected());
        assertTrue(app.isVisible());
        assertEquals("juno", cApplet.USER);
        command(app, "fsearch");
        assertEquals(1, opened.size());
        assertTrue(opened.get(0).contains("Task=wcr.search&CID="), opened.get(0));
        app.dispose();
    }

    @Test
    void loginWithWrongPasswordStaysDisconnected() throws Exception {
        JUNO app = start("refused", "juno", "wrong");
        assertFalse(app.connected());
        assertEquals(1, messages.size());
        app.dispose();
    }

    @Test
    void searchBeforeLoginAsksToLogIn() throws Exception {
        JUNO app = start("nologin", null, null);
        command(app, "fsearch");
        assertEquals(List.of("Nejprve se přihlašte k databázi."), messages);
        assertTrue(opened.isEmpty());
        app.dispose();
    }
}
