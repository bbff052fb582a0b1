package swinglance;

public class MainFrame extends javax.swing.JFrame {
    public static swinglance.MainFrame frame() { return null; }
    public static javax.swing.ImageIcon icon(String path) { return null; }
    public static void center(java.awt.Component c) { }
    public void addForm(javax.swing.JInternalFrame f) { }
    public String resString(String key) { return null; }
}
