/*
 * Serves as a stock browse for building purchase orders. It narrows rows by store, main supplier
 * and typed supplier, and fills computed columns per row from SQL lookups. The user first picks a
 * store and optionally a main supplier in the toolbar choices; each change refreshes the browse.
 * While rows are fetched, iOnFetch writes the last stock date, the cheapest agreed price, the
 * partner offering it and the chosen supplier's price and total. The order button packs the
 * selected rows into a text block and sends it to a server script, which returns the new
 * document's key.
 */
package juno;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cChoice;
import freelance.cLabel;
import freelance.cMenu;
import freelance.iBrowseFetcher;
import freelance.iBrowseVisualiser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class tSK00_OBJ extends tSK00 implements ActionListener,iBrowseFetcher,iBrowseVisualiser
{
	/**
	 * Static, so one setting applies to every instance and picks which form type menu 32 opens.
	 */
	protected static boolean useWFX;
	
	public static void setUseWFXForm(boolean use)
		{
		useWFX=use;
		}

	public boolean onMenu(cMenu m)
		{
		switch (m.menuId)
			{
			case 32:
				// Both branches open the same form but pass the key columns in opposite order,
				// SKLAD,CENIK versus CENIK,SKLAD.
				if (useWFX)	browse.openWFX("fSK00","SKLAD,CENIK","SKLAD,CENIK");
				else browse.openPF("fSK00","CENIK,SKLAD","CENIK,SKLAD");
				return true;
			}
		return super.onMenu(m);
		}
	

	public void onCreate(String n)
		{
		super.onCreate(n);
    // The toolbar and lookups are built only for the browse view, not when the object is used
    // inside a form.
    if (!inForm())
    	{
      __b.setFetcher(this);
      __b.setVisualiser(this);
      CB_NASKLADE.setVisible(false);
      CB_PODLIMIT.setVisible(false);
      HLDOD.setVisible(false);
      PB_OBJEDNAVKA=new cButton();
      PB_OBJEDNAVKA.setText("Vyrob objednávku");
      toolbarAdd(4,4,140,42,PB_OBJEDNAVKA);
      
      // The button keeps its own font family and size and only switches to bold; the same font is
      // reused for the store label below.
      Font fontik=PB_OBJEDNAVKA.getFont();
      PB_OBJEDNAVKA.setFont(cApplet.createFont(fontik.getName(),Font.BOLD,fontik.getSize()));
      PB_OBJEDNAVKA.addActionListener(this);
      CMB_HLDODAVATEL=new cChoice();
      toolbarAdd(355,2,275,21,CMB_HLDODAVATEL);
      // The blank first item means no main supplier; each other item reads "code / name", and
      // later code takes only the part before " / ".
      CMB_HLDODAVATEL.addItem("");
    	sql.SqlImmeRows("SELECT DISTINCT A.HLPARTNER,B.NAZEV FROM NZ158 A, NZA46 B WHERE A.HLPARTNER=B.KOD ORDER BY A.HLPARTNER",2,-1);
    	while(sql.result()) 
    		{
    		CMB_HLDODAVATEL.addItem(sql.SqlImmeNext()+" / "+sql.SqlImmeNext());
    		sql.fetchNext();
        }
      CMB_HLDODAVATEL.addActionListener(new ActionListener() 
      	{
        public void actionPerformed(ActionEvent event)	{updateSelection();}
        }
      );

      cLabel lbl=new cLabel();
      lbl.setHorizontalAlignment(cLabel.CENTER);
      lbl.setText("Sklad");
      lbl.setFont(cApplet.createFont(fontik.getName(),Font.BOLD,fontik.getSize()));
      toolbarAdd(145,3,100,21,lbl);
      CMB_SKLAD=new cChoice();
      toolbarAdd(145,24,100,21,CMB_SKLAD);
      CMB_SKLAD.addItem("");
    	sql.SqlImmeRows("SELECT KOD,NAZEV FROM NZ151 ORDER BY KOD",2,-1);
    	while(sql.result()) 
    		{
    		CMB_SKLAD.addItem(sql.SqlImmeNext()+" / "+sql.SqlImmeNext());
    		sql.fetchNext();
        }
      CMB_SKLAD.addActionListener(new ActionListener() 
      	{
        public void actionPerformed(ActionEvent event)	{updateSelection();}
        }
      );
      
      SHOWDOD.setBounds(450,24,180,21);
      // With the store choice still blank at this point, iGetWhere returns the always-false 1=2
      // filter.
      updateSelection();

      __b.addRowDisabled=true;
      __b.deleteRowDisabled=true;
      cLabel help=new cLabel();
      help.setText("Nejprve vyberte SKLAD.");
      toolbarAdd(635,3,200,21,help);
      help=new cLabel();
      help.setText("Pro zobrazení sjednané ceny vyberte hlavního dodavatele.");
      toolbarAdd(635,24,300,21,help);

      // Column indexes are looked up once here and used by every fetch, paint and order step
      // afterwards.
      icenik=__b.colID("CENIK");
      icena_sjed=__b.colID("CENA_SJED");
      icena_celk=__b.colID("CENA_CELK");
      isklad=__b.colID("SKLAD");
      ipocet=__b.colID("OBJEDNAT");
      iposl_sp_dat=__b.colID("POSL_SP_DAT");
      iopt_partner=__b.colID("OPTIM_PARTNER");
      iopt_cena=__b.colID("OPTIM_CENA");
      
     	}
		}
		
	public boolean onValidate(String fieldName)
		{
		// Fires when the changed field's name occurs in the list string, keeping CENA_CELK equal
		// to quantity times agreed price, e.g. 4 × 12.5 = 50.
		if ("OBJEDNAT,CENA_SJED".indexOf(fieldName)>-1) setDouble("CENA_CELK",getDouble("OBJEDNAT")*getDouble("CENA_SJED"));
		return true;
		}

	public void actionPerformed(ActionEvent e)
		{
		if (e.getSource()==PB_OBJEDNAVKA)
			{
		  int[] sel=__b.getTable().getSelectedRows();
			int selTop=0;
		  int selCount=0;
		  // && binds before ||, so the error shows when both supplier sources are blank, or
		  // whenever no store is chosen.
		  if (nullStr(CMB_HLDODAVATEL.getText()) && nullStr(DOD.getText()) || nullStr(CMB_SKLAD.getText()))
		  	{
		  	cApplet.okBox("Nejprve vyberte sklad a dodavatele.","Chyba");
		  	return;
		  	}
	  	String[]s;
	  	String cell;
	  	String dData=null;
	  	String data="";
	  	String partner;
	  	String sklad=CMB_SKLAD.getText();
      // A blank supplier choice tokenizes to null here, so the typed DOD value becomes the
      // partner.
      s=cApplet.strTokenize(CMB_HLDODAVATEL.getText()," / ");
      if (s==null) partner=DOD.getText(); 
      else partner=s[0];
	  			
		  // Without a selection array only the current row is ordered.
		  if (sel==null)
		  	{
		  	sel=new int[1];
		  	sel[0]=__b.rowCurrent();
		  	selCount=1;
		  	}
		  else if (sel!=null) selCount=sel.length;
	    else selCount=__b.totalRows();

			while (selCount>0)
				{
				cell=__b.getTableText(sel[selTop],icenik);
				// data holds all earlier rows, so each pass appends one line
				// "CENIK~SKLAD~OBJEDNAT~CENA_SJED" plus a newline; two rows give for example
				// "A~01~5~10\nB~01~2~3\n".
				dData=data+cell;
				cell=__b.getTableText(sel[selTop],isklad);
			 	dData += "~" + cell;
				cell=__b.getTableText(sel[selTop],ipocet);
			 	dData += "~" + cell;
				cell=__b.getTableText(sel[selTop],icena_sjed);
	     	dData +=  "~" + cell;
	     	data = dData;
	     	if (!nullStr(data)) data += "\n";
		  	selTop++;
		  	selCount--;
	    	}
	  
      if (!nullStr(data))
      	{
	  		cApplet.fastX().DX("..\\..\\juno\\x\\sk00_obj",par("DATA",data)+par("PARTNER",partner)+
															par("SKLAD",sklad));
        // The reply is split on "/"; a first part starting with "Error" is reported, otherwise the
        // four parts form the new document key.
        String[] q=cApplet.strTokenize(cApplet.fastX().readData,"/");
        if (q!=null)
        	{
        	if (q[0].startsWith("Error")) cApplet.okBox("Při vytváření objednávky došlo k chybě. ["+q[0]+"]","Chyba");
        	else if (cApplet.yesNoText("Byla vytvořena objednávka "+q[0]+"/"+q[1]+"/"+q[2]+"/"+q[3]+".<br>Chcete ji otevřít?"))
        		{
        		// The first and fourth parts are converted to integers before the document is
        		// opened for editing.
        		cDokForm.edit(cApplet.string2int(q[0]),q[1],q[2],cApplet.string2int(q[3]));
        		}
        	}
      	}
      else cApplet.okBox("Nejsou data.","Chyba");
      }
	   }
	   
	protected void updateSelection() 
		{
		__b.refreshData();
		}

	public String iGetWhere(cBrowse b) 
		{
		String w="";
		String sklad=CMB_SKLAD.getText();
		// Without a store no row is shown, since 1=2 is always false.
		if (nullStr(sklad)) return "1=2";
		String[] a=cApplet.strTokenize(sklad," / ");
		// Conditions are joined with AND; for store "01 / Main" and supplier "P1 / X" the result
		// is " SKLAD='01'  AND B.HLPARTNER='P1' ". Quotes are doubled so codes cannot break the
		// literal.
		if (!nullStr(a[0])) w=" SKLAD='"+sqlText(a[0])+"' ";
		String s=CMB_HLDODAVATEL.getText();
		if (!nullStr(s)) 
			{
			 a=cApplet.strTokenize(s," / ");
			 if (nullStr(w)) 
			 	{
			 	w=" B.HLPARTNER='"+sqlText(a[0])+"' ";
			 	}
			 else
			 	{
				w+=" AND B.HLPARTNER='"+sqlText(a[0])+"' ";
			 	}
			}
	  // The typed supplier keeps only items for which it has an agreed price row in NZ158_DOD.
	  s=DOD.getText();
		if (!nullStr(s)) 
			{
			s=s.replace("'","''");
			if (nullStr(w)) 
			 	{
			 	w="  A.CENIK IN (SELECT DISTINCT KOD FROM NZ158_DOD WHERE KOD=A.CENIK AND PARTNER = '"+s+"')";
			 	}
			 else
			 	{
				w+=" AND  A.CENIK IN (SELECT DISTINCT KOD FROM NZ158_DOD WHERE KOD=A.CENIK AND PARTNER = '"+s+"')";
			 	}
			}
		return w;
		}

	public String iGetOrderBy(cBrowse b) 
		{
		return null;
		}

	private static String sqlText(String s)
		{
		return s==null ? null : s.replace("'","''");
		}

	/**
	 * Runs per fetched row; the item and store codes are quote-escaped once and reused in every
	 * query below.
	 */
	public void iOnFetch(int row) 
		{
		double pol_cena=0.0;
		double sjed_cena=0.0;
		String sjed_partner="";
		String optim_partner="";
		String s;
		String cenik=sqlText(__b.getTableText(row,icenik));
		double objednat=cApplet.string2double(__b.getTableText(row,ipocet));
		String sklad=sqlText(__b.getTableText(row,isklad));
	  // Last stock movement date: the newest DAT_UP of document headers whose lines carry this
	  // item and whose prefix equals the store code.
	  sql.SqlImme("SELECT MAX(A.DAT_UP) FROM SK01 A, SK02 B WHERE  A.ROK=B.ROK AND A.DDOK=B.DDOK AND A.PREFIX=B.PREFIX AND A.CDOK=B.CDOK "+
	  							"AND B.CENIK='"+cenik+"' AND A.PREFIX='"+sklad+"'",1);
		if (sql.result())
			{
			__b.setColText(row, iposl_sp_dat, sql.SqlImmeNext());	
			}

		// Cheapest nonzero agreed price in KČ or with no currency set.
		sql.SqlImme("SELECT MIN(CENA_SJED) FROM NZ158_DOD  WHERE KOD='"+cenik+"' "+
		"AND SKLAD='"+sklad+"' AND CENA_SJED<>0 AND CENA_SJED IS NOT NULL AND (MENA_SJED='KČ' OR MENA_SJED IS NULL) ",1);
		if (sql.result())
			{
			pol_cena=sql.SqlImmeNextDouble();
			}
		
		// Cheapest nonzero foreign price, converted using the newest NZ131 rate of its currency as
		// KURZ/MN per unit.
		sql.SqlImme("SELECT MIN(CENA_SJED*NZ131.KURZ/NZ131.MN) FROM NZ158_DOD,NZ131  WHERE NZ158_DOD.KOD='"+cenik+"' "+
		"AND SKLAD='"+sklad+"' AND CENA_SJED<>0 AND CENA_SJED IS NOT NULL AND MENA_SJED=NZ131.KOD AND nz131.datum=(select max(m.datum) from nz131 M where mena_sjed=m.kod)",1);
		if (sql.result())
			{
			sjed_cena=sql.SqlImmeNextDouble();
			}
			
		// The lower nonzero price wins and a query is built to find its partner; e.g. 100 KČ
		// against 80 converted gives 80 from the rate-joined query, and if both are zero the
		// optimum price stays 0 and no partner is looked up.
		if ((pol_cena==0)&&(sjed_cena==0)) {sjed_partner="";}
		else if ((pol_cena!=0)&&(sjed_cena!=0))
			{
			if (pol_cena<sjed_cena)
				{
				sjed_partner="SELECT PARTNER FROM NZ158_DOD "+
											"\tWHERE (MENA_SJED='KČ' OR MENA_SJED IS NULL) AND "+
											"KOD='"+cenik+"' AND SKLAD='"+sklad+"' AND CENA_SJED=";
		  	sjed_partner=sjed_partner+cApplet.double2string(pol_cena);
		  	}
			else
				{
				pol_cena=sjed_cena;
				sjed_partner="SELECT PARTNER FROM NZ158_DOD,NZ131 "+
										 "\tWHERE NZ158_DOD.KOD='"+cenik+"' "+
										 "AND SKLAD='"+sklad+"' AND CENA_SJED*NZ131.KURZ/NZ131.MN=";
		  	sjed_partner=sjed_partner+cApplet.double2string(pol_cena)+" AND MENA_SJED=NZ131.KOD "+
		  	"AND nz131.datum=(select max(m.datum) from nz131 M where mena_sjed=m.kod)";
		  	}
			}
		else
			{
			if (pol_cena!=0)
				{
				sjed_partner="SELECT PARTNER FROM NZ158_DOD "+
											"\tWHERE (MENA_SJED='KČ' OR MENA_SJED IS NULL) AND "+
											"KOD='"+cenik+"' AND SKLAD='"+sklad+"' AND CENA_SJED=";
		  	sjed_partner=sjed_partner+cApplet.double2string(pol_cena);
		  	}
		  else
		  	{
			pol_cena=sjed_cena;
			sjed_partner="SELECT PARTNER FROM NZ158_DOD,NZ131 "+
									 "\tWHERE NZ158_DOD.KOD='"+cenik+"' "+
									 "AND SKLAD='"+sklad+"' AND CENA_SJED*NZ131.KURZ/NZ131.MN=";
		  	sjed_partner=sjed_partner+cApplet.double2string(pol_cena)+" AND MENA_SJED=NZ131.KOD "+
		  	"AND nz131.datum=(select max(m.datum) from nz131 M where mena_sjed=m.kod)";
		  	}
			}

// Hledá doporučenou cenu		
		__b.setColText(row, iopt_cena, cApplet.double2string(pol_cena));
		
		if (sjed_partner !="")
			{
			sql.SqlImme(sjed_partner,1);
			if (sql.result()) {__b.setColText(row,iopt_partner, sql.SqlImmeNext());	}
			}
		
		// The main supplier choice takes precedence over the typed DOD; with neither, the row
		// keeps no supplier price.
		s=CMB_HLDODAVATEL.getText();
		if (!nullStr(s)) 
			{
			s=cApplet.strTokenize(s," / ")[0];
			}
		else if (!nullStr(DOD.getText()))
			{
			s=DOD.getText();
			}
		else return;	
		// When this supplier has a price row, the agreed price and price × ordered quantity
		// overwrite the row's CENA_SJED and CENA_CELK.
		sql.SqlImme("SELECT CENA_SJED FROM NZ158_DOD WHERE PARTNER='"+s.replace("'","''")+"' AND KOD='"+cenik+"' AND SKLAD='"+sklad+"'",1);
		if (sql.result())
			{
			double val=sql.SqlImmeNextDouble();
			__b.setColText(row, icena_sjed, cApplet.double2string(val));	
			__b.setColText(row, icena_celk, cApplet.double2string(val*objednat));	
			}
		}

	public boolean iOnScrollTo(int row, int col)
		{
		if (__b.iOnScrollTo(row, col))
			{
			return true;
			}
		else return false;
		}

	public void iDrawRowHeader(Graphics g, int row, int y)
		{
		__b.iDrawRowHeader(g,row,y);
		}
		
	int icenik,icena_sjed,icena_celk,isklad,ipocet,iposl_sp_dat,iopt_partner,iopt_cena;
	cButton PB_OBJEDNAVKA;
	cChoice CMB_HLDODAVATEL;
	cChoice CMB_SKLAD;
	protected int cx=130;
	protected int cy=2;
	
	/**
	 * The background comes from the parent; only the text colour is changed, making the quantity
	 * and agreed price columns blue.
	 */
	public Color iGetBkColor(boolean rt,int col,int row)
		{
		Color ret;
		ret=super.iGetBkColor(rt,col,row);
		if(__b.modelId(col)==icena_sjed || __b.modelId(col)==ipocet)
			{
			__b.paintedTextColor=Color.blue;
			}
		return ret;
		}
	}
