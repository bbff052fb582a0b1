/*
 * Builds a price-list browse with a checkbox for showing blocked items, a supplier field and a
 * checkbox for filtering by supplier. It serves as the browse's loader and combines these into its
 * WHERE clause. When opened to paste into another form, it takes the supplier from that form and
 * does not load at once. An image section for the current row sits under the toolbar. Validation
 * keeps net and gross prices consistent through the row's VAT class, and rejects codes that clash
 * with the barcode register or with existing items.
 */
package juno;

import freelance.PF;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cCheckBox;
import freelance.cEdit;
import freelance.cForm;
import freelance.cLabel;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.iBrowseLoader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class tNZ158 extends cUniEval implements iBrowseLoader,ActionListener
{
	cBrowse brw;

	cCheckBox SHOWACT;
	cCheckBox SHOWDOD;
	cEdit PARTNER;

	public void onCreate(String name)
	{
   		super.onCreate(name);

   		brw=browse;
  		browse.prepareToolbar(40,false);

  		SHOWACT = new cCheckBox();
  	 	SHOWACT.setName("SHOWACT");
  		SHOWACT.getControl().setText("Zobrazit i blokovan\u00e9");
  		toolbarAdd(10,10,160,20,SHOWACT);

		cLabel partline=new cLabel();
		partline.setText("Dodavatel");
		toolbarAdd(170,10,60,20,partline);

		PARTNER=new cEdit();
		PARTNER.setName("PARTNER");
		toolbarAdd(240,10,100,20,PARTNER);

		SHOWDOD = new cCheckBox();
  		SHOWDOD.setName("SHOWDOD");
    	SHOWDOD.getControl().setText("V\u00fdb\u011br dle dodavatele");
    	toolbarAdd(345,10,150,20,SHOWDOD);

    	cForm pasteTargetForm = getPasteTargetForm();
		if (pasteTargetForm!=null)
		{
			String formName=pasteTargetForm.getName().toUpperCase();
			// This is a substring test, so any form name contained in "SP,DF" copies the partner.
			// The OB branch copies it only when DDOK is "OV".
			if ("SP,DF".indexOf(formName)!=-1)
			{
		    	PARTNER.setText(pasteTargetForm.getText("PARTNER"));
		    }
		    else if ("OB".indexOf(formName)!=-1 && "OV".equals(pasteTargetForm.getText("DDOK")))
			{
		    	PARTNER.setText(pasteTargetForm.getText("PARTNER"));
		    }
		}
		brw.setLoader(this);
		// Both checkboxes reload at once through actionPerformed; editing PARTNER alone does not
		// reload.
		SHOWACT.getControl().addActionListener(this);
		SHOWDOD.getControl().addActionListener(this);


		// Wraps the existing toolbar pane in a BorderLayout panel with the image section below it,
		// and then installs that panel as the browse toolbar.
		cBrowse.ToolbarPane tb = (cBrowse.ToolbarPane)browse.getToolbarPane();
		JPanel pan=new JPanel();
		pan.setLayout(new BorderLayout());
		pan.add(tb,BorderLayout.NORTH);

		ImageToolbar itb=new ImageToolbar(browse,cApplet.APP+"/nz158_","NZ|O|");
		pan.add(new PF.GenSection("Fotografie aktu\u00e1ln\u00ed polo\u017eky cen\u00edku",itb),BorderLayout.CENTER);
		brw.setToolbar(pan,false);
		brw.getForm().checkModifyOnCancel=false;

		// With a paste target, no load is started here.
		if (pasteTargetForm==null)
		{
			brw.refreshData();
		}
	}

	public String iGetWhere(cBrowse browse)
	{
		// With SHOWACT unchecked, rows whose BLOK is 'A' are hidden, and a NULL BLOK counts as not
		// blocked.
		String w1 = (SHOWACT.getState())?null:"(A.BLOK<>'A' OR A.BLOK IS NULL)";

    	String s = PARTNER.getText();
    	if (s!=null) s=s.replace("'","''");
    	String w2 = (SHOWDOD.getState())
    	? "A.KOD IN (SELECT DISTINCT KOD FROM NZ158_DOD WHERE PARTNER='"+s+"')":null;

		// Both parts go to cApplet.strcat, and either may be null.
		return cApplet.strcat(w1," AND ",w2);
	}

	public String iGetOrderBy(cBrowse browse)
	{
		return null;
	}

	public void actionPerformed(ActionEvent ae)
	{
		brw.refreshData();
	}

	/**
	 * Reads DPHSK of the current row: 2 selects the high VAT rate, 1 the low rate, and any other
	 * value gives 0.
	 */
	double getDPHP()
	{
		double dphsk=cApplet.string2double(brw.getTableDataText(brw.rowCurrent(),brw.colID("DPHSK")));

		double DPHP=0;
		if (dphsk==2)
		{
			DPHP = cDokEval.DPHHi();
		}
		else if (dphsk==1)
		{
			DPHP = cDokEval.DPHLo();
		}
		return DPHP;
	}

	public boolean onValidate(String name)
	{
		if (!super.onValidate(name)) return false;
		if (name.equals("CENA_BD"))
		{
			double DPHP = getDPHP();

			// Gross is net raised by the rate. For example, with DPHP 21 and CENA_BD 100, CENA_SD
			// = 1.21 × 100 = 121.
			setDouble("CENA_SD",(100.0+DPHP)/100.0*getDouble("CENA_BD"));
		}
		else if (name.equals("CENA_SD"))
		{
			double DPHP = getDPHP();

			// This is the inverse of the gross calculation: 100/121 × 121 gives CENA_BD 100.
			setDouble("CENA_BD",100.0/(100.0+DPHP)*getDouble("CENA_SD"));
		}
		else if (name.equals("KOD"))
		{
			String s=getText("KOD");
			if (!nullStr(s))
			{
				String sSql=s.replace("'","''");
				// A code may not equal a barcode registered to a different price-list item. A
				// barcode registered to this same item is allowed.
				sql.SqlImme("SELECT CKOD,CENIK FROM NZ158_CK WHERE CENIK!='"+sSql+"' AND CKOD='"+sSql+"' ",2);
				if (sql.result())
				{
					// The two SqlImmeNext calls read CKOD and then CENIK, in select order.
					cApplet.okBox("V registru \u010d\u00e1rov\u00fdch k\u00f3d\u016f existuje z\u00e1znam <br>[\u010d\u00e1r. k\u00f3d / cen\u00edk]=["+sql.SqlImmeNext()+" / "+sql.SqlImmeNext()+"],<br>kde se \u010d\u00e1r. kod shoduje s editovanou polo\u017ekou '"+s+"'.","Chyba");
					return false;
				}
				// The duplicate-code check runs only for new rows, those without a ROWID.
				if (nullStr(getText("ROWID")))
				{
					sql.SqlImme("SELECT KOD FROM NZ158 WHERE KOD='"+sSql+"' ",1);
					if (sql.result())
					{
						cApplet.okBox("Tento k\u00f3d '"+s+"' ji\u017e v cen\u00edku existuje.","Chyba");
						return false;
					}
				}
			}
		}
		return true;
	}
	public boolean onMenu(cMenu menu)
		{
    	switch (menu.menuId)
    	{
    		case 27:
			if ("barcode".equals(menu.getVariant()))
			{
				tSK00.selectAndPrintBarcode("KOD","NAZEV",null,"NZ158",null,browse,this);
				return true;
			}
			break;
    	}
    	return super.onMenu(menu);
  }
}
