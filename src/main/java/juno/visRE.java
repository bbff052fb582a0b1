/*
 * Draws an icon in each browse row header unless the row's SOFT column is "S", and takes
 * background colours from the browse itself.
 */
package juno;

import freelance.cBrowse;
import freelance.cUniEval;
import freelance.iBrowseVisualiser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class visRE implements iBrowseVisualiser
	{
	Image img;
	cBrowse theBrowse;
	
	/**
	 * Must run before any drawing, as it stores the browse and loads the icon.
	 */
	public void iSetObject(cBrowse b)
		{
		theBrowse=b;
		img=cUniEval.resImage("iUseClose");
		}

	public void iSetProperty(String category,String value)
		{}

  public void iDrawRowHeader(Graphics g,int row,int y)
   	{
   	String s=theBrowse.getNamedColText(row,"SOFT");
   	// Rows whose SOFT value is null or anything but "S" get the 16×16 icon.
   	if (!"S".equals(s))
   		{
   		g.drawImage(img,1,y+1,16,16,theBrowse);
			}
		}

	public Color iGetBkColor(boolean editing,int row,int col)
		{
		return theBrowse.iGetBkColor(editing,row,col);
		}
	}
