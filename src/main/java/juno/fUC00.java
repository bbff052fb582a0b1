/*
 * Refreshes the form with the condition 1=1 on both new and load, so no rows are filtered out, and
 * bolds the S_UZAV and S_OTEV labels.
 */
package juno;

import freelance.cLabel;
import freelance.cUniEval;
import freelance.cWFXForm;

public class fUC00 extends cUniEval {

public void onNew() {
 super.onNew();
 ((cWFXForm)form).refreshWithCondition("1=1");
}

public void onLoad() {
 super.onLoad();
 ((cWFXForm)form).refreshWithCondition("1=1");
}

public void onCreate(String s) {
 super.onCreate(s);
 cLabel.bold(getControl("S_UZAV").self(),true);
 cLabel.bold(getControl("S_OTEV").self(),true);
}

}
