/* Stand-in for the framework's tree control: shows a resource tree (each node's text is
   "label,menu id,icon,variant"); choosing a node sends its menu id and variant to its form. */
package freelance;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class cTreeCtl extends javax.swing.JTree {
    public cTreeCtl() {
        super(new DefaultTreeModel(new DefaultMutableTreeNode("")));
        setRootVisible(false);
        setShowsRootHandles(true);
        addTreeSelectionListener(e -> {
            Object o = ((DefaultMutableTreeNode) e.getPath().getLastPathComponent()).getUserObject();
            if (o instanceof Node) ((Node) o).choose(this);
        });
    }

    /** A node of the tree with the resource it shows. */
    static class Node {
        final fastx.Resource res;
        final String[] data;

        Node(fastx.Resource r) {
            res = r;
            data = cApplet.strTokenize(r.sData == null ? r.sName : r.sData, ",");
        }

        void choose(cTreeCtl t) {
            cForm f = t.getForm();
            if (data.length > 1 && !cApplet.nullStr(data[1].trim()) && f != null)
                f.onMenu(new cMenu(cApplet.string2int(data[1].trim()), data.length > 3 ? data[3].trim() : null));
        }

        public String toString() { return data[0]; }
    }

    public cForm getForm() { return cUniEval.getForm(this); }

    public void expandRoot() { expandRow(0); }

    /** Shows the children of res in tree; nodes marked btreeUnpack are expanded. */
    public void setResource(cTreeCtl tree, fastx.Resource res) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("");
        java.util.List<TreePath> open = new java.util.ArrayList<>();
        add(root, res, open);
        tree.setModel(new DefaultTreeModel(root));
        for (TreePath p : open) tree.expandPath(p);
    }

    void add(DefaultMutableTreeNode parent, fastx.Resource res, java.util.List<TreePath> open) {
        for (fastx.Resource r = res.child; r != null; r = r.next) {
            DefaultMutableTreeNode n = new DefaultMutableTreeNode(new Node(r));
            parent.add(n);
            add(n, r, open);
            if (r.btreeUnpack) open.add(new TreePath(n.getPath()));
        }
    }
}
