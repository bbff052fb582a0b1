/*
 * Evaluates a form that creates a document related to the one the user came from. On creation it
 * takes that source form from cLocMenu.activeForm, or failing that from explicitActiveForm, which
 * is used up once, and records the source partner. Before saving it stores a condition selecting
 * the source document in SRCWHERE; after saving it finds the new document and opens it, either
 * directly in an editor or through wro.
 */
package juno;

import fastx.FastX;

import freelance.cApplet;
import freelance.cForm;
import freelance.cUniEval;

import java.util.HashMap;

public class cEvalRelDoc extends cUniEval {
  public static HashMap autoEditDoks=new HashMap();
  cForm activeForm;
  public static cForm explicitActiveForm;
  protected String SRC_PARTNER;

  public void onCreate(String name) {
    super.onCreate(name);
    activeForm=cLocMenu.activeForm;
    if (activeForm==null) activeForm=explicitActiveForm;
    // Cleared at once, so a later form does not pick up a stale source.
    explicitActiveForm=null;
    form.checkModifyOnCancel=false;

    if (activeForm instanceof cDokForm) { SRC_PARTNER=activeForm.getText("PARTNER"); }
    else if (activeForm instanceof cDokBrowse) { SRC_PARTNER=((cDokBrowse)activeForm).browse.getNamedColText("PARTNER"); }
  }

  public boolean canSave() {
    if (activeForm!=null) {
      String SRCWHERE=null;
      if (activeForm instanceof cDokForm) SRCWHERE=((cDokEval)((cDokForm)activeForm).uniEval).getIdCond();
      if (activeForm instanceof cDokBrowse) {
        cDokBrowse dbr=(cDokBrowse)activeForm;
        cDokBrowseEval dbev;
        if ((dbev=(cDokBrowseEval)dbr.browse.uniEval)!=null) { SRCWHERE=dbev.selectedWhere(true,""); }
      }
      setText("SRCWHERE",SRCWHERE);
      return !cApplet.nullStr(SRCWHERE);
    }
    return false;
  }

  public void onSaveOk(FastX postResp) {
    String reply=postResp.readData;
    activeForm.refresh();
    int rok;
    String ddok,prefix;
    int cdok;
    // A reply such as 7/VF/A/12 names the new document. Without a reply, the source condition's
    // columns are renamed to RE01's ROK1 to CDOK1 to find the linked document, preferring a row
    // with SOFT null.
    if (!nullStr(reply)) {
      String[] parts=cApplet.strTokenize(reply,"/");
      rok=cApplet.string2int(parts[0]);
      ddok=parts[1];
      prefix=parts[2];
      cdok=cApplet.string2int(parts[3]);
    }
    else {
      String WHERE=getText("SRCWHERE");
      WHERE=cApplet.strReplace(WHERE,"ROK","ROK1");
      WHERE=cApplet.strReplace(WHERE,"DDOK","DDOK1");
      WHERE=cApplet.strReplace(WHERE,"PREFIX","PREFIX1");
      WHERE=cApplet.strReplace(WHERE,"CDOK","CDOK1");

      sql.SqlImme("SELECT ROK2,DDOK2,PREFIX2,CDOK2 FROM RE01 WHERE "+WHERE+" AND SOFT IS NULL",4);
      if (!sql.result()) sql.SqlImme("SELECT ROK2,DDOK2,PREFIX2,CDOK2 FROM RE01 WHERE "+WHERE,4);
      rok=sql.SqlImmeNextInt();
      ddok=sql.SqlImmeNext();
      prefix=sql.SqlImmeNext();
      cdok=sql.SqlImmeNextInt();
    }

    if (autoEditDoks.get(ddok)!=null) {
      cDokForm.edit(rok,ddok,prefix,cdok);
    }
    else {
      wro(ddok+"\7"+"input=Y"+"\7"
         +"ROK="+rok+"\7"+"DDOK="+ddok+"\7"+"PREFIX="+prefix+"\7"+"CDOK="+cdok);
    }
  }
}
