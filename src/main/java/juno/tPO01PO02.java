/*
 * Handles menu 32 on the PARC or VAR_SYMB column by opening the partner's invoice by PARC.
 */
package juno;

import freelance.cMenu;

public class tPO01PO02 extends cDokBrowseEval {

	public boolean onMenu(cMenu m) {
		if (m.menuId == 32) {
			int col = browse.modelId();
			// A -1 column skips straight to the base handler.
			if (col != -1) {
				String name = browse.cols[col].name;
				if (name.equals("PARC") || name.equals("VAR_SYMB")) {
					String parc = browse.getNamedColText("PARC");
					// If no invoice opens, the base handler runs.
					if (cDokEval.fakturaDlePartnerPARC(browse.getNamedColText("PARTNER"), parc, "V".equals(browse.getNamedColText("V_P"))))
						return true;
				}
			}
		}
		return super.onMenu(m);
	}
}
