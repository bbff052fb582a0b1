/* Stand-in for the framework's main window base class: the one frame of the program, its
   internal frames and its images. cApplet is this frame. */
package swinglance;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;

public class MainFrame extends JFrame {
    static MainFrame frame;

    public MainFrame() {
        frame = this;
    }

    public static MainFrame frame() { return frame; }

    /** The image at a class path resource. */
    public static ImageIcon icon(String path) {
        return new ImageIcon(MainFrame.class.getResource(path));
    }

    public static void center(java.awt.Component c) {
        if (c instanceof java.awt.Window) ((java.awt.Window) c).setLocationRelativeTo(frame);
    }

    /** Shows an internal frame on the desktop of the main window. */
    public void addForm(JInternalFrame f) {
    }

    /** A text of the program's resources, null where there is none. */
    public String resString(String key) {
        return null;
    }
}
