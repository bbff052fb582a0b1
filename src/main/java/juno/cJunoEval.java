package juno;

import freelance.cApplet;
import freelance.cUniEval;

import javax.swing.JToolBar;

/**
 * Entry points of the juno documents and the settings shared by the evaluators. The right check
 * acmGranted is the framework's cUniEval.acmGranted.
 */
public class cJunoEval extends cUniEval {

  /** Prefix of the view names of the document forms and browses. */
  public static String DOK_WTX_PREFIX = "";

  /** Prefix of the server's stored procedures called with XFCALL. */
  public static String ECOTRON_LIB = "ECOTRON.";

  /**
   * Created on the first workflowButton call and then shared by every later toolbar.
   */
  static WFMTypeHandler wfmHandler;

  /** Opens a new document of type ddok. */
  public static cDokForm dokForm(String ddok) {
    cDokForm form = cDokForm.createDokForm(ddok);
    form.newDok();
    return form;
  }

  /** Opens the browse of the documents ddok; uc01 is the central document register. */
  public static void dokBrowse(String ddok) {
    // The match is exact and case-sensitive, so "UC01" gets the plain document browse.
    if ("uc01".equals(ddok)) new cCEDBrowse(fastX(), ddok);
    else new cDokBrowse(fastX(), ddok, "dokBrowse");
  }

  /** Opens the document browse of ddok with the condition "SQL~label" of an HTML link. */
  public static void dokBrowseWithCond(String ddok, String cond) {
    cDokBrowse b = new cDokBrowse(fastX(), ddok, "dokBrowse");
    if (!cApplet.nullStr(cond)) b.setCond(cond);
  }

  /** s with &, < and > written as HTML/XML entities; null stays null. */
  public static String html(String s) {
    // & must be replaced first: if it were replaced last, the &lt; made from "a<b" would become
    // &amp;lt;.
    return cApplet.strReplace(cApplet.strReplace(cApplet.strReplace(s,"&","&amp;"),"<","&lt;"),">","&gt;");
  }

  /** Home currency. */
  public static String getDefMena() {
    return cApplet.getDBParamText("ECOTRON|mena");
  }

  public static boolean isHomebanking() {
    // Only the value A turns it on; any other value counts as off.
    return "A".equals(cApplet.getDBParamText("ECOTRON|homebanking"));
  }

  /** Asks the server for the report name, params being its file and parameters. */
  public static void report(String name, String params) {
    cApplet.instance().viewdx(params);
  }

  /** Adds the workflow manager's button, registering the document types on first use. */
  public static void workflowButton(JToolBar tb) {
    if (wfmHandler == null) wfmHandler = new WFMTypeHandler();
    wfmHandler.addToolButton(tb);
  }
}
