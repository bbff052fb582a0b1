package freelance;

public class HtmlPane extends javax.swing.JEditorPane {
    public HtmlPane() {}
    public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent e) { }
    public String getLink(javax.swing.event.HyperlinkEvent e) { return null; }
    public String strPart(String s, String delim, boolean first) { return null; }
}
