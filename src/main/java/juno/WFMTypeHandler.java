/*
 * Connects document and project forms to the workflow manager: it registers itself for a set of
 * document type codes, opens the matching form when a workflow subject is shown, and starts a new
 * workflow instance from whatever the focused form holds. A document reference (WRL) is built as
 * TYPE:ROK/TYPE/PREFIX/CDOK from browse columns or from the document form's id, while a project
 * form supplies type EU03 and its own binding string. The menu caption and createInstance test the
 * focused form in the same order, so the caption matches the instance that gets created.
 */
package juno;

import freelance.cAction;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cForm;
import freelance.cUniEval;
import freelance.cWFXForm;
import freelance.plus.transfers.DataTransfers;

import javax.swing.JToolBar;

import swinglance.Control;

import wfm.WFManager;

public class WFMTypeHandler extends WFManager.TypeHandler
{ 
 /**
  * Registers a separate instance, built with the default manager, for the thirteen type codes
  * below; if there is no default manager, nothing is registered.
  */
 public WFMTypeHandler()
 { WFManager manager = WFManager.getDefault();
   if (manager!=null)
   { WFMTypeHandler o = new WFMTypeHandler(manager);
     manager.registerTypeHandler("VF",o);
     manager.registerTypeHandler("DF",o);
     manager.registerTypeHandler("SP",o);
     manager.registerTypeHandler("SV",o);
     manager.registerTypeHandler("BA",o);
     manager.registerTypeHandler("ID",o);
     manager.registerTypeHandler("OV",o);
     manager.registerTypeHandler("OD",o);
     manager.registerTypeHandler("PP",o);
     manager.registerTypeHandler("PV",o);
     manager.registerTypeHandler("PO",o);
     manager.registerTypeHandler("ZA",o);
     manager.registerTypeHandler("EU03",o);
   } 
 }
 public WFMTypeHandler(WFManager manager)
 { super(manager,"Dok");
 }

 @Override
 public void displaySubject(String WRL)
 { if ("EU03".equals(MANAGER.getWRLType(WRL)))
   { cWFXForm form = cApplet.instance().wfx("projekt");
     form.setText("A_KOD",MANAGER.getWRLId(WRL));
     form.load();
   }
   else
   { String[] p = cApplet.strTokenize(MANAGER.getWRLId(WRL),"/");
     // The id must split on slashes into exactly four parts (year, type, prefix and number), e.g.
     // 24/VF/A/7 opens document VF, prefix A, number 7 of year 24; any other shape is ignored.
     if (p!=null && p.length==4)
      cDokForm.edit(cApplet.string2int(p[0]),p[1],p[2],cApplet.string2int(p[3]));
   }
 }
 /**
  * Returns null when no form has focus or a document browse has neither a block nor a current row,
  * so no caption is offered.
  */
 public String createMenuName()
 { cForm aktForm = cApplet.instance().getFocusedForm();
   if (aktForm instanceof cDokBrowse)
   { cDokBrowse b = (cDokBrowse) aktForm;
     if (b.browse.isBlock())
      return "Nová instance s označenými doklady";
     else if (b.browse.rowCurrent() >= 0)
      return "Nová instance s dokladem";
   }
   else if (aktForm instanceof cDokForm)
   { return "Nová instance s dokladem";
   }
   else if (aktForm instanceof cForm)
   { cUniEval eval = aktForm.uniEval;
     if (eval instanceof cProjEval)
      return "Nová instance se projektem";
     else
      return "Nová instance se záznamem";
   }
   return null;
 }
 @Override
 public void createInstance(int mode)
 { try
   { String WRL = null;
     String TYPE = null;

     cForm aktForm = cApplet.instance().getFocusedForm();

     if (aktForm instanceof cDokBrowse)
     { cBrowse b = ((cDokBrowse) aktForm).browse;
       // With a block selection, SelRows visits each selected row and joins their references; TYPE
       // ends up as the type of the last row visited.
       if (b.isBlock())
       { SelRows r = new SelRows();
         b.forEachSelected(r,true);
         WRL = r.WRL;
         TYPE = r.TYPE;
       }
       else if (b.rowCurrent() >= 0)
       { TYPE = b.getNamedColText("DDOK");
        // WRL = DDOK:ROK/DDOK/PREFIX/CDOK
         WRL = TYPE + ":" + b.getNamedColText("ROK") + "/" + TYPE + "/" + b.getNamedColText("PREFIX") + "/" + b.getNamedColText("CDOK");
       }
     }
     else if (aktForm instanceof cDokForm)
     { TYPE = ((cDokForm)aktForm).ddok;
       WRL = TYPE + ":" + ((cDokForm)aktForm).getId();
     }
     else if (aktForm instanceof cForm)
     { cUniEval eval = aktForm.uniEval;
       if (eval instanceof cProjEval)
       { TYPE = "EU03";
         WRL = eval.WCM_getBINDS();
       }
     }

     // Only a mode of zero or below starts an instance; the finally block still clears the last
     // uploaded ids in every mode, and also after an error.
     if (mode<=0)
     { MANAGER.WFM_instance(TYPE,WRL);
     }
   }
   catch (Exception e) { cApplet.errText(e.getMessage()); }
   finally
   { DataTransfers.WCM_lastUploadedIDs = null;
   }
 }

 @Override
 public void addToolButton(JToolBar tb)
 { WFManager.WFM_addToolButton(tb);
 }

 class SelRows extends cAction
 { String WRL,TYPE;
   public boolean onAction(Control control)
   { cBrowse b = (cBrowse) control;
     TYPE = b.getNamedColText("DDOK");
     // Appends this row's reference to those collected so far, separated by
     // WFManager.WRL_PROP_DEL2.
     WRL = cApplet.strcat(WRL,WFManager.WRL_PROP_DEL2,TYPE + ":" + b.getNamedColText("ROK") + "/" + TYPE + "/" + b.getNamedColText("PREFIX") + "/" + b.getNamedColText("CDOK"));
     return true;
   }
 }
}
