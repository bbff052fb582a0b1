package freelance;

public class cTreeCtl extends javax.swing.JTree {
    public freelance.cForm getForm() { return null; }
    public void expandRoot() { }
    public void setResource(freelance.cTreeCtl tree, fastx.Resource res) { }
}
