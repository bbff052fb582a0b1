/*
 * Filters a browse through four choices (input/output, partner type, tax, deduction) and a
 * checkbox for rows that are not current. getSelect turns the current selections into one SQL
 * condition. That condition is returned to the browse as its loader WHERE, and it is also pushed
 * as the persistent WHERE whenever a choice changes. Defaults are preset, and when the form pastes
 * into an edit with a related condition, input or output is chosen from that condition. The
 * initial load runs only without a paste target.
 */
package juno;

import freelance.WTXTableModel;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cCheckBox;
import freelance.cChoice;
import freelance.cEdit;
import freelance.cForm;
import freelance.cLabel;
import freelance.cUniEval;
import freelance.iBrowseLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.SwingConstants;

public class tNZII10 extends cUniEval implements iBrowseLoader, ActionListener, ItemListener {

	cBrowse brw;
	cCheckBox CB_BLOK;
	cChoice CH_I_O;
	cChoice CH_PARTNER;
	cChoice CH_DAN;
	cChoice CH_ODPOCET;
	cButton all;
	String blokCommand;

	@Override
	public void onCreate(String name) {
		super.onCreate(name);

		brw = browse;
		browse.prepareToolbar(40, false);

		// Controls are laid out left to right. After each one, x moves on by its width plus a
		// 2-pixel gap.
		int x = 5;
		int y = 10;

		cLabel l1 = new cLabel();
		l1.setHorizontalAlignment(SwingConstants.RIGHT);
		l1.setText("Vstup/výstup");
		toolbarAdd(x, y, 80, 21, l1);
		x += 82;

		CH_I_O = new cChoice();
		CH_I_O.setName("CH_I_O");
		CH_I_O.ignoreModify();
		CH_I_O.addItem("Vše");
		CH_I_O.addItem("Vstup");
		CH_I_O.addItem("Výstup");
		toolbarAdd(x, y, 70, 20, CH_I_O);
		x += 72;

		l1 = new cLabel();
		l1.setHorizontalAlignment(SwingConstants.RIGHT);
		l1.setText("Partner");
		toolbarAdd(x, y, 50, 21, l1);
		x += 52;
		CH_PARTNER = new cChoice();
		CH_PARTNER.setName("CH_PARTNER");
		CH_PARTNER.ignoreModify();
		CH_PARTNER.addItem("Vše");
		CH_PARTNER.addItem("Tuzemský");
		CH_PARTNER.addItem("EU");
		CH_PARTNER.addItem("Zahraniční");
		toolbarAdd(x, y, 90, 20, CH_PARTNER);
		x += 92;

		l1 = new cLabel();
		l1.setHorizontalAlignment(SwingConstants.RIGHT);
		l1.setText("Dan");
		toolbarAdd(x, y, 30, 21, l1);
		x += 32;
		CH_DAN = new cChoice();
		CH_DAN.setName("CH_DAN");
		CH_DAN.ignoreModify();
		CH_DAN.addItem("Vše");
		CH_DAN.addItem("Pouze s daní");
		CH_DAN.addItem("Pouze bez daně");
		toolbarAdd(x, y, 120, 20, CH_DAN);
		x += 122;

		l1 = new cLabel();
		l1.setHorizontalAlignment(SwingConstants.RIGHT);
		l1.setText("Odpočet");
		toolbarAdd(x, y, 50, 21, l1);
		x += 52;
		CH_ODPOCET = new cChoice();
		CH_ODPOCET.setName("CH_ODPOCET");
		CH_ODPOCET.ignoreModify();
		CH_ODPOCET.addItem("Vše");
		CH_ODPOCET.addItem("Uplatnit");
		CH_ODPOCET.addItem("Krácený");
		CH_ODPOCET.addItem("Bez uplatnění");
		toolbarAdd(x, y, 110, 20, CH_ODPOCET);
		x += 112;

		CB_BLOK = new cCheckBox();
		CB_BLOK.setName("SHOWACT");
		CB_BLOK.ignoreModify();
		CB_BLOK.getControl().setText("Zobrazit i neaktuální");
		toolbarAdd(x, y, 200, 20, CB_BLOK);

		CB_BLOK.getControl().addActionListener(this);
		CH_ODPOCET.addItemListener(this);
		CH_DAN.addItemListener(this);
		CH_PARTNER.addItemListener(this);
		CH_I_O.addItemListener(this);

		String p = browse.template.get("main|BLOK_TABLE_PREFIX");
		if (p == null) {
			p = "";
		}
		// With prefix "A." this becomes "(A.BLOK<>'A' OR A.BLOK IS NULL)". An absent template
		// entry leaves BLOK unprefixed.
		blokCommand = "(" + p + "BLOK<>'A' OR " + p + "BLOK IS NULL)";
		// The starting filter is domestic partners, taxed rows and the deduction claimed.
		// Input/output stays at "Vše" unless the paste target sets it.
		CH_ODPOCET.setText("Uplatnit");
		CH_DAN.setText("Pouze s daní");
		CH_PARTNER.setText("Tuzemský");
		browse.setLoader(this);
		cForm frm = browse.getForm();
		cEdit eTarget;
		eTarget = (cEdit) frm.pasteTarget;
		// A related condition containing "I_O='O'" selects output. Any other non-null condition
		// selects input.
		if (eTarget != null && eTarget.relatedCond != null) {
			if (eTarget.relatedCond.indexOf("I_O='O'") > -1) {
				CH_I_O.setText("Výstup");
			} else {
				CH_I_O.setText("Vstup");
			}
		}

		if (frm.pasteTarget == null) {
			browse.refreshData();
		}
	}

	/**
	 * The checkbox reloads the browse so that getSelect is evaluated again with its new state.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == all) {
			WTXTableModel m = (WTXTableModel) brw.getTable().getModel();
			m.staticWhere = null;
			m.wcnt = 0;
		}
		brw.refreshData();
	}

	public String iGetWhere(cBrowse br) {
		return getSelect();
	}

	public String iGetOrderBy(cBrowse br) {
		return null;
	}

	/**
	 * Only SELECTED events act, so deselecting the old item does not apply the filter a second
	 * time.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			brw.setPersistantWhereAndOrder(getSelect(), null);
		}
	}

	protected String getSelect() {
		String io = CH_I_O.getText();
		String partner = CH_PARTNER.getText();
		String dan = CH_DAN.getText();
		String odpocet = CH_ODPOCET.getText();
		// " 1=1 " is an always-true placeholder, so every part can be joined with AND even when
		// that filter is off.
		String blok = CB_BLOK.getState() ? " 1=1 " : blokCommand;

		if ("Vstup".equals(io)) {
			io = " (I_O='I') ";
		} else if ("Výstup".equals(io)) {
			io = "  (I_O='O') ";
		} else {
			io = " 1=1 ";
		}

		// Each partner type also admits rows with a NULL TUZ.
		if ("Tuzemský".equals(partner)) {
			partner = " (TUZ='T' OR TUZ IS NULL) ";
		} else if ("EU".equals(partner)) {
			partner = " (TUZ='E' OR TUZ IS NULL) ";
		} else if ("Zahraniční".equals(partner)) {
			partner = " (TUZ='Z' OR TUZ IS NULL) ";
		} else {
			partner = "1=1";
		}

		if ("Pouze s daní".equals(dan)) {
			dan = "  (DPH1_PROC>0 OR DPH2_PROC>0) ";
		} else if ("Pouze bez daně".equals(dan)) {
			dan = "  (DPH1_PROC=0 OR DPH2_PROC=0)  ";
		} else {
			dan = "1=1";
		}

		if ("Uplatnit".equals(odpocet)) {
			odpocet = " NEODP='A' ";
		} else if ("Krácený".equals(odpocet)) {
			odpocet = " NEODP='K' ";
		} else if ("Bez uplatnění".equals(odpocet)) {
			odpocet = " NEODP='N' ";
		} else {
			odpocet = "1=1";
		}

		// With the defaults, "Vše" for input/output and the checkbox unchecked, this yields the
		// TUZ='T' clause AND the DPH1_PROC/DPH2_PROC>0 clause AND NEODP='A' AND 1=1 AND the BLOK
		// clause.
		return partner + " AND " + dan + " AND " + odpocet + " AND " + io + " AND " + blok;
	}
}
