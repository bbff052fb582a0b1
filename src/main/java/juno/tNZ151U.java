/*
 * Validates location rows. Entering a non-empty KOD copies it into CAR_KOD, and CAR_KOD must not
 * already be used by another NZ151U row. Menu 27 with the variant "barcode" hands KOD printing to
 * tSK00 and consumes the menu.
 */
package juno;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cMenu;
import freelance.cUniEval;

public class tNZ151U extends cUniEval
{
	cBrowse brw;

	public boolean onMenu(cMenu menu)
	{
    switch (menu.menuId)
    {
	    case 27:
			if ("barcode".equals(menu.getVariant()))
			{
				tSK00.selectAndPrintBarcode("KOD","NZ151U",browse,this);
				return true;
			}
			break;
    }
    return super.onMenu(menu);
  }

  public boolean onValidate(String name)
  {

    if (!super.onValidate(name)) return false;

    if (name.equals("KOD"))
    {
      if (!cApplet.nullStr(this.getText("KOD")))
      {
        // An empty KOD leaves any existing CAR_KOD unchanged.
        setText("CAR_KOD",this.getText("KOD"));
      }
    }
    else if (name.equals("CAR_KOD"))
    {
      return checkCKOD();
    }
    return true;
  }

  public boolean checkCKOD()
  {
    String CKOD=getText("CAR_KOD");
    String ROWID=getText("ROWID");

    if (cApplet.nullStr(CKOD)) return true;

    // The ROWID comparison excludes the edited row itself, so resaving a row with its own code
    // passes. Up to two columns are read.
    sql.SqlImme("SELECT KOD,CAR_KOD FROM NZ151U WHERE ROWID!='"+ROWID+"' AND CAR_KOD='"+CKOD.replace("'","''")+"'",2);
    if (sql.result())
    {
       // The first column, KOD, names the location that already holds the code.
       String KOD = sql.SqlImmeNext();
       cApplet.okBox("\u010c\u00e1rov\u00fd k\u00f3d mus\u00ed b\u00fdt jedine\u010dn\u00fd, Tento \u010d\u00e1rov\u00fd k\u00f3d ( "+CKOD+" ) je ji\u017e pou\u017eit u um\u00edst\u011bn\u00ed '"+KOD+"'.","Chyba");
       return false;

    }
    return true;
  }
}
