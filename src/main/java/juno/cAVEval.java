/*
 * Field validation for a document form: the DBOP code must exist in NZI5 for the current CR_DB, a
 * PARC change validates the partner account and may fill DBOP from it, and a DEV change
 * recalculates the KC and PUV_DEV amounts from the two rates. New rows in a browse take MENA from
 * the form's PREFIX, and pasting from a UC31 form into the detail grid adds a row.
 */
package juno;

import freelance.cApplet;
import freelance.cControl;
import freelance.cForm;

public class cAVEval extends cDokEval
{
  private String eUCET;

  // doubles single quotes so that typed text stays inside an SQL string literal
  private static String sqlQuote(String s)
  {
    return s == null ? null : s.replace("'", "''");
  }

  public boolean evalDBOP()
  {
    String dbop = getText("DBOP");
    eUCET = null;
    if (!cApplet.nullStr(dbop))
    {
      sql.SqlImme("SELECT UCET FROM NZI5 WHERE CR_DB='" + sqlQuote(getDataText("CR_DB")) + "' AND KOD='" + sqlQuote(dbop) + "'",1);
      if (!sql.result())
      { cApplet.errMsg("dbop_inv");
        return false;
      }
    }
    return true;
  }

  public boolean evalPARC()
  {
    String partner = getText("PARTNER");
    String dbop = getText("DBOP");

    // Runs the DBOP check first, which also resets eUCET to null before it is handed to cParcEval.
    if (!evalDBOP()) return false;

    cParcEval p = new cParcEval(applet,partner,eUCET);
    p.validate(this,getDouble("KURZ"),getDataText("CR_DB").equals("C"),false);
    eUCET = p.resUCET;

    // DBOP is filled from the account only when the user left it empty, taking the first matching
    // KOD.
    if (!cApplet.nullStr(eUCET) && cApplet.nullStr(dbop)) {
      sql.SqlImme("SELECT KOD FROM NZI5 WHERE CR_DB='" + sqlQuote(getDataText("CR_DB")) + "' AND UCET='" + sqlQuote(eUCET) + "'",1);
      if (sql.result()) setText("DBOP",sql.SqlImmeNext());
    }

    return true;
  }

  public void onNew()
  {
    if (inBrowse())
    {
      getFormControl("PREFIX").self().setEnabled(false);
      sql.SqlImme("SELECT MENA FROM NZII6 WHERE KOD='" + sqlQuote(getFormText("PREFIX")) + "'",1);
      setText("MENA",sql.SqlImmeNext());
    }
    super.onNew();
  }

  public boolean onValidate(String name)
  { if (!super.onValidate(name)) return false;
    if (name.equals("DBOP")) return evalDBOP();
    else if (name.equals("PARC")) return evalPARC();
    else if (name.equals("DEV")) return evalDEV();
    return true;
  }

  public boolean evalPREFIX()
  {
    sql.SqlImme("SELECT KOD FROM NZII6 WHERE KOD='" + sqlQuote(getText("PREFIX")) + "'",1);
    if (!sql.result())
    { cApplet.errMsg("prefix_inv");
      return false;
    }
    return true;
  }

  private boolean evalDEV()
  {
    double dev = getDouble("DEV");
    // E.g. DEV 100 with KURZ 25 and PUV_KURZ 24 gives KC 2500 and PUV_DEV 2400.
    setDouble("KC",dev * getDouble("KURZ"));
    setDouble("PUV_DEV",dev * getDouble("PUV_KURZ"));
    return true;
  }

  public boolean postPaste(cForm form, cControl ctrl) {
    if (cForm.isPartOf(ctrl.self(),detail) && form.getName().startsWith("UC31")) {
      int col = detail.colCurrent();
      tUC31_select.postCopy(form,detail.getNamedColText("PARC"));
      if (detail.unEdit(true)) {
        detail.addRow();
        detail.scrollTo(detail.rowCurrent(),col);
        form.setFocus();
      }
      // Returning false here skips the inherited paste handling, which runs only for other sources
      // or targets.
      return false;
    }
    return super.postPaste(form,ctrl);
  }

}
