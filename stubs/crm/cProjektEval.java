/* Stand-in for the CRM module's project evaluator: the framework evaluator with the toolbar hook
   that juno's cProjEval overrides. */
package crm;

public class cProjektEval extends freelance.cUniEval {
    protected void updateToolbar() { }
}
