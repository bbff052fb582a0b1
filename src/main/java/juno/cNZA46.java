/*
 * Extends an NZA46 browse that has a BLOK column: it becomes the browse's visualiser and loader,
 * and it adds a toolbar checkbox plus, with NZ|NZA46_RECODE access, a merge button. The loader's
 * where clause hides rows whose BLOK is 'A' unless the checkbox is ticked, and each toggle reloads
 * the data. Painting turns the text of blocked rows red. Menu items open the NZA46 form,
 * optionally loaded with the current KOD.
 */
package juno;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cButton;
import freelance.cCheckBox;
import freelance.cEdit;
import freelance.cForm;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.cWFXForm;
import freelance.iBrowseLoader;
import freelance.iBrowseVisualiser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class cNZA46 extends cUniEval implements iBrowseVisualiser, iBrowseLoader
{
 int BLOK_ID;
 protected cBrowse __b;
 cCheckBox CB_BLOK;
 String blokCommand;
 static Color bg=new Color(176,192,255);

 public void onCreate(String name)
  { super.onCreate(name);
    if (inBrowse())
     { __b=browse;
       BLOK_ID=browse.colID("BLOK");
       // Without a BLOK column, nothing is attached and CB_BLOK stays null.
       if (BLOK_ID!=-1)
        { __b.setVisualiser(this);
          __b.prepareToolbar(30);
          CB_BLOK=new cCheckBox();
          CB_BLOK.setLabel("Zobrazit i blokované");
          CB_BLOK.setName("CB_BLOK");
          toolbarAdd(10,2,154,21,CB_BLOK);
          if (cUniEval.acmGranted("NZ|NZA46_RECODE"))
           { cButton PB_JOIN=new cButton();
             PB_JOIN.setText("Sloučit označené kódy do...");
             PB_JOIN.setName("PB_JOIN");
             toolbarAdd(164,2,210,21,PB_JOIN);
           }
          String blokTablePrefix=browse.template.get("main|BLOK_TABLE_PREFIX");
          if (blokTablePrefix==null) blokTablePrefix="";
          // A prefix of "T." gives "(T.BLOK<>'A' OR T.BLOK IS NULL)". The IS NULL branch keeps
          // rows without a BLOK value, which the <> test alone would drop.
          blokCommand="("+blokTablePrefix+"BLOK<>'A' OR "+
                      blokTablePrefix+"BLOK IS NULL)";
          CB_BLOK.getControl().addActionListener(
                        new AbstractAction()
                             { public void actionPerformed(ActionEvent e)
                                { __b.refreshData(); }
                             });
          __b.setLoader(this);
          cForm f=browse.getForm();
          // This reload lets the first data already pass through the newly attached loader's
          // filter.
          if (f.pasteTarget==null) __b.refreshData();
          f.checkModifyOnCancel=false;
        }
     }
  }

 public boolean onValidate(String name)
  { if (!super.onValidate(name)) return false;
    if (name.equals("PB_JOIN"))
     { String kody=__b.selectedValues("KOD",",");
       // The selected KOD values are joined with commas. The merge runs only after a target code
       // is entered, and the browse reloads only if the merge succeeds.
       if (kody!=null)
        { applet.inputBox("Zadejte cílový kód","Parametry");
          String newKOD=applet.inputString();
          if (newKOD!=null)
           if (XFunctions.NZA46_join(kody,newKOD)) __b.refreshData();
        }
       return true;
     }
    return true;
  }

 public boolean onMenu(cMenu menu)
  { switch(menu.menuId)
     { case 1: applet.pf(__b.srcApp+"@NZA46"); return true;
       // Opens the form, puts the current row's KOD into PARTNER and loads that record.
       case 32:
        { cWFXForm f=applet.pf(__b.srcApp+"@NZA46");
          ((cEdit)f.getControl("PARTNER")).setText(getText("KOD"));
          f.load();
        }
       return true;
     }
    return false;
  }

 public void iSetObject(cBrowse b)
  { }

 public void iDrawRowHeader(Graphics g,int row,int y)
  { __b.iDrawRowHeader(g,row,y); }

 public Color iGetBkColor(boolean setfields,int col,int row)
  { Color bk=__b.iGetBkColor(setfields,col,row);
    // Only the first three columns are recoloured, and the background is returned unchanged.
    if (col<3)
     if (cApplet.defStr(__b.getTableText(row,BLOK_ID)).startsWith("A"))
      { __b.paintedTextColor=Color.red;
      }
    return bk;
  }

 /**
  * Returning null adds no condition, so blocked rows are shown too.
  */
 public String iGetWhere(cBrowse b)
  { return CB_BLOK.getState() ? null : blokCommand;
  }

 public String iGetOrderBy(cBrowse b)
  { return null;
  }
}
