/*
 * Runs a card browse with a checkbox that includes rows whose ZABLOK is 'A', built with the
 * template's optional table prefix. A paste-target form also gets a "show all" button, and its
 * data is not loaded on creation.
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

public class tNZ_KARTY extends cUniEval implements iBrowseLoader, ActionListener {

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
		// With prefix "K." this gives "(K.ZABLOK<>'A' OR K.ZABLOK IS NULL)".
		blokCommand = "(" + p + "ZABLOK<>'A' OR " + p + "ZABLOK IS NULL)";
		browse.setLoader(this);

		// Without a paste target, the data loads right away.
		if (frm.pasteTarget == null) {
			browse.refreshData();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The button clears the model's static condition and its count, then both sources reload.
		if (e.getSource() == all) {
			WTXTableModel m = (WTXTableModel) brw.getTable().getModel();
			m.staticWhere = null;
			m.wcnt = 0;
		}
		brw.refreshData();
	}

	@Override
	public String iGetWhere(cBrowse br) {
		return CB_BLOK.getState() ? null : blokCommand;
	}

	@Override
	public String iGetOrderBy(cBrowse br) {
		return null;
	}

}
