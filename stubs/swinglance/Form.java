/* Stand-in for the framework's form helper: finds a named component inside a container. */
package swinglance;

import java.awt.Component;
import java.awt.Container;

public class Form {
    public static Component getComponent(Container c, String name) {
        for (Component k : c.getComponents()) {
            if (name.equals(k.getName())) return k;
            if (k instanceof Container) {
                Component f = getComponent((Container) k, name);
                if (f != null) return f;
            }
        }
        return null;
    }
}
