package swinglance;

public class Form {
    public static java.awt.Component getComponent(java.awt.Container c, String name) { return null; }
}
