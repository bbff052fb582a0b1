/* Stand-in for the CRM module's project evaluator: the framework evaluator that puts its own buttons
   (the hook updateToolbar, which juno's cProjEval overrides) on the project form's toolbar. */
package crm;

public class cProjektEval extends freelance.cUniEval {
    public void onCreate(String name) {
        super.onCreate(name);
        if (inForm()) updateToolbar();
    }

    protected void updateToolbar() { }
}
