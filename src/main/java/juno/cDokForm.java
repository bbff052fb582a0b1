/*
 * Opens and reuses desktop forms for documents keyed by year, type code, prefix and number,
 * mapping each type code to a form template and a table through static maps that are filled at
 * class load and can be extended with registerDDOK. edit and editRoz first search the desktop for
 * a form already holding the document and refresh it; otherwise they build one with createDokForm
 * and load the document. Instance methods cast uniEval to cDokEval, so each form needs such an
 * evaluator. browsesToXIF writes detail rows as ROW{...} text blocks, and read2DokForm reads the
 * same block format back into header controls and detail rows.
 */
package juno;

import fastx.FastXSql;

import freelance.PF;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cControl;
import freelance.cEdit;
import freelance.cibCol;
import freelance.plus.transfers.DataTransfers;

import java.awt.Component;
import java.util.HashMap;
import java.util.Vector;

public class cDokForm extends PF {

  /**
   * Document type code with any "app@" prefix removed; both constructors set it.
   */
  public String ddok;

  /**
   * Prefix that createDokForm puts before "@" in form names when cApplet.APP does not start with
   * "juno".
   */
  public static String defaultJunoApplication = "juno";

  public static void setDefaultJunoApplication(String app) {
    defaultJunoApplication = app;
  }
  public String getId() {
    return ((cDokEval) uniEval).getId();
  }
  /**
   * supplies an ddok valid for registered WTX forms
   */
  public static String obj2DDOK(String name) {
    
    // Keeps only the text after the first '@', so "juno@VF" gives "VF"; a name without '@' comes
    // back unchanged.
    int index = name.indexOf('@');
    if (index != -1)
      return name.substring(index + 1, name.length());
    return name;
  }

  /**
   * supplies  a WTX forms definition for given ddok
   */
  public static String mapDDOK2Form(String name) {
    // Any "app@" prefix, including the '@', is kept and put back in front of the template, so
    // "x@OV" gives "x@OB"; an unregistered code such as "ZZ" gives "UD".
    String part = "";
    int index = name.indexOf('@');

    if (index != -1) {
      part = name.substring(0, index + 1);
      name = name.substring(index + 1, name.length());
    }

    String val = (String)ddok2wfx.get(name);
    
    if (val == null)
      val = "UD";
    return part+val;
  }
  
  public static void registerDDOK(String ddok,String template,boolean registerTemplate,String table){
    // Overwrites any earlier mapping for the same type; with registerTemplate the template also
    // goes into pfForms, so createDokForm opens it by template name.
    ddoks.put(ddok,table);
    ddok2wfx.put(ddok,template);
    if(registerTemplate)
      pfForms.put(template, template);
  }
  public static String mapDDOK2Table(String ddok) {
    // Unregistered types fall back to table "UC01"; '@' prefixes are not stripped here.
    String table = (String) ddoks.get(ddok);
    if (table == null)
      return "UC01";
    return table;
  }
  
  /**
   * Only key presence matters: a template found here is opened by createDokForm through the
   * two-argument constructor.
   */
  public static HashMap pfForms = new HashMap();

  /**
   * Several types share a template, e.g. OV and OD both use OB, and PV and PP both use PO.
   */
  public static HashMap ddok2wfx=new HashMap();
  static {

    ddok2wfx.put("VF", "VF");
    ddok2wfx.put("DF", "DF");
    ddok2wfx.put("SV", "SV");
    ddok2wfx.put("SP", "SP");
    ddok2wfx.put("BA", "BA");
    ddok2wfx.put("PO", "PO");
    ddok2wfx.put("HP", "HP");
    ddok2wfx.put("AV", "AV");
    ddok2wfx.put("OV", "OB");
    ddok2wfx.put("OD", "OB");
    ddok2wfx.put("PV", "PO");
    ddok2wfx.put("PP", "PO");
  }

  /**
   * Table per type; HP and AV share BA01 with BA.
   */
  public static HashMap ddoks=new HashMap();
  static{
    ddoks.put("VF","FA01");
    ddoks.put("DF","FA11");
    ddoks.put("SV","SK11");
    ddoks.put("SP","SK01");
    ddoks.put("BA","BA01");
    ddoks.put("PO","PO01");
    ddoks.put("HP","BA01");
    ddoks.put("AV","BA01");
    ddoks.put("OV","OB01");
    ddoks.put("OD","OB01");
    ddoks.put("PV","PO01");
    ddoks.put("PP","PO01");

    // pfForms is declared above this block, so it already exists here; BA, PO, HP and AV templates
    // are not listed, so createDokForm opens those types by their own code.
    pfForms.put("SV", "SV");
    pfForms.put("SP", "SP");
    pfForms.put("VF", "VF");
    pfForms.put("OB", "OB");
    pfForms.put("DF", "DF");
  }

  /**
   * establish a PFForm
   * @param name PF form name
   * @param who WTXenabled DDOK
   */
  private cDokForm(String name, String who) {
    super(name);
    // Only the type part of who is kept, so ddok never carries the "app@" prefix.
    ddok = obj2DDOK(who);

    DataTransfers.WCM_addToolButton(this.getToolbar());
    maximize();
  }

  /**
   * establish a PFForm depending on WTX enabled DDOK
   * @param who
   */
  private cDokForm(String who) {
    // The form name comes from mapDDOK2Form, so an "app@" prefix in who stays in the name given to
    // the superclass.
    super(mapDDOK2Form(who), cJunoEval.DOK_WTX_PREFIX);
    ddok = obj2DDOK(who);

    DataTransfers.WCM_addToolButton(this.getToolbar());
    maximize();
  }

  public void newDok() {
    // setForm before and endAction after the evaluator call bracket the action; loadDok follows
    // the same order.
    uniEval.setForm(this);
    
    ((cDokEval) uniEval).newDok();
    uniEval.endAction();
  }

  public void loadDok(int rok, String ddok, String prefix, int cdok) {
    uniEval.setForm(this);
    ((cDokEval) uniEval).loadDok(rok, ddok, prefix, cdok);
    uniEval.endAction();
  }

  /**
   *refresh Juno Doc Form (Prepare data for display)
   */
  public void refresh() {
    // CDOK 0 means no document number is loaded, so refresh starts a new document instead of
    // reloading.
    if (((cDokEval) uniEval).CDOK != 0)
      super.refresh();
    else
      newDok();
  }

  /**
   * check if this form edits the given document
   * @param rok year
   * @param ddok document
   * @param prefix document prefix
   * @param cdok document number
   * @return true if edited, false if not
   */
  public boolean edits(int rok, String ddok, String prefix, int cdok) {
    // All four keys must match, and cUCEval evaluators are excluded; editsR is the same test with
    // that exclusion reversed.
    cDokEval e = (cDokEval) uniEval;
    return (rok == e.ROK && ddok.equals(e.DDOK) && prefix.equals(e.PREFIX) &&
            cdok == e.CDOK && !(e instanceof cUCEval));
  }

  public boolean editsR(int rok, String ddok, String prefix, int cdok) {
    cDokEval e = (cDokEval) uniEval;
    return (rok == e.ROK && ddok.equals(e.DDOK) && prefix.equals(e.PREFIX) &&
            cdok == e.CDOK && (e instanceof cUCEval));
  }

  /**
   * edit Document
   * @param rok year
   * @param ddok document type
   * @param prefix document prefix
   * @param cdok document no.
   * @return form
   */
  public static cDokForm edit(int rok, String ddok, String prefix, int cdok) {
    // True for "ZL" and "ZA". The query finds the ZA02 document linked by IDOBJ to the ZA05 entry
    // with type ZL and the given year, prefix and number; when a row comes back, all four keys are
    // replaced so that document is opened instead. Quotes in prefix are doubled.
    if ("ZL,ZA".indexOf(ddok) != -1) {
      FastXSql sql = cApplet.sql();
      String q = "SELECT A.ROK,A.DDOK,A.PREFIX,A.CDOK FROM ZA02 A,ZA05 B WHERE "
          + "A.IDOBJ=B.IDOBJ AND B.ROK=" + rok + " AND B.DDOK='ZL' AND " +
          "B.PREFIX='" + String.valueOf(prefix).replace("'", "''") + "' AND B.CDOK=" + cdok;
      sql.SqlImme(q, 4);
      if (sql.result()) {
        rok = sql.SqlImmeNextInt();
        ddok = sql.SqlImmeNext();
        prefix = sql.SqlImmeNext();
        cdok = sql.SqlImmeNextInt();
      }
    }
    // Each loop iteration ends by resetting dokForm to null unless it broke out, so after the loop
    // it is non-null only for a form that edits this document.
    Component comp[] = cApplet.instance().desktop.getComponents();
    cDokForm dokForm = null;
    // searching displayed form
    if (comp != null)
      for (int i = 0; i < comp.length; i++) {
        if (comp[i] instanceof cDokForm) {
          dokForm = (cDokForm) comp[i];
          if (dokForm.edits(rok, ddok, prefix, cdok))
              break;
        }
        dokForm = null;
      }

    // New forms are created from the possibly remapped type and then loaded; an existing one is
    // brought to the front and refreshed.
    if (dokForm == null) {
       dokForm = createDokForm(ddok);
       dokForm.loadDok(rok, ddok, prefix, cdok);
     }
    else {
      cApplet.instance().select(dokForm);
      dokForm.refresh();
    }
    return dokForm;
  }
  
  /**
   * supply a form for processing of given ddok
   * @param ddok document
   * @return form
   */
  public static cDokForm createDokForm(String ddok) {
    cDokForm dokForm=null;
    // Example: "VF" maps to template VF found in pfForms, giving form "VF" or "app@VF"; an
    // unregistered "XY" maps to "UD", giving "ud"; "BA" maps to BA, which is absent from pfForms,
    // so the one-argument constructor opens "BA" and maps it again.
    String template=mapDDOK2Form(ddok);
    // registered PF forms
    if(pfForms.get(template)!=null)
      dokForm = new cDokForm((cApplet.APP.startsWith("juno") ?
                              template : defaultJunoApplication+"@"+template), ddok);
    else
    if("UD".equals(template))
      dokForm = new cDokForm((cApplet.APP.startsWith("juno") ?
                                      "ud" : defaultJunoApplication+"@ud"), ddok);
    else
      // form named after the ddok itself
      dokForm = new cDokForm((cApplet.APP.startsWith("juno") ?
                                      ddok : defaultJunoApplication+"@"+ddok));
    return dokForm;
  }

  /**
   * edit Document in the UD form
   * @param rok year
   * @param ddok document type
   * @param prefix document prefix
   * @param cdok document no.
   * @return form
   */
  public static cDokForm editRoz(int rok, String ddok, String prefix, int cdok) {
    // Looks for a form whose evaluator is a cUCEval and whose name is "UD" in any case.
    Component comp[] = cApplet.instance().desktop.getComponents();
    // searching displayed form
    cDokForm dokForm = null;
    if (comp != null)
      for (int i = 0; i < comp.length; i++) {
        if (comp[i] instanceof cDokForm) {
          dokForm = (cDokForm) comp[i];
          if (dokForm.editsR(rok, ddok, prefix, cdok) &&
              dokForm.getName().equalsIgnoreCase("UD"))
            break;
        }
        dokForm = null;
      }
    // not found? we create a new one
    if (dokForm == null) {
      // Unless "UD" has been registered, it maps to template "UD" and opens the "ud" form, while
      // the requested type is passed to loadDok.
      dokForm = createDokForm("UD");
      dokForm.loadDok(rok, ddok, prefix, cdok);
    }
    else {
      // load data
      cApplet.instance().select(dokForm);
      dokForm.refresh();
    }
    return dokForm;
  }

  public static void openDokWithData(String ddok, String data, String fieldFilter,
                                     String browseFilter) {
    // Header fields and rows are applied without the clear flag, inside setForm/endAction; the
    // returned message is discarded.
    cDokForm dokForm = cJunoEval.dokForm(ddok);
    dokForm.uniEval.setForm(dokForm);
    read2DokForm(dokForm, data, fieldFilter, browseFilter, false);
    dokForm.uniEval.endAction();
  }

  protected void browsesToXIF(StringBuffer sb, Vector browsesNames) {

    // Removing the detail browse keeps the superclass from exporting it again; it is called only
    // when other browses remain.
    cDokEval e = (cDokEval) uniEval;
    if (e.detail != null)
      browsesNames.remove(e.detail);
    if (e.detail != null) {
      int colcount = e.detail.colcount;
      for (int i = 0; i < e.detail.totalRows(); i++) {
        // Each row becomes "ROW{", then tab-indented name=value lines for visible columns with
        // text, newlines turned into spaces, then "}".
        sb.append(LF);
        sb.append("ROW{");
        for (int fi = 0; fi < colcount; fi++) {
          cibCol f = e.detail.cols[fi];
          String text = e.detail.getTableText(i, fi);
          if (f.visible == 'Y' && text != null) {
            sb.append(LF);
            sb.append(TAB);
            sb.append(f.name);
            sb.append("=");
            sb.append(text.replace('\n', ' '));
          }
        }
        sb.append(LF + "}");
      }
    }
    if (browsesNames.size() > 0)
      super.browsesToXIF(sb, browsesNames);
  }

  static String read2DokForm(cDokForm form, String data, String fieldsFilters,
                             String browseFilters, boolean clear) {
    
    // Returns null when done, when there is no evaluator or when addRow fails; returns a message
    // when validation stops the import.
    cDokEval e = (cDokEval) form.uniEval;
    if (e == null)
      return null;
    cBrowse br = e.detail;
    // Tabs and CRs are dropped before splitting on LF, so indented "name=value" lines start at
    // column 0.
    String r[] = cApplet.strTokenize(cApplet.strReplace(cApplet.strReplace(data, TAB, ""), CR, ""), LF);
    String partner = "";
    boolean head = false;
    boolean row = false;
    FastXSql sql = cApplet.sql();
    for (int i = 0; i < r.length; i++) {
      // "HEADER{" and "ROW{" switch the current block, with ROW{ adding the detail row that later
      // values fill; a line starting with "}" ends the block, and lines outside blocks are
      // ignored.
      if (r[i].indexOf("HEADER{") != -1) {
        head = true;
        row = false;
      }
      else if (r[i].indexOf("ROW{") != -1) {
        row = true;
        head = false;
        if (br != null && !br.addRow())
          return null;
        continue;
      }
      else if (r[i].startsWith("}")) {
        if (head)
          head = false;
        else if (row)
          row = false;
      }
      else if (r[i] != null) {
        // Split at the first '=', so "NOTE=a=b" gives field NOTE and value "a=b".
        int index = r[i].indexOf('=');
        if (index != -1) {
          String fn = r[i].substring(0, index);
          String value = r[i].substring(index + 1, r[i].length());
          // When clear is true, header fields are skipped entirely; row values still apply.
          if(head&&!clear){
            // DODAVATEL_ fields never reach controls directly. NAZEV is only kept for the prompt,
            // so it must come before ICO to appear there. ICO looks up the partner code in NZA46
            // and asks the user when none is found.
            if(fn.startsWith("DODAVATEL_")){
              if(fn.equals("DODAVATEL_NAZEV"))
                partner=value;
              else
              // partner
              if(fn.equals("DODAVATEL_ICO")){
                cEdit partnerEdit=e.getEdit("PARTNER");
                if(partnerEdit!=null){
                  sql.SqlImme("SELECT KOD FROM NZA46 WHERE ICO='"+value.replace("'", "''")+"'",1);
                  if(sql.result())
                    partnerEdit.setText(sql.SqlImmeNext());
                  else{
                    cApplet.instance().inputBox("Identifikujte partnera "+partner+", "+value,"Kód");
                    partnerEdit.setText(cApplet.instance().inputString());
                   }
                  partnerEdit.modify();
                  // A failed validation stops the import; fields already set keep their values.
                  if(!form.controlValidate(partnerEdit))
                    return "Import zastaven s chybou.";
                }
              }
              continue;
            }
            
            // Substring test, so a field passes if its name appears anywhere in the filter text; a
            // null filter lets every field through.
            if(fieldsFilters!=null&&fieldsFilters.indexOf(fn)==-1)
                 continue;
                
            cControl co=form.getControl(fn);
            if(co==null)
              continue;
            co.setText(value);
            if(co instanceof cEdit)
              ((cEdit)co).modify();
            if(!form.controlValidate(co))
              return "Import zastaven s chybou.";
          }
          else
          if (row) {
            if(br!=null){
              if(browseFilters!=null&&browseFilters.indexOf(fn)==-1)
                continue;
             // The value goes to the named column of the detail browse.
             br.setNamedColText(fn,value);
            }
          }
        }
      }
    }
    return null;
  }

  public String getHelp() {
    // Help text comes from the evaluator.
    cDokEval e = (cDokEval) uniEval;
    return e.getHelp();
  }

}
