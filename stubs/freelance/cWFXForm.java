package freelance;

public class cWFXForm extends freelance.cForm {
    public String loadInto;
    public String loadSelect;
    public cWFXForm(String name) { super(name); }
    public void refreshWithCondition(String cond) { }
    public void setText(String name, String text) { }
}
