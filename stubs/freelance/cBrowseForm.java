/* Stand-in for the framework's browse form: a form holding the one browse of its view
   (views/<name>.wtx), named as that browse and loaded on opening unless WTXTableModel.noExec. */
package freelance;

public class cBrowseForm extends cForm {
    public cBrowse browse;

    public cBrowseForm(fastx.FastX db, String name) {
        super(name);
        build("wtx");
        setName(browse.getName());
        if (pasteTarget instanceof cEdit) browse.model.staticWhere = ((cEdit) pasteTarget).relatedCond;
        if (!WTXTableModel.noExec) browse.refreshData();
    }
}
