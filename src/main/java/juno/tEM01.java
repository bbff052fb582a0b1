/*
 * Adds asset-state and asset-type choices to a browse toolbar and rebuilds the browse's persistent
 * WHERE clause each time either choice is selected. Type captions map to the code stored in
 * A.TYP_MAJ through TYP_MAJ_LIST. The state choice excludes assets that have an EM03 record with
 * TYP '4', shows only those assets, or leaves the set unfiltered. The "Inventář..." button passes
 * the selected A_KOD to the SC01 browse as both its filter and the default EMID.
 */
package juno;

import freelance.cBrowse;
import freelance.cButton;
import freelance.cChoice;
import freelance.cLabel;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.cibCol;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;

import javax.swing.SwingConstants;

public class tEM01 extends cUniEval implements ItemListener
{
	cBrowse __b;

	/**
	 * Maps each type caption to its A.TYP_MAJ code. As a HashMap, its key order, and so the order
	 * of types in the combo, need not match the order of the put calls.
	 */
	public static HashMap TYP_MAJ_LIST=new HashMap();

	static
	{
		TYP_MAJ_LIST.put("Hmotn\u00fd","1");
		TYP_MAJ_LIST.put("Nehmotn\u00fd","2");
		TYP_MAJ_LIST.put("Hmotn\u00fd drobn\u00fd","3");
		TYP_MAJ_LIST.put("Nehmotn\u00fd drobn\u00fd","4");
		TYP_MAJ_LIST.put("Hmotn\u00fd neodpisovan\u00fd","5");
	}
 	cChoice STAV_MAJ,TYP_MAJ;

	int cx,cy;

	/**
	 * Places a right-aligned label and then a combo at (cx, cy) and advances cx past both. For
	 * example, from cx=2 with widths 98 and 77, the combo starts at 102 and cx ends at 183.
	 */
	cChoice addCmb(String caption,int wl, int wc)
	{
		cLabel lab = new cLabel();
		lab.setHorizontalAlignment(SwingConstants.RIGHT);
		lab.setText(caption);
		toolbarAdd(cx,cy,wl,21,lab);
		cx+=wl+2;

		cChoice cmb = new cChoice();
		toolbarAdd(cx,cy,wc,21,cmb);
		cx+=wc+4;

		return cmb;
	}

	public void onCreate(String cond)
	{
  		super.onCreate(cond);

		if (inBrowse())
		{
	   		__b=browse;
  			browse.prepareToolbar(25);

			cy=2;
			cx=2;

			STAV_MAJ = addCmb("Stav majetku",98,77); 
			STAV_MAJ.addItem("St\u00e1vaj\u00edc\u00ed"); 
			STAV_MAJ.addItem("Vy\u0159azen\u00fd"); 
			STAV_MAJ.addItem("V\u0161e"); 

			TYP_MAJ = addCmb("Typ majetku",98,98); 
			TYP_MAJ.addItem("V\u0161e"); 
			Object[] ks=TYP_MAJ_LIST.keySet().toArray();
			if (ks!=null)
			{
				for (int i=0;i<ks.length;i++)
				{
					TYP_MAJ.addItem((String)ks[i]);				
				}
			}

			// The starting filter is the same exclusion that refreshSelect appends for the first
			// state item, "Stávající".
			__b.setPersistantWhereAndOrder("NOT A.A_KOD IN (SELECT DISTINCT A_KOD FROM EM03 WHERE TYP='4')",null);

			STAV_MAJ.addItemListener(this);
			TYP_MAJ.addItemListener(this);

    		cButton b=new cButton();
    		b.setText("Invent\u00e1\u0159...");
    		b.setName("PB_INVENT");
    		toolbarAdd(cx,cy,100,21,b);
		}
	}

	public boolean onMenu(cMenu menu) 
	{
    if (menu.menuId==32)
    {
      browse.openPF("EM01","A_KOD","A_KOD");
    }

		return super.onMenu(menu);
	}

	public boolean onValidate(String name)
	{
		if (!super.onValidate(name)) return false;

		if ("PB_INVENT".equals(name))
		{
			cBrowse b=applet.wtx("SC01").browse;
			cibCol col=b.cols[b.colID("EMID")];
			// The selected asset's A_KOD becomes the default EMID for new SC01 rows and, on the
			// next line, SC01's filter.
			col.defvalue=__b.getNamedColText("A_KOD");
        	b.setPersistantWhereAndOrder("EMID="+col.defvalue,null);
		}

		return true;
	}

	public void itemStateChanged(ItemEvent ae)
	{
		// Reacting only to SELECTED avoids a second refresh from the paired deselect event.
		if (ae.getStateChange()==ItemEvent.SELECTED)
		{
			refreshSelect();
		}
	}

	void refreshSelect()
	{
		String stav = STAV_MAJ.getText();
		String typ = TYP_MAJ.getText();

		// "Vše" is not a key in the map, so typ becomes null and no type filter is applied.
		if (typ!=null) typ=(String)TYP_MAJ_LIST.get(typ);

		String s;
		if (nullStr(typ))
		{
			// "1=1" lets the state condition be appended with " AND " whether or not a type filter
			// exists. For example, "Nehmotný" with "Vyřazený" gives "A.TYP_MAJ='2' AND A.A_KOD IN
			// (...)".
			s="1=1";
		}
		else
		{
			s="A.TYP_MAJ='"+typ+"'";
		}

		// The state "Vše" appends nothing, so only the type condition applies.
		if ("St\u00e1vaj\u00edc\u00ed".equals(stav))
		{
			s+=" AND NOT A.A_KOD IN (SELECT DISTINCT A_KOD FROM EM03 WHERE TYP='4')";
		}
		else if ("Vy\u0159azen\u00fd".equals(stav))
		{
			s+=" AND A.A_KOD IN (SELECT DISTINCT A_KOD FROM EM03 WHERE TYP='4')";
		}

		__b.setPersistantWhereAndOrder(s,null);
	}
}
