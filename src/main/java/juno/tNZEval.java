/*
 * Runs a browse with a checkbox that includes rows not current (BLOK 'A' or a prefixed BLOK). The
 * filter is built once from an optional table prefix in the template. When the form has a paste
 * target, a "show all" button is added and the initial load is left out.
 */
package juno;

import freelance.WTXTableModel;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cCheckBox;
import freelance.cForm;
import freelance.cUniEval;
import freelance.iBrowseLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class tNZEval extends cUniEval implements iBrowseLoader, ActionListener {

	cBrowse brw;
	cCheckBox CB_BLOK;
	cButton all;
	String blokCommand;

	@Override
	public void onCreate(String name) {
		super.onCreate(name);
		brw = browse;
		browse.prepareToolbar(40, false);

		CB_BLOK = new cCheckBox();
		CB_BLOK.setName("SHOWACT");
		CB_BLOK.ignoreModify();
		CB_BLOK.getControl().setText("Zobrazit i neaktuální");
		toolbarAdd(10, 10, 200, 20, CB_BLOK);
		cForm frm = browse.getForm();

		if (frm.pasteTarget != null) {
			all = new cButton();
			all.setText("Zobrazit vše");
			toolbarAdd(210, 10, 200, 20, all);
			all.addActionListener(this);
		}

		CB_BLOK.getControl().addActionListener(this);
		String p = browse.template.get("main|BLOK_TABLE_PREFIX");
		if (p == null) {
			p = "";
		}
		// With prefix "A." this gives "(A.BLOK<>'A' OR A.BLOK IS NULL)". With no template entry
		// the column is unprefixed.
		blokCommand = "(" + p + "BLOK<>'A' OR " + p + "BLOK IS NULL)";
		browse.setLoader(this);

		// With a paste target the data is not loaded here.
		if (frm.pasteTarget == null) {
			browse.refreshData();
		}
	}

	public void actionPerformed(ActionEvent e) {
		// The "show all" button clears the model's static condition and its count before
		// reloading. The checkbox only reloads.
		if (e.getSource() == all) {
			WTXTableModel m = (WTXTableModel) brw.getTable().getModel();
			m.staticWhere = null;
			m.wcnt = 0;
		}
		brw.refreshData();
	}

	public String iGetWhere(cBrowse br) {
		return CB_BLOK.getState() ? null : blokCommand;
	}

	public String iGetOrderBy(cBrowse br) {
		return null;
	}

}
