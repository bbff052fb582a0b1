/*
 * Adds to a copy-selection browse a hidden label and a disabled edit field that list the names of
 * items copied so far. Each postCopy appends a name and reveals both controls; the static form
 * records that at least one copy happened.
 */
package juno;

import freelance.cApplet;
import freelance.cBrowseForm;
import freelance.cEdit;
import freelance.cForm;
import freelance.cLabel;
import freelance.cUniEval;

public class tUC31_select extends cUniEval
	{
	cEdit list;
	cLabel label;
	protected boolean anyCopy;
	int copyCount;

	public void onCreate(String name)
		{
		super.onCreate(name); 
		if (!inForm())
			{
			// The toolbar is enlarged so the label and the list fit below the header.
			browse.prepareToolbar(70);
			cForm f=browse.getForm();
			label=new cLabel(f,10,f.stdHeaderSize+5,130,22,"Dosud zkopírováno");
			list=new cEdit(f,10,f.stdHeaderSize+30,f.getSize().width-20,22);
			label.setVisible(false);
			list.setVisible(false);
			list.setEnabled(false);
			f.checkModifyOnCancel=false;
			}
		}

	/**
	 * Needs onCreate to have run in the browse view, since only there are list and label created;
	 * empty text is passed to strcat as null.
	 */
	public void postCopy(String copyName)
		{
		String s=list.getText();
		if ("".equals(s)) s=null;
		list.setText(cApplet.strcat(s,", ",copyName));
		label.self().setVisible(true);
		list.self().setVisible(true);
		}
		
	/**
	 * f must be a cBrowseForm whose uniEval is a tUC31_select, or the cast fails.
	 */
	public static void postCopy(cForm f,String copyName)
		{
		tUC31_select t=(tUC31_select)((cBrowseForm)f).uniEval;
		t.postCopy(copyName);
		t.anyCopy=true;
		}
	}
