/* Stand-in for the framework's web browser launcher: opens an address in the machine's browser
   where it has one. */
package swinglance;

import java.awt.Desktop;
import java.net.URI;
import java.util.function.Consumer;

public class BrowserLauncher {
    /** Opens the address; a test may put another opener here. */
    public static Consumer<String> browser = url -> {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
                Desktop.getDesktop().browse(new URI(url));
        }
        catch (Exception e) {
            System.err.println("Cannot open " + url + ": " + e);
        }
    };

    public static void openURL(String url) {
        browser.accept(url);
    }
}
