/*
 * Starts JUNO through TestApp with the default login, a wrong password or no login, then issues
 * main-menu command strings through TestApp.command. Results are read from the connection state,
 * cApplet.USER, the URLs collected in TestApp.opened and the texts collected in TestApp.messages;
 * each test disposes its app at the end.
 */
package juno;

import static org.junit.jupiter.api.Assertions.*;

import freelance.cApplet;
import freelance.cForm;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/** The start of the program, its login and the commands of its main menu. */
class ProgramTest {
    @Test
    void startAndLoginConnects() throws Exception {
        // Without arguments TestApp.start logs in as the user juno, as the assertion on
        // cApplet.USER checks.
        JUNO app = TestApp.start();
        assertTrue(app.connected());
        assertTrue(app.isVisible());
        assertEquals("juno", cApplet.USER);
        TestApp.command(app, "fsearch");
        assertEquals(1, TestApp.opened.size());
        assertTrue(TestApp.opened.get(0).contains("Task=wcr.search&CID="), TestApp.opened.get(0));
        TestApp.command(app, "connect");
        assertTrue(app.connected());
        // Reconnecting must leave one session of juno in cidlist: the occurrences of "User:juno"
        // are counted as pieces minus one, and the limit -1 keeps a trailing empty piece, so "x
        // User:juno" gives ["x ", ""] and a count of 1.
        assertEquals(1, app.getSharedRequester().fastx("cidlist", "").split("User:juno", -1).length - 1);
        app.dispose();
    }

    @Test
    void loginWithWrongPasswordStaysDisconnected() throws Exception {
        JUNO app = TestApp.start(new String[] { "juno", "wrong" });
        assertFalse(app.connected());
        assertEquals(1, TestApp.messages.size());
        app.dispose();
    }

    @Test
    void searchBeforeLoginAsksToLogIn() throws Exception {
        // With null credentials no login is attempted, so fsearch only produces the message and
        // opens nothing.
        JUNO app = TestApp.start(null);
        TestApp.command(app, "fsearch");
        assertEquals(List.of("Nejprve se přihlašte k databázi."), TestApp.messages);
        assertTrue(TestApp.opened.isEmpty());
        app.dispose();
    }

    @Test
    void lookAndFeelAndHelpCommands() throws Exception {
        JUNO app = TestApp.start();
        TestApp.command(app, "laf-javax.swing.plaf.nimbus.NimbusLookAndFeel");
        assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
        TestApp.command(app, "laf-javax.swing.plaf.metal.MetalLookAndFeel");
        TestApp.command(app, "helpindex.htm");
        // F1 on an issued invoice opens its page in the same place
        cForm f = TestApp.command(app, "dok:VF");
        // The F1 key binding is dispatched as if the key were pressed on the form, on the event
        // thread.
        TestApp.edt(() -> SwingUtilities.processKeyBindings(new KeyEvent(f, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED)));
        // The help index from the earlier command comes first, then the invoice page, both under
        // the server path.
        assertEquals(List.of(app.fastX().serverPath() + "juno/doc/index.htm", app.fastX().serverPath() + "ffs/juno/doc/juno_dok_vf.htm"), TestApp.opened);
        app.dispose();
    }
}
