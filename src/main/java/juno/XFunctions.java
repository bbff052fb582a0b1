/*
 * Client-side wrappers for named server services: each method packs its arguments as FastX
 * parameters, sends them through call with an area and function name, and reads the delimited
 * reply field by field into a result holder. Each result class has one static instance, created on
 * first use and refilled on every call, so a returned object is shared and a later call of the
 * same method overwrites it. A null reply makes a wrapper return null, and missing fields read as
 * an empty string, 0 or 0.0 through retS, retI and retD. Where a service needs a WHERE clause, the
 * prefix is quoted with sqlQuote.
 */
package juno;

import fastx.FastX;

import freelance.cApplet;

/**
 * The reply delimiter _del is a one-character string built from a single byte; call splits every
 * service reply on it.
 */
public class XFunctions
{ protected static String _del = new String(new byte[] {1});
  //------------------------------------------------------------------------------
  private static XRESULT_EM_zustatkovaCena RESULT_EM_zustatkovaCena;
  public static class XRESULT_EM_zustatkovaCena
  {
    public double zustatkova_cenad;
    public double zustatkova_cena_uc;
    public double odpisy;
    public double odpisy_uc;
    public long roky;
  }
  /**
   * Reply fields are positional: fields 0 to 4 fill the five result fields in declaration order,
   * and roky is read through retI, so it never exceeds the int range.
   */
  public static XRESULT_EM_zustatkovaCena EM_zustatkovaCena(int em_kod, String datum)
  {
    if (RESULT_EM_zustatkovaCena == null) RESULT_EM_zustatkovaCena = new XRESULT_EM_zustatkovaCena();

    String[] flds = call("EM","zustatkovaCena",param("A_KOD",em_kod) + param("DATUM",datum));
    if (flds != null)
    { RESULT_EM_zustatkovaCena.zustatkova_cenad = retD(flds,0);
      RESULT_EM_zustatkovaCena.zustatkova_cena_uc = retD(flds,1);
      RESULT_EM_zustatkovaCena.odpisy = retD(flds,2);
      RESULT_EM_zustatkovaCena.odpisy_uc = retD(flds,3);
      RESULT_EM_zustatkovaCena.roky = retI(flds,4);
    }
    else return null;

    return RESULT_EM_zustatkovaCena;
  }
  //------------------------------------------------------------------------------
  private static XRESULT_EM_stav RESULT_EM_stav;
  public static class XRESULT_EM_stav
  {
   public double cena;
   public double cenad;
   public double odpisy;
   public double odpisy_uc;
   public long zvyseni;
   public long rok_zvyseni;
   public String datum_uzavreno;
  }
  /**
   * Reply fields 0 to 4 go to cena, cenad, datum_uzavreno, zvyseni and rok_zvyseni in that order,
   * which differs from the declaration order.
   */
  public static XRESULT_EM_stav EM_stav(int em_kod, String datum)
  {
    if (RESULT_EM_stav == null) RESULT_EM_stav = new XRESULT_EM_stav();
    String[] flds = call("EM","stav",param("A_KOD",em_kod) + param("DATUM",datum));
    if (flds != null)
    { RESULT_EM_stav.cena = retD(flds,0);
      RESULT_EM_stav.cenad = retD(flds,1);
      RESULT_EM_stav.datum_uzavreno = retS(flds,2);
      RESULT_EM_stav.zvyseni = retI(flds,3);
      RESULT_EM_stav.rok_zvyseni = retI(flds,4);
    }
    else return null;

    return RESULT_EM_stav;
  }
  //------------------------------------------------------------------------------
  public static boolean NZA46_recode(String OLD, String NEW)
  {
    // Success means only that a reply arrived; its content is not inspected.
    String[] flds = call("NZA46","recode",param("OLD",OLD)+param("NEW",NEW));
    return flds!=null;
  }
  //------------------------------------------------------------------------------
  public static boolean NZA46_join(String OLD, String NEW)
  {
    // Same contract as NZA46_recode, using the join function.
    String[] flds = call("NZA46","join",param("OLD",OLD)+param("NEW",NEW));
    return flds!=null;
  }
  //------------------------------------------------------------------------------
  private static XRESULT_UC_PARC_stav RESULT_UC_PARC_stav;
  public static class XRESULT_UC_PARC_stav
  {
   public String UCET;
   public String PARTNER;
   public String PARC;
   public String BAN_SPOJ;
   public String STRED;
   public String KJ;
   public String KONST;
   public String MENA;
   public double DEV;
   public long   nRows;
   public String error;
  }
  public static XRESULT_UC_PARC_stav UC_PARC_validate(String UCET, String PARTNER, String PARC, boolean ma, boolean haveUcet)
  {
    if (RESULT_UC_PARC_stav == null) RESULT_UC_PARC_stav = new XRESULT_UC_PARC_stav();
    // CREDIT=1 is sent only when ma is true, and HP=1 only when haveUcet is true; an unset flag is
    // left out entirely rather than sent as 0.
    String[] flds = call("UC","PARC_validate",param("UCET",UCET)+param("PARTNER",PARTNER)+param("PARC",PARC)+(ma?param("CREDIT","1"):"")+(haveUcet?param("HP","1"):""));
    if (flds!=null)
    {
     // The reply has eleven positional fields: fields 0 to 7 are the strings in declaration order,
     // DEV is field 8, nRows is field 9 and error is field 10.
     RESULT_UC_PARC_stav.UCET = retS(flds,0);
     RESULT_UC_PARC_stav.PARTNER = retS(flds,1);
     RESULT_UC_PARC_stav.PARC = retS(flds,2);
     RESULT_UC_PARC_stav.BAN_SPOJ = retS(flds,3);
     RESULT_UC_PARC_stav.STRED = retS(flds,4);
     RESULT_UC_PARC_stav.KJ = retS(flds,5);
     RESULT_UC_PARC_stav.KONST = retS(flds,6);
     RESULT_UC_PARC_stav.MENA = retS(flds,7);
     RESULT_UC_PARC_stav.DEV = retD(flds,8);
     RESULT_UC_PARC_stav.nRows = retI(flds,9);
     RESULT_UC_PARC_stav.error = retS(flds,10);
    }
    else return null;
    return RESULT_UC_PARC_stav;
  }
  //------------------------------------------------------------------------------
  private static XRESULT_SK_SVSLEVA RESULT_SK_SVSLEVA;
  public static class XRESULT_SK_SVSLEVA {
    double SLEVA_P;
    double NETTO_BD;
    double NETTO_SD;
    boolean JE_NETTOCENA;
  }
  //------------------------------------------------------------------------------
  public static XRESULT_SK_SVSLEVA SK_SVSLEVA(int rok, String prefix, int cdok, String druh, String partner, String cenik, String typ_ceny, String sumFLD) {
    if (RESULT_SK_SVSLEVA == null) RESULT_SK_SVSLEVA = new XRESULT_SK_SVSLEVA();
    // sumFLD is appended as ready-made parameter text, so the caller must already have built it
    // with param; null adds nothing.
    String[] flds = call("SK","SV_SLEVA",param("ROK",rok)+param("PREFIX",prefix)+param("CDOK",cdok)+param("DRUH",druh)+param("PARTNER",partner)+param("CENIK",cenik)+param("TYP_CENY",typ_ceny)+(sumFLD!=null?sumFLD:""));
    if (flds!=null) {
      RESULT_SK_SVSLEVA.SLEVA_P = retD(flds,0);

      // Netto prices are read only when the reply has exactly three fields; a shorter reply
      // supplies just SLEVA_P.
      RESULT_SK_SVSLEVA.JE_NETTOCENA = (flds!=null && flds.length==3);
      if (RESULT_SK_SVSLEVA.JE_NETTOCENA) {
       RESULT_SK_SVSLEVA.NETTO_BD = retD(flds,1);
       RESULT_SK_SVSLEVA.NETTO_SD = retD(flds,2);
      }
    }
    else return null;
    return RESULT_SK_SVSLEVA;
  }
  //------------------------------------------------------------------------------
  private static XRESULT_SK_SVSTORNO RESULT_SK_SVSTORNO;
  public static class XRESULT_SK_SVSTORNO {
    int R;
    int C;
    String D;
    String P;
  }
  //------------------------------------------------------------------------------
  public static XRESULT_SK_SVSTORNO SK_SVSTORNO(int rok, String prefix, int cdok, String no_fak) {
    if (RESULT_SK_SVSTORNO == null) RESULT_SK_SVSTORNO = new XRESULT_SK_SVSTORNO();
    // SRCWHERE selects the source SV document, e.g. rok 5, prefix A'B and cdok 12 give ROK=5 AND
    // DDOK='SV' AND PREFIX='A''B' AND CDOK=12; the unquoted prefix is also sent separately as
    // PREFIX.
    String[] flds = call("SK","SV_STORNO",param("SRCWHERE","ROK="+rok+" AND DDOK='SV' AND PREFIX='"+sqlQuote(prefix)+"' AND CDOK="+cdok)+param("PREFIX",prefix)+param("NO_FAK",no_fak));
    if (flds!=null) {
      // Fields arrive as R, D, P, C, which differs from the declaration order R, C, D, P.
      RESULT_SK_SVSTORNO.R = retI(flds,0);
      RESULT_SK_SVSTORNO.D = retS(flds,1);
      RESULT_SK_SVSTORNO.P = retS(flds,2);
      RESULT_SK_SVSTORNO.C = retI(flds,3);
    }
    else return null;
    return RESULT_SK_SVSTORNO;
  }
  //------------------------------------------------------------------------------
  private static XRESULT_SK_SVSP RESULT_SK_SVSP;
  public static class XRESULT_SK_SVSP {
    int R;
    int C;
    String D;
    String P;
  }
  //------------------------------------------------------------------------------
  public static XRESULT_SK_SVSP SK_SVSP(int rok, String prefix, int cdok, String new_prefix) {
    if (RESULT_SK_SVSP == null) RESULT_SK_SVSP = new XRESULT_SK_SVSP();
    // Same SRCWHERE shape as SK_SVSTORNO, but PREFIX carries new_prefix instead of the source
    // prefix.
    String[] flds = call("SK","SV_SP",param("SRCWHERE","ROK="+rok+" AND DDOK='SV' AND PREFIX='"+sqlQuote(prefix)+"' AND CDOK="+cdok)+param("PREFIX",new_prefix));
    if (flds!=null) {
      // Same reply layout as SK_SVSTORNO.
      RESULT_SK_SVSP.R = retI(flds,0);
      RESULT_SK_SVSP.D = retS(flds,1);
      RESULT_SK_SVSP.P = retS(flds,2);
      RESULT_SK_SVSP.C = retI(flds,3);
    }
    else return null;
    return RESULT_SK_SVSP;
  }
  //------------------------------------------------------------------------------
  private static XRESULT_EM_recalcOdpisy RESULT_EM_recalcOdpisy;
  public static class XRESULT_EM_recalcOdpisy {
    public double DELTA_UC;
    public double DELTA_DAN;
  }
  //------------------------------------------------------------------------------
  public static XRESULT_EM_recalcOdpisy EM_recalcOdpisy(int a_kod, String datum) {
    if (RESULT_EM_recalcOdpisy == null) RESULT_EM_recalcOdpisy = new XRESULT_EM_recalcOdpisy();
    String[] flds = call("EM","recalcOdpisy",param("A_KOD",a_kod) + param("DATUM",datum));
    if (flds!=null) {
      RESULT_EM_recalcOdpisy.DELTA_UC = retD(flds,0);
      RESULT_EM_recalcOdpisy.DELTA_DAN = retD(flds,1);
    }
    else return null;
    return RESULT_EM_recalcOdpisy;
  }
  //------------------------------------------------------------------------------
  private static XRESULT_NEZAPLA RESULT_NEZAPLA;
  public static class XRESULT_NEZAPLA {
    int COUNT;
  }
  //------------------------------------------------------------------------------
  public static XRESULT_NEZAPLA FA_NEZAPLA(String ddok, String list) {
    if (RESULT_NEZAPLA == null) RESULT_NEZAPLA = new XRESULT_NEZAPLA();
    String[] flds = call("FA","NEZAPLA",param("DOK_ID_LIST",list)+param("DDOK",ddok));
    if (flds!=null) {
      RESULT_NEZAPLA.COUNT = retI(flds,0);
    }
    else return null;
    return RESULT_NEZAPLA;
  }
  //------------------------------------------------------------------------------
  private static XRESULT_SK_SPSVKOMP RESULT_SK_SPSVKOMP;
  public static class XRESULT_SK_SPSVKOMP {
    int R;
    int C;
    String D;
    String P;
  }
  //------------------------------------------------------------------------------
  public static XRESULT_SK_SPSVKOMP SK_SPSVKOMP(int rok, String prefix, int cdok, String new_prefix) {
    if (RESULT_SK_SPSVKOMP == null) RESULT_SK_SPSVKOMP = new XRESULT_SK_SPSVKOMP();
    // Same as SK_SVSP, except that the source document type in SRCWHERE is SP.
    String[] flds = call("SK","SP_SVKOMP",param("SRCWHERE","ROK="+rok+" AND DDOK='SP' AND PREFIX='"+sqlQuote(prefix)+"' AND CDOK="+cdok)+param("PREFIX",new_prefix));
    if (flds!=null) {
      RESULT_SK_SPSVKOMP.R = retI(flds,0);
      RESULT_SK_SPSVKOMP.D = retS(flds,1);
      RESULT_SK_SPSVKOMP.P = retS(flds,2);
      RESULT_SK_SPSVKOMP.C = retI(flds,3);
    }
    else return null;
    return RESULT_SK_SPSVKOMP;
  }
  //------------------------------------------------------------------------------
  // doubles single quotes so that a value stays inside an SQL string literal
  private static String sqlQuote(String s) { return s == null ? null : s.replace("'", "''"); }
  public static String param(String param, String value) { return FastX.param(param,value); }
  public static String param(String param, int value) { return FastX.param(param,value+""); }
  public static String param(String param, double value) { return FastX.param(param,value); }
  //------------------------------------------------------------------------------
  public static String retS(String[] flds, int fldNo) { return (flds!=null && flds.length>fldNo) ? cApplet.defStr(flds[fldNo]) : ""; }
  public static int    retI(String[] flds, int fldNo) { return (flds!=null && flds.length>fldNo) ?      cApplet.string2int(flds[fldNo]) : 0; }
  public static double retD(String[] flds, int fldNo) { return (flds!=null && flds.length>fldNo) ? cApplet.string2double(flds[fldNo]) : 0.0; }
  //------------------------------------------------------------------------------
  public static String[] call(String area, String func, String params)
  { FastX.XRESULT r = cApplet.instance().fastX().DX("services",param("_A",area)+param("_F",func)+params);
    return r!=null ? cApplet.strTokenize(r.data,_del) : null;
  }
}
