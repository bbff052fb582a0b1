/* Stand-in for the framework's rich text toolbar: bold, italic and underline for the pane. */
package swinglance.doc;

import javax.swing.text.StyledEditorKit;

public class DocToolBar extends javax.swing.JToolBar {
    public DocToolBar(javax.swing.text.JTextComponent pane, int mode, String tag) {
        setFloatable(false);
        add(new StyledEditorKit.BoldAction()).setText("B");
        add(new StyledEditorKit.ItalicAction()).setText("I");
        add(new StyledEditorKit.UnderlineAction()).setText("U");
    }
}
