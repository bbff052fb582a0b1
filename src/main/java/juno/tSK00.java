/*
 * Provides a warehouse stock browse with a toolbar filter, row colouring for stock under its
 * minimum, ceník search, and a label-printing helper. onCreate builds the toolbar and registers
 * this object as the browse's visualiser and loader. Each data load then calls iGetWhere, which
 * turns the current checkbox and edit values into a SQL condition. The toolbar widgets call
 * updateSelection to reload. The static primarySklad and useWFX values are shared by all instances
 * and set through their static setters or choosePrimarySklad.
 */
package juno;

import fastx.FastXSql;
import fastx.Resource;

import freelance.PF;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cCheckBox;
import freelance.cEdit;
import freelance.cLabel;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.iBrowseLoader;
import freelance.iBrowseVisualiser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class tSK00 extends cUniEval implements iBrowseVisualiser,iBrowseLoader {
	/**
	 * Chooses which form-opening call menu 32 uses, and the key column order passed to it.
	 */
	protected static boolean useWFX;
	protected cCheckBox CB_NASKLADE;
	protected cCheckBox CB_PODLIMIT;
	protected cButton SHOWDOD;
	protected cEdit HLDOD;
	protected cEdit DOD;      
	public static String primarySklad;
  /**
   * Column indices cached in onCreate so that iGetBkColor does not look them up on every painted
   * cell.
   */
  int iMIN_POCET,iAKT_POCET,iNEDOD_ODB,iNEDOD_DOD;
  protected cBrowse __b;
	static final Color cobj = new Color(255,255,160);// zluta barva
	static final Color cpod = new Color(255,192,192);// cervena barva

	public static void setUseWFXForm(boolean x) {
		useWFX = x;
	}

  public static void setPrimarySklad(String primarysklad)
  {
    primarySklad = primarysklad;
  }
  public static void choosePrimarySklad(String where)
  {
    cApplet ca = cApplet.instance();
    // Stays empty unless the NZ151 resource defines settings|constWhere, in which case it becomes
    // " AND " plus that condition.
    String reswhere=""; 
    if(ca.profile_wtx != null)
    {
      Resource r = ca.profile_wtx.findResource("NZ151");
      if(r != null)
      {
        reswhere = r.get("settings|constWhere");
        if(reswhere != null)
          reswhere = " AND "+reswhere;
        else
          reswhere = "";
      }
    }
    String sql = ("SELECT KOD,NAZEV FROM NZ151 WHERE (DAT_UZAV IS NULL OR DAT_UZAV<#today[])"+reswhere+" ");
    if(where != null)
      sql = sql + " AND "+where;
    FastXSql fsql = cApplet.sql();
    fsql.SqlImmeRows(sql,2,-1);
    // The list starts with a single space so the first choice is blank; picking it clears
    // primarySklad instead of setting a code.
    String list = " ";
    while(fsql.result())
    {
      // Each row becomes "KOD - NAZEV" and rows are joined with "~", so ch is later split on " - "
      // to recover the code.
      list = cApplet.strcat(list,"~",fsql.SqlImmeNext() + " - " + fsql.SqlImmeNext());
      fsql.fetchNext();
    }
    if((list != null) && ca.inputChoice(list,"Zvolte primární sklad"))
    {
      String ch = ca.inputString();
      if(" ".equals(ch))
        primarySklad = null;
      else
      {
        String tok[] = ca.strTokenize(ch," - ");
        primarySklad = ((tok == null) || (tok.length == 0) ?  null : tok[0]);
      }
    }
  
  }
	public boolean onMenu(cMenu e) 
	{
		cApplet ca;
		switch (e.menuId) {
			case 32 : {               
				if (useWFX) {
					// The WFX and PF variants receive the key columns in opposite orders.
					browse.openWFX("F" + browse.getName(),"SKLAD,CENIK","SKLAD,CENIK");
				} else {
					browse.openPF("F" + browse.getName(),"CENIK,SKLAD","CENIK,SKLAD");
				}
			}
			return true;
			// Only the "barcode" variant prints labels here; any other variant falls through into
			// the search in case 4.
			case 27 : {
        if( "barcode".equals(e.getVariant()))
        {
          tSK00.selectAndPrintBarcode("CENIK","NAZEV","AKT_POCET","SK00","SKLAD",browse,this);
          return true;
        }
      }
			// bez varianty barcode pokracuje hledanim
			case 4 : {
				int c =browse. modelId();
				// The search applies only when the current column is CENIK; otherwise control
				// falls through to default and the superclass handles the menu.
				if(c>=0 && cApplet.strInList("CENIK",browse.cols[c].name,",")!=-1) {
					ca=cApplet.instance();
					String[] rarr = ca.inputParams("Hledání ceníkové položky","Ceník~Zobrazit i náhrady","","YC~YC:>Ne;Ano","<html><table><tr><td valign=top><font color=#000050><b>Tip:</b><br>Zadejte část nebo celý kód ceníku. Chcete-li zobrazit i náhrady, zadejte kód celý a zapněte zobrazení náhrad.</td></tr></table>");
					if(rarr!=null) {
						String where=null;
						String cenik=null;
						if ("Ano".equals(rarr[1])) {
							// When replacements are requested, up to two comma-separated code
							// lists are turned into IN lists; for example "A,B" becomes IN
							// ('A','B') after upper-casing.
							String[] kody = cSkLib.SkNahrady(rarr[0]);
							if(kody!=null) {
								if(kody[0]!=null) {
									kody[0]=cApplet.strReplace(kody[0],",","','");
									cenik=cApplet.strcat(cenik," OR ","#upper[CENIK] IN ('"+kody[0].toUpperCase()+"')");
								}
								if(kody[1]!=null) {
									kody[1]=cApplet.strReplace(kody[1],",","','");
									cenik=cApplet.strcat(cenik," OR ","#upper[CENIK] IN ('"+kody[1].toUpperCase()+"')");
								}
							}
							// With replacements the entered code must match exactly or be among
							// the replacement codes; without them it is used as an upper-cased
							// prefix with LIKE. Single quotes in the input are doubled.
							if(cenik!=null) {
								where="(("+cenik+") OR #upper[CENIK]='"+rarr[0].toUpperCase().replace("'","''")+"')";
							} else {
								where="#upper[CENIK]='"+rarr[0].toUpperCase().replace("'","''")+"'";
							}
						} else {
							where="#upper[CENIK] LIKE '"+rarr[0].toUpperCase().replace("'","''")+"%'";
						}
						browse.setPersistantWhereAndOrder(where,null);
					}
					// Returns true even when the dialog is cancelled (rarr is null), so the
					// superclass never sees this menu.
					return true;
				}
			}
			default : {
				return super.onMenu(e);
			}
	  }
	}

	protected int getTBHeight() {
		return 50;
	}

	public void onCreate(String formName) {
		super.onCreate(formName);
		// The toolbar and the visualiser/loader hooks are set up only for the browse view, not for
		// the form view.
		if(!inForm()) {
			__b = browse;
			browse.prepareToolbar(getTBHeight(),false);
			int m = browse.colID("AKT_CENAMJ");
			// Shows both price columns with two decimal places when they exist.
			if (m >= 0) browse.cols[m].dec = 2;
			m = browse.colID("AKT_CENA");
			if (m >= 0) browse.cols[m].dec = 2;
			iMIN_POCET = browse.colID("MIN_POCET");
			iAKT_POCET = browse.colID("AKT_POCET");
			iNEDOD_ODB = browse.colID("NEDOD_ODB");
			iNEDOD_DOD = browse.colID("NEDOD_DOD");
			// The browse paints through iGetBkColor and takes its condition from iGetWhere, which
			// reads the checkboxes and edits made below each time data loads.
			__b.setVisualiser(this);
			__b.setLoader(this);
			CB_NASKLADE = new cCheckBox();
			CB_NASKLADE.setName("SHOWNZ");
			CB_NASKLADE.getControl().setText(
				"Položky na skladě"
			);
			toolbarAdd(2, 2, 140, 21, CB_NASKLADE);
			CB_NASKLADE.getControl().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateSelection();
				}
			});
			CB_PODLIMIT = new cCheckBox();
			CB_PODLIMIT.setName("SHOWPODLIM");
			CB_PODLIMIT.getControl().setText(
				"Pod limitem"
			);
			toolbarAdd(142, 2, 100, 21, CB_PODLIMIT);
			CB_PODLIMIT.getControl().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateSelection();
				}
			});

			cLabel label = new cLabel();
			label.setText("Hlavní dodavatel");
			label.setHorizontalAlignment(cLabel.RIGHT);
			toolbarAdd(250, 2, 100, 21, label);

			HLDOD = new cEdit();
			HLDOD.setName("HLDOD");
			toolbarAdd(355, 2, 90, 21, HLDOD);

			label = new cLabel();
			label.setText("Dodavatel");
			toolbarAdd(250, 25, 100, 21, label);
			label.setHorizontalAlignment(cLabel.RIGHT);

			DOD = new cEdit();
			DOD.setName("DOD");
			toolbarAdd(355, 25, 90, 21, DOD);

			SHOWDOD = new cButton();
			SHOWDOD.setName("SHOWDOD");
			SHOWDOD.setText("Aktivuj výběr dodavatele");
			SHOWDOD.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateSelection();
				}
			});
			toolbarAdd(450, 12, 180, 21, SHOWDOD);
			
			/** POKUD JE FORMULAR PRO ZMENY U TETO ZALOZKY STATICKY,
			 * TAK TO ZABRANI PRINUTI UZIVATELE K POTVRZENI UKONCENI FORMULARE */
			__b.getForm().checkModifyOnCancel = false;
		}
	}
	/**
	 * Reloading the data makes the browse call iGetWhere again, so every toolbar change takes
	 * effect through this one call.
	 */
	protected void updateSelection() {
		__b.refreshData();
	}
	public void iSetObject(cBrowse b) {
	}
	public void iDrawRowHeader(Graphics g, int row, int y) {
		__b.iDrawRowHeader(g, row, y);
	}
	public Color iGetBkColor(boolean fixed, int col, int row) {
		Color c = __b.iGetBkColor(fixed, col, row);
		// Columns 0 to 2 keep their default colour. A row with MIN_POCET of zero is never
		// highlighted.
		if(col > 2) { 
			double	min_pocet  = cApplet.string2double(__b.getTableText(row, iMIN_POCET));
			if(min_pocet != 0) {
				double	akt_pocet  = cApplet.string2double(__b.getTableText(row, iAKT_POCET)),
						nedod_odb  = cApplet.string2double(__b.getTableText(row, iNEDOD_ODB)),
						nedod_dod  = cApplet.string2double(__b.getTableText(row, iNEDOD_DOD));
				//pokud zadana hodnota pod limitem prekrac to zobrazime barevne
				if(akt_pocet - nedod_odb < min_pocet) {
					__b.paintedTextColor = Color.black;
					c = (nedod_dod > 0)? cobj : cpod;
				}
			}
		}
		return c;	
	}         
	public String iGetWhere(cBrowse b) {		
		String selection = "";
		//Polozky na sklade
		selection += (CB_NASKLADE.getState())?" (AKT_POCET<>0)":"1=1";
		selection += " AND ";
		//Polozky pod limitem
		selection += (CB_PODLIMIT.getState())?" (AKT_POCET-NEDOD_ODB+NEDOD_DOD<MIN_POCET)":"1=1";
		//Hlavni dodavatel
		String dod1 = HLDOD.getText();
		// The supplier values are quoted with single quotes doubled, and each condition is added
		// only when its edit is non-empty.
		String dod1_cond = (nullStr(dod1))?"":" B.HLPARTNER = '"+dod1.replace("'","''")+"' ";
		//Dodavatel
		String dod2 = DOD.getText();
		String dod2_cond = (nullStr(dod2))?"":" A.CENIK IN (SELECT DISTINCT KOD FROM NZ158_DOD WHERE KOD=A.CENIK AND PARTNER = '"+dod2.replace("'","''")+"')";
		// When both supplier fields are filled, a row matches if either condition holds. For
		// example, with both boxes off and only HLDOD "X", the result is "1=1 AND 1=1 AND
		// B.HLPARTNER = 'X' ".
		if(!nullStr(dod1_cond) && !nullStr(dod2_cond)) {
			selection += " AND ( " + dod1_cond + " OR " + dod2_cond + ") ";
		}
		else if(!nullStr(dod1_cond)) {
			selection += " AND  " + dod1_cond;
		}
		else if(!nullStr(dod2_cond)) {
			selection += " AND  " + dod2_cond;
		}

		return selection;
	}
	public String iGetOrderBy(cBrowse b) {
		return null;
	}
  /// Method for displaying barcodes in Stitky
  
  public static void selectAndPrintBarcode(String products_codecol,String tables_name, cBrowse b,cUniEval unieval)
  {
    // With no name, count or warehouse columns, each selected row is printed with a count of 1 and
    // the name and warehouse lists stay empty.
    selectAndPrintBarcode(products_codecol, null,null,tables_name, null, b, unieval);
  }
  public static void selectAndPrintBarcode(String products_codecol,String products_namecol,String products_countcol,String tables_name,String products_skladcol, cBrowse b, cUniEval unieval)
  {
    cApplet ca = cApplet.instance(); 
    int selected[] = b.getTable().getSelectedRows();
    int count = 0;
    double _count;
    String cell = "";
    String kody_produktu = "";
    String nazvy_produktu = "";
    String pocty_produktu = "";
    String sklady_produktu = "";
    
    // With no selection reported, only the current row is printed.
    if(selected == null)
    {
      selected = new int[1];
      selected[0] = b.rowCurrent();
      count = 1;
    }
    else
      count = (selected == null ? b.totalRows() : selected.length);
    int colKod = b.colID(products_codecol);
    int colNazev = (products_namecol == null ? -1 : b.colID(products_namecol));
    //jesli sloupecek s poctem zadany tak jej pouzij jinak -4,59 == 1
    int colPocet = (products_countcol == null ? -1 : b.colID(products_countcol));
    int colSklad = (products_skladcol == null ? -1 : b.colID(products_skladcol));
    String sklad;
    int pocet = 0;
    // Builds parallel "~"-separated lists of codes, names, counts and warehouses, one entry per
    // selected row, in selection order.
    for(int i = 0;i < count;i++)
    {        
      cell = b.getTableText(selected[i],colKod);
      if(!nullStr(kody_produktu))
        kody_produktu = kody_produktu + "~" + cell;
      else
        kody_produktu = cell;
      if(colSklad != -1)
      {
        sklad = b.getTableText(selected[i],colSklad);
        if(!nullStr(sklady_produktu))
          sklady_produktu = sklady_produktu + "~" + sklad.trim();
        else
          sklady_produktu = sklad.trim();
      }
      if(colNazev != -1)
      {
        cell = b.getTableText(selected[i],colNazev); //Nazev zbozi
        if(!nullStr(nazvy_produktu))
          nazvy_produktu = nazvy_produktu + "~" + cell.trim();
        else
          nazvy_produktu = cell.trim();
      }
      //ziskani poctu
      if(colPocet != -1)
      {
        cell = b.getTableText(selected[i],colPocet); //Skladova zasoba
        _count = ca.string2double(cell);
        pocet = (int)cDokEval.round(_count,0);
        // A stock value is used as the label count only when it is a whole number. For example,
        // 5.0 gives 5, while 0.3 and 2.4 each give 1. A negative whole number such as -3 stays -3.
        if((_count < 1) && (_count > 0))
          pocet = 1;
        if(((int)cDokEval.round(_count,0)) - _count != 0)//necele cislo
          pocet = 1;
      }
      else
      {
        pocet = 1;
      }
      if(!nullStr(pocty_produktu))
        pocty_produktu = pocty_produktu + "~" + pocet;
      else
        pocty_produktu = (""+pocet);
    }
    // Hands the lists to the STITKY form, which receives them as text fields and is then loaded.
    PF pf = ca.pf("STITKY");
    pf.setText("LIST_KODY", kody_produktu);
    pf.setText("LIST_NAZVY", nazvy_produktu);
    pf.setText("LIST_POCTY",pocty_produktu);
    // For the INVENTURA table the warehouse list is replaced by the single SKLAD value from the
    // calling form.
    if(tables_name.equals("INVENTURA"))
    {
      sklady_produktu = b.getForm().getText("SKLAD");
    }
    pf.setText("LIST_SKLADY",sklady_produktu);
    pf.setText("FROM_TABLE",tables_name);
    pf.load();
  }
  
}
