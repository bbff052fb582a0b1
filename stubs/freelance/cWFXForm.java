/* Stand-in for the framework's WFX form: a form built from its view (views/<name>.wfx, or .pf for
   a PF form) that shows itself on the desktop and opens on a new record (onNew), except a
   subclass of PF (the document form), which opens its record itself; refreshWithCondition loads
   the record. */
package freelance;

import java.util.List;

public class cWFXForm extends cForm {
    public String loadInto;
    public String loadSelect;

    public cWFXForm(String name) {
        super(name);
        build(this instanceof PF ? "pf" : "wfx");
        if (cApplet.instance() != null) cApplet.instance().addForm(this);
        if (getClass() == PF.class || !(this instanceof PF)) clear();
    }

    /** Loads the record of the view's table that meets the condition (params: the values of its ? marks) into the controls. */
    public void refreshWithCondition(String cond, String... params) { loadRecord(cond, List.of(params)); }

    public void setText(String name, String text) { setValue(name, text); }
}
