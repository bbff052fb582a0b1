/*
 * Builds a tree control from a named resource, a copy of it when found, else an empty one. It
 * unpacks only the first few top-level branches and fills the "rok" branch with years, then links
 * the browse and label used by the form.
 */
package juno;

import fastx.Resource;
import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cEdit;
import freelance.cForm;
import freelance.cTreeCtl;
import freelance.cUniEval;

import java.awt.Container;

class cjtree extends cTreeCtl
 {
 cBrowse browse;
 protected cEdit label;

 int X,Y;

 public cjtree(Container cnt, String resource, cBrowse br, cEdit edLabel)
  {
  Resource res = null;

  if(!cApplet.nullStr(resource))
   {
   // Inheritance checking is switched on only around lookup and copy, then reset.
   Resource.bCheckInheritance = true;
   // A name containing '|' is looked up as given; otherwise under "Commanders|".
   res = resource.indexOf('|')>=0 ? cUniEval.resources.findResource(resource):
                                    cUniEval.resources.findResource("Commanders|"+resource);
   if(res != null) res = Resource.copyResourceTo(null,res, false);
   Resource.bCheckInheritance = false;
   }
   if(res == null) res = new Resource();
  // chceme jen nekolik urovni
  expandRoot();
  Resource ch = res.child;
  int i=0;
  // "dokCED" unpacks its first three children, any other resource two.
  int nVisible = "dokCED".equals(resource) ? 3 : 2;
  while(ch != null && i<nVisible)
   {
   ch.btreeUnpack = true;
   ch = ch.next;
   i++;
   }
  // odpocitej roky
  Resource roky = res.findResource("rok");
  if(roky != null)
   { int year = ctDateTime.today().year();
     // Adds one entry per year from the current one down to 1998, each as "y,1000, ,y".
     for(;year>1997;year--)
      {
      String y = Integer.toString(year);
      roky.set(y,y+",1000, ,"+y);
      }
   }
  setResource(this,res);
  this.browse = br;
  this.label=edLabel;
  }

  public cForm getForm() { return( cUniEval.getForm(browse)); }

 }
