/*
 * Adds a date field and a rate-import button to a browse toolbar, and acts as the browse's loader
 * so rows are limited to the entered DATUM. Edits to the date reach iEdited, which reloads the
 * browse. The import button runs "imp_kurz.hp" through cApplet.hp.
 */
package juno;

import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cControl;
import freelance.cEdit;
import freelance.cLabel;
import freelance.cUniEval;
import freelance.iBrowseLoader;
import freelance.iEditNotification;

public class tNZ131 extends cUniEval implements iBrowseLoader,iEditNotification
{
	cBrowse __b;
	cEdit DATUM;

	public void onCreate(String name)
	{
	   	super.onCreate(name);

	   	if (!inForm())
	   	{
		   	__b=browse;
			__b.prepareToolbar(33);

			cLabel l;
			toolbarAdd(10,6,77,21,l=new cLabel());
			l.setText("Datum");

			DATUM=new cEdit();
			DATUM.setType('D');
			DATUM.setName("DATUM");
			toolbarAdd(80,6,91,21,DATUM);


			cButton b;
			b=new cButton();
			b.setName("PB_IMPORT");
			b.setText("Import kurz\u016f \u010cNB...");
			toolbarAdd(180,6,175,21,b);
			DATUM.checkModify=false;

			DATUM.editNotification=this;

			// The loader is set before refreshData so that the first load already uses iGetWhere.
			__b.setLoader(this);
			__b.refreshData();

		}

	}

	public void iSetObject(cBrowse browse)
	{

	}

	public boolean onValidate(String name)
	{
		if ("PB_IMPORT".equals(name))
		{
			cApplet.hp("imp_kurz.hp");
		}

		return true;
	}

	public String iGetWhere(cBrowse browse)
	{
		String str = DATUM.getText();
		// An empty date returns null, so no date condition is supplied.
		if (nullStr(str)) return null;

		return " DATUM= "+ctDateTime.sDate2SQL(str);
	}

	public String iGetOrderBy(cBrowse browse)
	{
		return null;
	}

	/**
	 * Called through editNotification after DATUM is edited, so the list tracks the date.
	 */
	public void iEdited(cControl control)
	{
		__b.refreshData();
	}
}
