/* Stand-in for the framework's focus helper. */
package swinglance;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

public class FocusHandler {
    public static void doSetFocus(Component c) {
        if (c != null) c.requestFocusInWindow();
    }

    public static Component getFocusOwner() {
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    }
}
