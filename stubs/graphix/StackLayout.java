package graphix;

public class StackLayout implements java.awt.LayoutManager {
    public void addLayoutComponent(String name, java.awt.Component comp) { }
    public void removeLayoutComponent(java.awt.Component comp) { }
    public java.awt.Dimension preferredLayoutSize(java.awt.Container parent) { return null; }
    public java.awt.Dimension minimumLayoutSize(java.awt.Container parent) { return null; }
    public void layoutContainer(java.awt.Container parent) { }
}
