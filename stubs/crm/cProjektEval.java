package crm;

public class cProjektEval extends freelance.cUniEval {
    protected void updateToolbar() { }
}
