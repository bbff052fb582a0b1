package swinglance;

public class FocusHandler {
    public static void doSetFocus(java.awt.Component c) { }
    public static java.awt.Component getFocusOwner() { return null; }
}
