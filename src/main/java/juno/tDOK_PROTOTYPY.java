/*
 * Sets up a document browse in which adding rows is always disabled and deleting is enabled only
 * when the user holds the "UC|DELPRO|" right. With that right, a "Smazat" toolbar button is added
 * and wired to delete the current row. Menu 32 opens the selected row's document in a form and
 * copies it into a new document.
 */
package juno;

import freelance.cBrowse;
import freelance.cButton;
import freelance.cMenu;
import freelance.cUniEval;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class tDOK_PROTOTYPY extends cUniEval implements ActionListener
{
	cBrowse brw;
	cButton del;

	public void onCreate(String name) 
	{
		super.onCreate(name);

		brw=browse;
		
		browse.prepareToolbar(40,false);
		browse.getForm();
		
		del = new cButton();
		del.setText("Smazat");
		browse.addRowDisabled = true;

		if (acmGranted("UC|DELPRO|"))
		{
		    toolbarAdd(10,10,200,20,del);
     		del.addActionListener(this);

		 	browse.deleteRowDisabled=false;
		}
		else
		{
		 	browse.deleteRowDisabled=true;
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		// Uses the browse reference saved in onCreate; this listener is registered only when the
		// delete right was granted.
		brw.deleteRow();
	}

	public boolean onMenu(cMenu menu) 
	{
		boolean done=false;

    switch (menu.menuId) 
    {
      case 32:
			{
				// copy the selected document into a new one
				cDokForm form=cDokForm.edit(getInt("ROK"),getText("DDOK"),getText("PREFIX"),getInt("CDOK"));

				if (form!=null)
				{
					form.uniEval.setForm(form);
					((cDokEval)form.uniEval).dokCopy();
					form.uniEval.endAction();
					done=true;
				}

			}
      break;

		}

		// Any other menu id, and a menu 32 whose edit form did not open, falls through to the base
		// handler.
		if (!done) done=super.onMenu(menu);
    return done;
	}

}
