/*
 * Form evaluator for a record keyed by ID: after load it refreshes to that ID, after save it takes
 * the returned ID, and menu 15 deletes by saving with _DEL set to "A".
 */
package juno;

import fastx.FastX;

import freelance.PF;
import freelance.cApplet;
import freelance.cForm;
import freelance.cMenu;
import freelance.cUniEval;

public class fDS_MSG extends cUniEval
 {
 cForm _form;

 public void onCreate(String name)
  {
  super.onCreate(name);
  if(!inForm()) return;
  _form = form;
  getEdit("_DEL").checkModify = false; // nemusi se kontrolovat
  }

  public void onLoad()
   {
   super.onLoad();
   if(!inForm()) return;
   ((PF)form).refreshWithCondition("ID="+getInt("ID"));
   }

  public void onSaveOk(FastX fx)
   {
   try
    {
    setText("ID",fx.readData);
    form.refresh();
    }
    catch(Exception e) { System.out.println(e); }
   }

  public boolean onMenu(cMenu menu)
   {
   switch (menu.menuId)
    {
    case 15:
      if(!form.checkModifyAndSave("ID")) return(true);
      if(!cApplet.yesNo("stdconfirm|delete")) return(true);
      setText("_DEL","A");
      // _DEL is reset whether or not the save succeeds, so a later save does not delete.
      if(form.save()) { setText("_DEL",""); form.clear(); }
      else setText("_DEL","");
      return(true);
    }
   return(super.onMenu(menu));
   }

 }
