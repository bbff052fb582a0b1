/* Stand-in for the framework's workflow manager. The workflow server that runs the instances is
   not here: the manager keeps the type handlers, its button offers the focused record to the
   handlers, and a new instance is only reported. A WRL is "TYPE:ID"; a link to a document
   ("Dok:ID") is shown by its handler. */
package wfm;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JToolBar;

public class WFManager {
    public static String WRL_PROP_DEL2 = "~";
    static WFManager manager = new WFManager();
    Map<String, TypeHandler> handlers = new LinkedHashMap<>();

    static boolean loaded;

    /** The manager; on first use it creates the type handlers that the program's texts name (WFM|handlers). */
    public static WFManager getDefault() {
        if (!loaded && freelance.cApplet.resources != null) {
            loaded = true;
            for (String c : freelance.cApplet.strTokenize(freelance.cApplet.resources.get("WFM|handlers"), ","))
                freelance.cUniEval.newObject(c.trim());
        }
        return manager;
    }

    public static void WFM_addToolButton(JToolBar tb) {
        JButton b = new JButton("Workflow");
        b.addActionListener(e -> {
            for (TypeHandler h : new java.util.LinkedHashSet<>(manager.handlers.values())) {
                String name = h.createMenuName();
                if (name != null && freelance.cApplet.yesNoText(name + "?")) {
                    h.createInstance(0);
                    return;
                }
            }
        });
        tb.add(b);
    }

    public void registerTypeHandler(String type, TypeHandler h) { handlers.put(type, h); }

    /** Shows the subject of the WRL by the handler of its type, or by the one of that name. */
    public void displaySubject(String WRL) {
        TypeHandler h = handlers.get(getWRLType(WRL));
        for (TypeHandler t : handlers.values())
            if (h == null && getWRLType(WRL).equals(t.name)) h = t;
        if (h != null) h.displaySubject(WRL);
    }

    public String getWRLId(String WRL) { return WRL.substring(WRL.indexOf(':') + 1); }

    public String getWRLType(String WRL) { return WRL.substring(0, Math.max(0, WRL.indexOf(':'))); }

    public void WFM_instance(String type, String WRL) {
        freelance.cApplet.okBox("Workflow: nová instance " + type + " " + WRL, "Workflow");
    }

    public static class TypeHandler {
        protected WFManager MANAGER;
        String name;

        public TypeHandler() {}

        public TypeHandler(WFManager manager, String name) {
            MANAGER = manager;
            this.name = name;
        }

        public void displaySubject(String WRL) { }

        public String createMenuName() { return null; }

        public void createInstance(int mode) { }

        public void addToolButton(JToolBar tb) { }
    }
}
