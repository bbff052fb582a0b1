/*
 * Adds a year filter to an inventory browse. The combo lists "Vše" followed by each distinct year
 * of INVENT00.DATUM, newest first. It preselects the current year and rewrites the browse's
 * persistent WHERE clause whenever a year is selected. In form mode none of this is built.
 */
package juno;

import fastx.ctDateTime;

import freelance.cBrowse;
import freelance.cChoice;
import freelance.cLabel;
import freelance.cMenu;
import freelance.cUniEval;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class tINVENTURA extends cUniEval implements ItemListener
{
 	cChoice ROK;
 	cBrowse __b;

	public void onCreate(String name)
	{
  		super.onCreate(name);

		if (!inForm())
		{
   		__b=browse;
	    int x=2,y=2;

  			browse.prepareToolbar(35,false);

		    cLabel lab = new cLabel();
		    lab.setText("Rok");
		    toolbarAdd(x,y,40,21,lab);
		    x+=42;

		    ROK = new cChoice();
		    toolbarAdd(x,y,60,21,ROK);
		    x+=62;

		    ROK.addItem("V\u0161e");
		    // Each row returns one column; SqlImmeNext reads it, and fetchNext advances until
		    // result() is false.
		    sql.SqlImmeRows("SELECT DISTINCT #year[DATUM] FROM INVENT00 ORDER BY #ge[1] desc",1,-1);
		    while (sql.result())
		    {
		     	ROK.addItem(sql.SqlImmeNext());
		      	sql.fetchNext();
    		}
			ctDateTime currentWorkingDate = new ctDateTime();

		    ROK.setText(currentWorkingDate.year()+"");

		    ROK.addItemListener(this);
			// Called directly so the first filter follows the preselected year without waiting for
			// an item event.
			refreshSelect();
		}
	}

	public boolean onMenu(cMenu menu) 
	{
    if (menu.menuId==32)
    {
      browse.openPF("INVENTURA","A_KOD","A_KOD");
    }
    else if (menu.menuId==1)
    {
      applet.pf("INVENTURA");
    }
		return super.onMenu(menu);
	}

	public void itemStateChanged(ItemEvent ae)
	{
		if (ae.getStateChange()==ItemEvent.SELECTED)
		{
			refreshSelect();
		}
	}

	protected void refreshSelect()
	{
		__b.setPersistantWhereAndOrder(getSelect(),null);
	}

	protected String getSelect()
	{
		String rok = ROK.getText();
		String s;
		// An empty value or "Vše" disables the year filter. Any other year text is inserted
		// unquoted into a numeric comparison.
		if (nullStr(rok) || rok.equals("V\u0161e"))
		{
			s="1=1";
		}
		else
		{
			s="(#year[DATUM]="+rok+")";
		}
		return s;
	}
}
