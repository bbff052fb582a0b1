/* Stand-in for the CRM module's project evaluator: the framework evaluator that puts its own buttons
   (the hook updateToolbar, which juno's cProjEval overrides) on the project form's toolbar; its
   binding for the workflow is the project's key, EU03:<A_KOD>. */
package crm;

public class cProjektEval extends freelance.cUniEval {
    public void onCreate(String name) {
        super.onCreate(name);
        if (inForm()) updateToolbar();
    }

    protected void updateToolbar() { }

    public String WCM_getBINDS() { return "EU03:" + getText("A_KOD"); }
}
