/* Stand-in for the framework's rich text control: an HTML editor pane; its text is the body of
   the HTML, its links work while it is read-only. The form does not track its changes as unsaved
   changes. */
package freelance.plus.controls;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public class cRichText extends javax.swing.JPanel implements freelance.cControl {
    final Pane pane = new Pane();

    public cRichText() {
        super(new BorderLayout());
        pane.setContentType("text/html");
        add(new JScrollPane(pane), BorderLayout.CENTER);
        // a link of shown (read-only) text is handled as a link of the program's HTML pane
        pane.addHyperlinkListener(e -> {
            if (!pane.isEditable()) freelance.cApplet.instance().createAppHtmlPane().hyperlinkUpdate(e);
        });
    }

    public Pane getPane() { return pane; }

    public String getSaveString() { return getInnerSaveString(); }

    public void clear() { pane.clear(); }

    public String getInnerSaveString() { return getInnerSaveString(true); }

    /** The HTML of the pane, with b only what is inside its body. */
    public String getInnerSaveString(boolean b) {
        String s = pane.getText();
        if (!b) return s;
        try {
            if (pane.getDocument().getText(0, pane.getDocument().getLength()).isBlank()) return "";
        }
        catch (javax.swing.text.BadLocationException e) {
        }
        int i = s.indexOf("<body>"), j = s.lastIndexOf("</body>");
        return (i >= 0 && j > i ? s.substring(i + 6, j) : s).trim();
    }

    public void ignoreModify() {
    }

    public void setEditable(boolean b) { pane.setEditable(b); }

    public void setText(String s) { pane.setText(s == null ? "" : s); }

    public String getText() { return getSaveString(); }

    public Component self() { return this; }

    public static class Pane extends JEditorPane {
        public void clear() { setText(""); }
    }
}
