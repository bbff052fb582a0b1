/*
 * Handles menu 32 on the PARC or VAR_SYMB column by passing PARTNER, PARC and whether CR_DB is D
 * to cDokEval.fakturaDlePartnerPARC. Every other case falls through to the base class.
 */
package juno;

import freelance.cMenu;
import freelance.cibCol;

public class tBA01BA02 extends cDokBrowseEval {

public boolean onMenu(cMenu men) {
 switch(men.menuId) {
  case 32:
   int modelId=browse.modelId();
   if (modelId==-1) break;
   cibCol col=browse.cols[modelId];
   if (col.name.equals("PARC") || col.name.equals("VAR_SYMB")) {
    String parc=browse.getNamedColText("PARC");
    if (cDokEval.fakturaDlePartnerPARC(browse.getNamedColText("PARTNER"),parc,"D".equals(browse.getNamedColText("CR_DB")))) return true;
    }
   }
 return super.onMenu(men);
 }

}
