/*
 * Adds a Tisk button to a browse toolbar, which runs a report for the selected rows.
 */
package juno;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cUniEval;

public class fUC31_H extends cUniEval {
 cBrowse brw;
 cButton print;

public void onCreate(String s) {
 super.onCreate(s);
 brw=browse;
 browse.prepareToolbar(25,false);
 // Registers this object as the evaluator of the browse's form, the form that holds the toolbar
 // button.
 browse.getForm().uniEval=this;
 print = new cButton();
 print.setText("Tisk");
 toolbarAdd(10,2,100,21,print);
 print.setName("PB_PRINT");
}

public boolean onValidate(String s) {
 if (!super.onValidate(s)) return false;
 if (s.equals("PB_PRINT")) print();
 return true;
}

void print() {
 int list[] = brw.getSelectedRows();
 String filtr=null;
 // Each selected row adds a PARTNER and PARC pair, and the pairs are joined with OR, so two rows
 // give (pair1) OR (pair2). With no selection no report runs.
 if (list!=null) for (int c=0;c<list.length;c++) {
  filtr=cApplet.strcat(filtr," OR ","(UC31.PARTNER="+cApplet.string2sql(brw.getNamedColText(list[c],"PARTNER"))+" AND UC31.PARC="+cApplet.string2sql(brw.getNamedColText(list[c],"PARC"))+")");
  }
 if (filtr!=null) cApplet.wro("upomByList.wro\007input=Y\007_wh="+filtr);
}

}
