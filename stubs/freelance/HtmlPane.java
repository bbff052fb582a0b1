/* Stand-in for the framework's HTML pane: shows HTML and hands a clicked link that is not a web
   address to the applet as a dialog command (cApplet.stdDlgCmdHandle). */
package freelance;

import javax.swing.event.HyperlinkEvent;

public class HtmlPane extends javax.swing.JEditorPane {
    public HtmlPane() {
        setContentType("text/html");
        setEditable(false);
        addHyperlinkListener(this::hyperlinkUpdate);
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
        String link = getLink(e);
        if (link == null) return;
        if (link.matches("(?i)(https?|file):.*"))
            swinglance.BrowserLauncher.openURL(link);
        else if (link.indexOf(':') > 0)
            cApplet.instance().stdDlgCmdHandle(link);
    }

    /** The link's target as written in the page. */
    public String getLink(HyperlinkEvent e) {
        return e.getDescription() != null ? e.getDescription() : (e.getURL() == null ? null : e.getURL().toString());
    }

    /** The part of s after its first delimiter (first) or after its last; s where there is none. */
    public String strPart(String s, String delim, boolean first) {
        int ix = first ? s.indexOf(delim) : s.lastIndexOf(delim);
        return ix < 0 ? s : s.substring(ix + delim.length());
    }
}
