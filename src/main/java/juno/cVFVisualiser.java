/*
 * Browse visualiser that draws no row headers and takes each cell's background colour from the
 * browse it is attached to.
 */
package juno;

import freelance.cBrowse;
import freelance.iBrowseVisualiser;

import java.awt.Color;
import java.awt.Graphics;

public class cVFVisualiser implements iBrowseVisualiser
 {
 cBrowse theBrowse;
 Color nc = new Color(128,208,255);

 /**
  * Must be called before iGetBkColor, which reads theBrowse.
  */
 public void iSetObject(cBrowse browse) {
   theBrowse=browse;
 }


 public void iDrawRowHeader(Graphics g,int row,int y) {}
 public Color iGetBkColor( boolean isEditable, int row, int col )
  {
  return(theBrowse.iGetBkColor(isEditable,row,col));
  }

 }
