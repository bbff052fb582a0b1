/* Stand-in for the framework's form helper: finds a named component inside a container. */
package swinglance;

import java.awt.Component;
import java.awt.Container;

public class Form {
    public static Component getComponent(Container c, String name) {
        return freelance.cForm.getComponent(c, name);
    }
}
