/*
 * Refreshes the form with condition "1=1", unfiltered, after both new and load.
 */
package juno;

import freelance.cUniEval;
import freelance.cWFXForm;

public class fEM00 extends cUniEval
 {
 public void onNew()
  {
  super.onNew();
  ((cWFXForm)form).refreshWithCondition("1=1");
  }

  public void onLoad()
   {
   super.onLoad();
   ((cWFXForm)form).refreshWithCondition("1=1");
   }

 }
