/* Stand-in for the framework's label control: a text of a form or of its toolbar. */
package freelance;

import java.awt.Component;
import java.awt.Font;

public class cLabel extends javax.swing.JLabel implements cControl {
    public cLabel() {}

    public cLabel(cForm form, int x, int y, int w, int h, String text) {
        super(text);
        form.toolbarAdd(x, y, w, h, this);
    }

    public Component self() { return this; }

    public static void bold(cControl c, boolean b) {
        if (c != null) bold(c.self(), b);
    }

    public static void bold(Component c, boolean b) {
        if (c != null) c.setFont(c.getFont().deriveFont(b ? Font.BOLD : Font.PLAIN));
    }
}
