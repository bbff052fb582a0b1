/*
 * Adds project-form buttons that open a new task, the task list, the accounting journal or the
 * balance report for the current project. The first three save the form first and filter by the
 * project code A_KOD or by the cost centre KJ, and the form and toolbar setup is extended as well.
 */
package juno;

import crm.TaskForm;
import crm.cProjektEval;

import freelance.cBrowse;

public class cProjEval extends cProjektEval
{
  public boolean onValidate(String cmp)
  {
    if( !super.onValidate(cmp) ) return false;
    if( cmp.equals("PB_NEWTASK") )
    {
      // Saving first ensures A_KOD holds a project code before it is used as a filter.
      if( !form.checkModifyAndSave("A_KOD") ) return false;  // potreba kod projektu
      TaskForm frm=TaskForm.createTaskForm();
      frm.clear();
      frm.setBindParams("l:PROJEKT","PROJEKT="+getText("A_KOD"));
    }
    else if( cmp.equals("PB_TASKS") )
    {
      if( !form.checkModifyAndSave("A_KOD") ) return false;  // potreba kod projektu
      cBrowse brwA=applet.wtx("../../crm/wtx/CRM_TASK").browse;
      brwA.setPersistantWhereAndOrder("PROJEKT="+getText("A_KOD"),null);
    }
    else if( cmp.equals("PB_UCDENIK") )
    {
      if( !form.checkModifyAndSave("A_KOD") ) return false;  // potreba kod projektu
      cBrowse brwA=applet.wtx("uc01uc02").browse;
      String kj=getText("KJ");
      // Quotes are doubled so KJ can sit inside the SQL literal; a null KJ filters on an empty
      // code.
      brwA.setPersistantWhereAndOrder("UC02.KJ='"+(kj==null ? "" : kj.replace("'","''"))+"'",null);
    }
    else if( cmp.equals("PB_SALDO") && getText("KJ")!=null )
    {
      // The \007 character separates the report parameters in the string passed to wro.
      wro("saldo_proj.wro\007input=Y\007KJ="+getText("KJ"));
    }
    return true;
  }

  public void onCreate(String name)
  {
    super.onCreate(name);
    if( inForm() )
    {
      ctlBold("S_AGREE");
    }
  }

  protected void updateToolbar()
  {
    cJunoEval.workflowButton(form.getToolbar());
  }


}
