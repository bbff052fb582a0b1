/*
 * Static helpers that either query a table through the applet's shared SQL connection or call
 * routines in an external library through an XFCALL. The library routines write their results back
 * into in/out arguments, which are then read out, and any failure falls back to a default value.
 */
package juno;

import fastx.FastX;
import fastx.FastXSql;

import freelance.cApplet;

public class cSkLib {
  public static FastXSql sql() { return cApplet.instance().sql(); }

  /* SK_getVYP_CEN -----------------------------------------------------------}{{{*/
  public static String SkGetVypCen(String kod) {
    FastXSql sql = sql();
    // Quotes are doubled before the code is concatenated into the query.
    sql.SqlImme("SELECT VYP_CEN FROM NZ151 WHERE KOD='"+(kod==null ? null : kod.replace("'","''"))+"'",1);
    // Returns the first column of the matched row, or an empty string when no row matched.
    return sql.result() ? sql.SqlImmeNext() : "";
  }/*}}}*/

  /* SK_getZJ_VJ -------------------------------------------------------------}{{{*/
  public static double SkGetZJ_VJForItem(String kod,String text,String clenSK) {
    FastX.XFCALL xfcall = cApplet.instance().XFCALL(1);
    xfcall.
      STRING(kod). // kod
      STRING(text). // text - vraci, menime IO
      STRING(clenSK). // clenSK
      DOUBLE(0.). // vysledna cena je IO
      CALL(cJunoEval.ECOTRON_LIB+"SK_getZJ_VJ");
    // ARGDOUBLE(3) reads the fourth argument, the in/out price; a failed call or a non-zero return
    // gives 0.
    return xfcall.ok() && xfcall.RETINT()==0 ? xfcall.ARGDOUBLE(3) : 0.;
  }/*}}}*/

  public static double SkGetZJ_VJ(String skupina,String kod,String text,String clenSK) {
    // Returns 1 without calling the routine when either code is missing or both are equal.
    if (cApplet.nullStr(skupina) || cApplet.nullStr(kod) || skupina.equals(kod)) return 1.; // ignorovat
    FastX.XFCALL xfcall = cApplet.instance().XFCALL(1);
    xfcall.
      STRING(skupina). // kod skupiny
      STRING(kod). // kod
      STRING(text). // text - vraci, menime IO
      STRING(clenSK). // clenSK
      DOUBLE(0.). // vysledna cena je IO
      CALL(cJunoEval.ECOTRON_LIB+"SK_ZJ_VJ");
    // The price is the fifth argument here, so it is read at index 4.
    return xfcall.ok() && xfcall.RETINT()==0 ? xfcall.ARGDOUBLE(4) : 0.;
  }

  /* SK_nahrady --------------------------------------------------------------}{{{*/
  public static String[] SkNahrady(String shoda) {
    // Delegates with a null code.
    return SkNahrady(null,shoda);
  }
  public static String[] SkNahrady(String kod,String shoda) {
    FastX.XFCALL xfcall = cApplet.instance().XFCALL(1);
    xfcall.
      STRING(shoda).
      STRING(null).
      STRING(null).
      STRING(kod).
      CALL(cJunoEval.ECOTRON_LIB+"SK_nahrady");
    // Gives the second and third arguments as filled in by the routine, or null on failure.
    return xfcall.ok() && xfcall.RETINT()==0 ?
      new String[] { xfcall.ARGSTRING(1), xfcall.ARGSTRING(2) } : null;
  }/*}}}*/
}
// vim: set fdm=marker:
