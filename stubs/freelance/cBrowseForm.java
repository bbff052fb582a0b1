package freelance;

public class cBrowseForm extends freelance.cForm {
    public freelance.cBrowse browse;
    public cBrowseForm(fastx.FastX db, String name) { super(name); }
}
