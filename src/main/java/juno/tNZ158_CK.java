/*
 * Validates barcode-register rows that link a barcode CKOD to a price-list item CENIK. When either
 * field is validated, the trimmed barcode is written back into CKOD. The barcode must be unused by
 * other register rows, and must not equal the KOD of any price-list item other than the row's own
 * CENIK. Menu 27 with the variant "barcode" prints through tSK00.
 */
package juno;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cMenu;
import freelance.cUniEval;

public class tNZ158_CK extends cUniEval 
{
	cBrowse brw;

	public void onCreate(String name)
	{
   		super.onCreate(name);
   		brw=browse;
  	}

	public boolean onValidate(String name)
	{
		if (!super.onValidate(name)) return false;
		// This substring test matches "CKOD", "CENIK" and any other name contained in
		// "CKOD,CENIK".
		if ("CKOD,CENIK".indexOf(name)>-1)
		{
			String ckod = getText("CKOD").trim();
			String kod = getText("CENIK");
			setText("CKOD",ckod);
			String ckodSql = ckod.replace("'","''");

			String rowid=getText("ROWID");
			// Existing rows exclude themselves by ROWID, while new rows must match no register row
			// at all.
			if (!nullStr(rowid))
			{
				sql.SqlImme("SELECT CKOD,CENIK FROM NZ158_CK WHERE CKOD='"+ckodSql+"' AND ROWID!='"+rowid+"' ",2);
				if (sql.result())
				{
					cApplet.okBox("\u010c\u00e1rov\u00fd k\u00f3d '"+ckod+"' je ji\u017e pou\u017eit.(1)","Chyba");
					return false;
				}
			}
			else
			{
				sql.SqlImme("SELECT CKOD,CENIK FROM NZ158_CK WHERE CKOD='"+ckodSql+"' ",2);
				if (sql.result())
				{
					cApplet.okBox("\u010c\u00e1rov\u00fd k\u00f3d '"+ckod+"' je ji\u017e pou\u017eit.(2)","Chyba");
					return false;
				}
			}
			// A barcode equal to its own CENIK skips this lookup. For example, CKOD "123" with
			// CENIK "123" passes, while with CENIK "ABC" an item whose KOD is "123" is a conflict.
			if (!nullStr(kod) && !ckod.equals(kod))
			{
				sql.SqlImme("SELECT KOD,NAZEV FROM NZ158 WHERE KOD='"+ckodSql+"' ",2);
				if (sql.result())
				{
					String kn=sql.SqlImmeNext();
					String nn=sql.SqlImmeNext();

					cApplet.okBox("\u010c\u00e1rov\u00fd k\u00f3d '"+ckod+"' se shoduje s cen\u00edkovou polo\u017ekou "+kn+"/"+nn+".","Chyba");
					return false;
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
				tSK00.selectAndPrintBarcode("CENIK",null,null,"NZ158",null,browse,this);
				return true;
			}
			break;
    	}
    	return super.onMenu(menu);
  }
}
