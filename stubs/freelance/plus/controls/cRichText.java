/* Stand-in for the framework's rich text control: an HTML editor pane; its text is the body of
   the HTML, its links work while it is read-only. An <object classid=… name=… value=…> of the HTML
   becomes that control, and a link unieval:method@arg,,arg calls the method of its form's evaluator
   (int:n is a number). The form does not track its changes as unsaved changes. */
package freelance.plus.controls;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ObjectView;

public class cRichText extends javax.swing.JPanel implements freelance.cControl {
    final Pane pane = new Pane();

    public cRichText() {
        super(new BorderLayout());
        pane.setEditorKit(new Kit());
        pane.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && String.valueOf(e.getDescription()).startsWith("unieval:"))
                unieval(e.getDescription().substring(8));
        });
        add(new JScrollPane(pane), BorderLayout.CENTER);
        // a link of shown (read-only) text is handled as a link of the program's HTML pane
        pane.addHyperlinkListener(e -> {
            if (!pane.isEditable() && !String.valueOf(e.getDescription()).startsWith("unieval:")) freelance.cApplet.instance().createAppHtmlPane().hyperlinkUpdate(e);
        });
    }

    public Pane getPane() { return pane; }

    /** The HTML of the pane, only what is inside its body; empty when it shows no text. */
    public String getSaveString() {
        String s = pane.getText();
        try {
            if (pane.getDocument().getText(0, pane.getDocument().getLength()).isBlank()) return "";
        }
        catch (javax.swing.text.BadLocationException e) {
        }
        int i = s.indexOf("<body>"), j = s.lastIndexOf("</body>");
        return (i >= 0 && j > i ? s.substring(i + 6, j) : s).trim();
    }

    public void clear() { pane.clear(); }

    public String getInnerSaveString() { return getInnerSaveString(true); }

    /** The controls inside the HTML as &NAME=value (web encoded); null when there are none. */
    public String getInnerSaveString(boolean b) {
        StringBuilder sb = new StringBuilder();
        inner(pane, sb);
        return sb.length() == 0 ? null : sb.toString();
    }

    static void inner(Container c, StringBuilder sb) {
        for (Component k : c.getComponents()) {
            if (k instanceof freelance.cControl && k.getName() != null)
                sb.append('&').append(k.getName()).append('=').append(freelance.cApplet.string2WEB(((freelance.cControl) k).getText()));
            else if (k instanceof Container) inner((Container) k, sb);
        }
    }

    /** Calls method@args of the evaluator of the form this lies in. */
    void unieval(String link) {
        freelance.cForm f = freelance.cUniEval.getForm(this);
        if (f == null || f.uniEval == null) return;
        int at = link.indexOf('@');
        String name = at < 0 ? link : link.substring(0, at);
        String[] a = at < 0 ? new String[0] : link.substring(at + 1).split(",,", -1);
        for (java.lang.reflect.Method m : f.uniEval.getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != a.length) continue;
            Object[] v = new Object[a.length];
            for (int i = 0; i < a.length; i++)
                v[i] = a[i].startsWith("int:") ? (Object) freelance.cApplet.string2int(a[i].substring(4)) : a[i];
            try {
                m.invoke(f.uniEval, v);
            }
            catch (ReflectiveOperationException e) {
                freelance.cApplet.errText(String.valueOf(e.getCause()));
            }
            return;
        }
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

    /** HTML whose objects are the controls their classid names, with their name and value. */
    static class Kit extends HTMLEditorKit {
        public ViewFactory getViewFactory() {
            ViewFactory f = super.getViewFactory();
            return e -> e.getAttributes().getAttribute(javax.swing.text.StyleConstants.NameAttribute) == HTML.Tag.OBJECT ? new Obj(e) : f.create(e);
        }
    }

    static class Obj extends ObjectView {
        Obj(Element e) { super(e); }

        protected Component createComponent() {
            Object o = freelance.cUniEval.newObject(String.valueOf(getElement().getAttributes().getAttribute(HTML.Attribute.CLASSID)));
            if (!(o instanceof freelance.cControl)) return super.createComponent();
            freelance.cControl c = (freelance.cControl) o;
            c.self().setName((String) getElement().getAttributes().getAttribute(HTML.Attribute.NAME));
            Object v = getElement().getAttributes().getAttribute(HTML.Attribute.VALUE);
            c.setText(v == null ? "" : v.toString());
            if (c instanceof javax.swing.JTextField) ((javax.swing.JTextField) c).setColumns(14);
            return c.self();
        }
    }
}
