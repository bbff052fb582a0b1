/*
 * Extends the document browse with a PB_RAPID report action and a menu entry that opens
 * fSV_OD_ADV.
 */
package juno;

import freelance.cMenu;

public class tOBEval extends cDokBrowseEval {

	public boolean onValidate(String column) {

		if (!super.onValidate(column))
			return false;
		if ("PB_RAPID".equals(column)) {
			// PB_RAPID opens ob_rapid.xr and passes the condition for the selected documents as
			// DOK_ID_LIST.
			String where = selectedWhere(true, "A.");
			applet.viewdx("ob_rapid.xr" + par2WEB("DOK_ID_LIST", where));
		}
		return true;
	}

	@Override
	public boolean onMenu(cMenu m) {
		switch (m.menuId) {
		case cSVEval.MSG_SV_OD_ADV: {

			fSV_OD_ADV.open(getDokBrowse());
			return true;
		}
		default:
			return super.onMenu(m);
		}
	}
}
