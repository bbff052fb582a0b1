/*
 * Runs a browse with a toolbar checkbox that controls whether blocked rows appear, and acts as the
 * browse's loader so the row filter comes from iGetWhere. Toggling the checkbox only reloads the
 * data. Validation copies KOD into CKOD and rejects a CKOD already used by another row. Menu 27
 * with the barcode variant prints barcodes.
 */
package juno;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cCheckBox;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.iBrowseLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class tNZ401 extends cUniEval implements iBrowseLoader, ActionListener {

	cBrowse brw;
	cCheckBox SHOWACT;

	@Override
	public void onCreate(String name) {
		super.onCreate(name);
		brw = browse;
		browse.prepareToolbar(40, false);

		SHOWACT = new cCheckBox();
		SHOWACT.setName("SHOWACT");
		SHOWACT.getControl().setText("Zobrazit i blokované");
		toolbarAdd(10, 10, 160, 20, SHOWACT);

		brw.setLoader(this);
		SHOWACT.getControl().addActionListener(this);
		brw.getForm().checkModifyOnCancel = false;
		brw.refreshData();
	}

	public String iGetWhere(cBrowse br) {
		// When unchecked, rows whose BLOK is 'A' are hidden. The IS NULL branch keeps rows with no
		// BLOK, because NULL<>'A' is not true in SQL.
		return SHOWACT.getState() ? null : "(BLOK<>'A' OR BLOK IS NULL)";
	}

	public String iGetOrderBy(cBrowse br) {
		return null;
	}

	public void actionPerformed(ActionEvent e) {
		brw.refreshData();
	}

	public boolean onValidate(String s) {
		if (!super.onValidate(s))
			return false;
		// A non-empty KOD is copied into CKOD. Only validating CKOD itself runs the uniqueness
		// check.
		if (s.equals("KOD") && !cApplet.nullStr(getText("KOD"))) {
			setText("CKOD", getText("KOD"));
		} else if (s.equals("CKOD"))
			return checkCKOD();
		return true;
	}

	public boolean onMenu(cMenu m) {
		switch (m.menuId) {
		case 27:
			if ("barcode".equals(m.getVariant())) {
				tSK00.selectAndPrintBarcode("KOD", "PRIJMENI##' '##JMENO ", null, "NZ401", null, browse, this);
				return true;
			}
			break;
		}
		return super.onMenu(m);
	}

	public boolean checkCKOD() {
		String CKOD = getText("CKOD");
		String rowid = getText("ROWID");
		// An empty barcode skips the check, so any number of rows may have no barcode.
		if (cApplet.nullStr(CKOD))
			return true;
		// quotes in the barcode are doubled so they stay inside the SQL literal
		sql.SqlImme("SELECT KOD,CKOD FROM NZ401 WHERE ROWID!='" + rowid + "' AND CKOD='" + CKOD.replace("'", "''") + "'", 2);
		// The match found is a different row, since the current ROWID is excluded. The value read
		// next is shown in the error message.
		if (sql.result()) {
			String kod = sql.SqlImmeNext();
			cApplet.okBox("Čárový kód musí být jedinečný, Tento čárový kód ( " + CKOD + " ) je již použit u uživatele '"
					+ kod + "'.", "Chyba");
			return false;
		}
		return true;
	}
}
