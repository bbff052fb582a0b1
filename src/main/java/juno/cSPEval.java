/*
 * Evaluates the fields of an SP document, in its header form and in its detail rows, and
 * recomputes linked price fields whenever one is validated. onValidate dispatches on the field
 * name. Unit price, quantity and discount give DEV, DEV at the form KURZ gives KC, and
 * calcCLO_AND_ON derives CLO and OST_NAKL; editing DEV, KC or a percentage runs the chain the
 * other way. evaluateCENIK loads item data into the static ec* fields, which evalCENIK and evalZJ
 * copy into the row straight after the call. Menu handlers import rows from other documents, stock
 * cards or barcode files, and create a linked SV document.
 */
package juno;

import fastx.FastXSql;
import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cBrowseForm;
import freelance.cEdit;
import freelance.cForm;
import freelance.cMenu;

public class cSPEval extends cDokEval {

  /**
   * Warehouse override shared by all instances: when non-null, evaluateCENIK uses it instead of
   * the document PREFIX for the supplier price lookup.
   */
  public static String sjedCENYSKLAD=null;

  /**
   * Mirrors the form field SHOW_CKOD ("A" means true) and is passed to the cSVEval CKOD helpers on
   * create, new, load and validation.
   */
  boolean showCKOD;

  public static void setSkladForCMZJ(String sklad) {
    sjedCENYSKLAD = sklad;
  }

  /**
   * Doubles single quotes so a value can sit inside a SQL string literal; null is returned as
   * null, which string concatenation renders as the text null.
   */
  private static String sqlQuote(String s) {
    return s==null ? null : cApplet.strReplace(s,"'","''");
  }

  @Override
  public void onCreate(String columns) {
    super.onCreate(columns);
    if (inForm()) {
      saveAsNewColumns = "DAT_UP,PARTNER";
    }
    else {
      detail.saveU2DI = true;
      cSVEval.CKOD_onCreate(this,showCKOD);
    }
  }

  /**
   * The base nc is DEV times KURZ_CLO, and a zero rate is stored back as 1. Example: DEV 200,
   * KURZ_CLO 25, OST_NAKL_P 2, CLO_P 10 and EURO_P 40 give nc 5000, OST_NAKL 100 and CLO 10 * 60 /
   * 10000 * 5000 = 300.
   */
  public void calcCLO_AND_ON() {
    double kurzClo = getDouble("KURZ_CLO");
    if (kurzClo==0.0) setDouble("KURZ_CLO",kurzClo=1.0);
    double nc = getDouble("DEV") * kurzClo;
    setDouble("OST_NAKL",getDouble("OST_NAKL_P") / 100.0 * nc);
    setDouble("CLO",getDouble("CLO_P") * (100.0-getDouble("EURO_P")) / 10000.0 * nc);
  }

  /**
   * DEV is the discounted total CMZJ * POCET_ZJ * (100 - SLEVA_P) / 100, so 12.5 * 4 with a 10 %
   * discount gives 45. KC is DEV at the form KURZ, and then duty and other costs follow from DEV.
   */
  public boolean evalCena() {
    double pocet_zj = getDouble("POCET_ZJ"), cmzj = getDouble("CMZJ");
    setDouble("DEV",cmzj * pocet_zj * (100.0-getDouble("SLEVA_P")) / 100.0);
    setDouble("KC",getDouble("DEV") * getFormDouble("KURZ"));
    calcCLO_AND_ON();
    return true;
  }
  
  /**
   * Inverse of OST_NAKL_P, expressed as a percentage of KC; a zero KC yields 0 rather than a
   * division by zero.
   */
  public void evalOST_NAKL() {
    double kc = getDouble("KC");
    if (kc!=0.0) setDouble("OST_NAKL_P",getDouble("OST_NAKL") / kc * 100.0);
    else setDouble("OST_NAKL_P",0.0);
  }
  
  /**
   * Inverse of the CLO formula with KC as base, e.g. CLO 300, KC 5000 and EURO_P 40 give CLO_P 300
   * * 10000 / (5000 * 60) = 10.
   */
  public void evalCLO_AND_EURO() {
    double kc = getDouble("KC");
    if (kc!=0.0) setDouble("CLO_P",10000.0 * getDouble("CLO") / (kc * (100.0-getDouble("EURO_P"))));
    else setDouble("CLO_P",0.0);
  }
  
  /**
   * DEV is kept as entered; KC and the costs follow, and then the unit price CMZJ is derived back,
   * e.g. DEV 45, POCET_ZJ 4 and SLEVA_P 10 give 45 / (4 * 90 / 100) = 12.5.
   */
  public boolean evalDEV() {
    double pocet_zj = getDouble("POCET_ZJ"), dev = getDouble("DEV");
    String vypcen = cSkLib.SkGetVypCen(getFormText("PREFIX"));
    setDouble("KC",dev * getFormDouble("KURZ"));
    calcCLO_AND_ON();

    // With no quantity, a price mode of "P" for the form PREFIX leaves CMZJ untouched; any other
    // mode sets the quantity to 1, so that CMZJ equals the discounted DEV.
    if (pocet_zj==0.0) {
      if (vypcen.equals("P")) return true;
      setDouble("POCET_ZJ",pocet_zj=1.0);
    }
    setDouble("CMZJ",dev / (pocet_zj * (100.0-getDouble("SLEVA_P")) / 100.0));
    return true;
  }

  public boolean evalKC() {
    // KC is converted back to the document currency and then handled as if DEV had been entered; a
    // zero form KURZ yields a DEV of 0 instead of dividing by zero.
    setDouble("DEV",getFormDouble("KURZ")!=0 ? getDouble("KC") / getFormDouble("KURZ") : 0);
    return evalDEV();
  }
  
  /**
   * Reloads item pricing converted to the newly chosen unit ZJ, stores the converted ZJ_VJ and
   * unit price, and recomputes the totals; it fails when evaluateCENIK fails.
   */
  public boolean evalZJ() {
    if (!evaluateCENIK(getFormText("PREFIX"),getText("CENIK"),getFormText("PARTNER"),getFormText("DAT_UP"),getFormDouble("KURZ"),getText("ZJ"))) return false;
    setDouble("ZJ_VJ",ecZJ_VJ);
    setDouble("CMZJ",ecCENA_SJED);
    return evalCena();
  }

  @Override
  public boolean onValidate(String name) {
    // The base class validates first, and its failure stops all dependent recalculation.
    if (!super.onValidate(name)) return false;
    
    if ("SHOW_CKOD".equals(name) && inForm()) {
      showCKOD = "A".equals(getFormText("SHOW_CKOD"));
      cSVEval.CKOD_check(this,showCKOD);
    }
    else
    if (name.equals("CKOD")) {
      // A scanned code fills the row through evalCAR_KOD, with POCET_ZJ as the quantity column and
      // DEV as the total price column.
      return evalCAR_KOD("CKOD","POCET_ZJ","DEV","EAN");
    }
    else
    if (name.equals("CLO") || name.equals("EURO")) evalCLO_AND_EURO();
    else
    if (name.equals("CLO_P") || name.equals("EURO_P"))
      setDouble("CLO",getDouble("CLO_P") * (100.0-getDouble("EURO_P")) / 10000.0 * getDouble("KC"));
    else
    if (name.equals("OST_NAKL_P"))
      setDouble("OST_NAKL",getDouble("OST_NAKL_P") / 100.0 * getDouble("KC"));
    else
    if (name.equals("OST_NAKL")) evalOST_NAKL();
    else
    // zde je nutne reagovat i na SLEVA_P, protoze cena se postavuje na CMZJ
    if ("~CMZJ~POCET_ZJ~ZJ_VJ~".indexOf("~"+name+"~")!=-1 || !inForm() && name.equals("SLEVA_P"))
      return evalCena();
    else
    if (name.equals("DEV")) return evalDEV();
    else
    if (name.equals("DOD_LIST")) evalDodList();
    else
    if (name.equals("KC")) return evalKC();
    else
    if (name.equals("CENIK")) return evalCENIK();
    else
    if (name.equals("ZJ")) return evalZJ();
    else
    if (name.equals("KURZ")) {
      // fefId 0 is the value for which forEachFunction runs evalDEV. KURZ_CLO follows the new KURZ
      // before detail.forEach is started over the rows, and its result becomes the validation
      // result.
      fefId = 0;
      setDouble("KURZ_CLO",getDouble("KURZ"));
      return detail.forEach(false,true);
    }
    else
    if (name.equals("PARTNER") || name.equals("PARC") || name.equals("DRUH")) {
      if ("DRUH".equals(name)) {
        // The partner stored for the DRUH code is copied only when one is found and PARTNER is
        // still empty; in every other case validation ends here, without the duplicate check
        // below.
        sql.SqlImme("SELECT PARTNER FROM NZ178P WHERE KOD='"+sqlQuote(getText("DRUH"))+"'",1);
        String partner = sql.SqlImmeNext();
        if (nullStr(partner) || !nullField("PARTNER")) return true;
        setText("PARTNER",partner);
        getEdit("PARTNER").evalRelation();
      }
      return evalPartnerParc();
    }
    return true;
  }

  /**
   * Results of the last evaluateCENIK call, shared by all instances; callers read them immediately
   * after the call.
   */
  public static String ecNAZEV;
  public static String ecZJ;
  public static String ecCEL_SAZEB;
  public static String ecCLO_P;
  public static String ecEURO_P;
  public static double ecCENA_SJED;
  public static double ecZJ_VJ;
  public static double ecOST_NAKL_P;
  public static double ecAKT_POCET;

  /**
   * Resets every result first, so no values are left over from an earlier item, and treats a zero
   * rate as 1. It runs four queries in one batch: item header, rate pair, supplier price and stock
   * quantity. It fails only when the item header is missing or a requested unit has no conversion
   * factor.
   */
  public static boolean evaluateCENIK(String prefix, String cenik, String partner, String dat_up, double kurz, String zj) {
    ecAKT_POCET = ecCENA_SJED = ecOST_NAKL_P = ecZJ_VJ = 0.0;
    ecCEL_SAZEB = ecZJ = ecNAZEV = "";
    ecCLO_P = ecEURO_P = "0";
    String sklad,mena;
    if (kurz==0.0) kurz = 1.0;

    // Supplier prices are looked up in the override warehouse when one is set, while the stock
    // quantity below always uses prefix.
    sklad = sjedCENYSKLAD!=null ? sjedCENYSKLAD : prefix;

    FastXSql sql = cApplet.sql();
    String s[] = sql.SqlImmeBatch(
     "SELECT NAZEV,MJ_NASKL,CEL_SAZEB FROM NZ158 WHERE KOD='" + sqlQuote(cenik) + "'" +
     "~SELECT SAZBA,EURO FROM NZ115 WHERE KOD='BATCH{1,3}'" +
     "~SELECT CENA_SJED,MENA_SJED,OST_NAKL FROM NZ158_DOD WHERE KOD='" + sqlQuote(cenik) + "' AND PARTNER='" + sqlQuote(partner) + "' AND SKLAD='" + sqlQuote(sklad) + "'"+
     "~SELECT AKT_POCET FROM SK00 WHERE CENIK='" + sqlQuote(cenik) + "' AND SKLAD='" + sqlQuote(prefix) + "'"
    );

    sql.SqlImmeSetBatchResult(s[0]);
    if (!sql.result()) {
      return false;
    }
    ecNAZEV = sql.SqlImmeNext();
    ecZJ = sql.SqlImmeNext();
    ecCEL_SAZEB = sql.SqlImmeNext();
    // The unit ratio is resolved from the item's stock unit for this warehouse prefix.
    ecZJ_VJ = cSkLib.SkGetZJ_VJForItem(ecZJ,prefix,cenik);

    sql.SqlImmeSetBatchResult(s[1]);
    // Without a rate row, CLO_P and EURO_P keep the default "0"; empty values are also turned into
    // "0".
    if (sql.result()) {
      ecCLO_P = sql.SqlImmeNext();
      ecEURO_P = sql.SqlImmeNext();
      if (nullStr(ecEURO_P)) ecEURO_P="0";
      if (nullStr(ecCLO_P)) ecCLO_P="0";
    }

    sql.SqlImmeSetBatchResult(s[2]);
    // The supplier price is converted from its currency to the document currency: a price of 10 at
    // a rate of 25 on dat_up, with kurz 1, gives 250. Without a supplier row the price and cost
    // percentage stay 0.
    if (sql.result()) {
      ecCENA_SJED = sql.SqlImmeNextDouble();
      mena = sql.SqlImmeNext();
      ecOST_NAKL_P = sql.SqlImmeNextDouble();
      double konKurz = getAktKurz(mena,dat_up);
      ecCENA_SJED = ecCENA_SJED * konKurz / kurz;
    }

    sql.SqlImmeSetBatchResult(s[3]);
    ecAKT_POCET = sql.SqlImmeNextDouble();

    if (zj!=null) { // pri zadane ZJ se cena a ZJ_VJ prepocitaji koeficientem prevodu na tuto ZJ
      double zj_kf = cSkLib.SkGetZJ_VJ(zj,ecZJ,prefix,cenik);
      // A factor of 12 turns a unit price of 2 into 24 and scales ZJ_VJ the same way.
      if (zj_kf!=0.0) {
        ecCENA_SJED *= zj_kf;
        ecZJ_VJ *= zj_kf;
      }
      else {
        cApplet.errMsg("nozjvj");
        return false;
      }
    }

    return true;
  }
  
  /**
   * In a browse, if the item already appears in an earlier row and the user agrees to jump there,
   * the new row is deleted, the cursor moves to that row and false is returned. Otherwise the item
   * data fill the row and the totals are recomputed from the loaded CMZJ.
   */
  public boolean evalCENIK() {
    String cenik = getText("CENIK");
    if (browse!=null) {
      int rc = browse.rowCurrent(),rel = browse.findValueInBrowse("CENIK",cenik);
      if (rc>=0 && rel<rc && applet.yesNoText("Tato polo\u017eka ji\u017e byla zaps\u00e1na. P\u0159ejete si p\u0159ej\u00edt na nalezen\u00fd \u0159\u00e1dek?")) {
        setText("CENIK",null);
        browse.deleteRow();
        browse.scrollTo(rel,browse.colCurrent());
        return false;
      }
    }
    if (!evaluateCENIK(getFormText("PREFIX"),getText("CENIK"),getFormText("PARTNER"),getFormText("DAT_UP"),getFormDouble("KURZ"),null)) return false;

    setText("NAZEV",ecNAZEV);
    setText("ZJ",ecZJ);
    setDouble("OST_NAKL_P",ecOST_NAKL_P);
    setDouble("ZJ_VJ",ecZJ_VJ);
    setText("CLO_P",ecCLO_P);
    setText("EURO_P",ecEURO_P);
    setDouble("CMZJ",ecCENA_SJED);
    setDouble("AKT_POCET",ecAKT_POCET);

    return evalCena();
  }

  /**
   * After a successful currency change, KURZ_CLO is reset to the new KURZ and every row is
   * re-evaluated, as for a KURZ edit.
   */
  protected boolean evalMENA() {
    fefId = 0;
    boolean retValue = super.evalMENA();
    if (retValue) setDouble("KURZ_CLO",getDouble("KURZ"));
    return retValue && detail.forEach(false, true);
  }
  
  /**
   * In the form, a new header starts with the default currency, rate 1 and zero amounts; PREFIX
   * takes the primary warehouse when one is set.
   */
  public void onNew() {
    super.onNew();
    if (inForm()) {
      setText("MENA",cJunoEval.getDefMena());
      setText("KURZ","1");
      setText("KURZ_CLO","1");
      setText("KC","0");
      setText("DEV","0");
      setText("CLO","0");
      setText("OST_NAKL","0");
      setText("SLEVA_P","0");
      getEdit("PREFIX").doSetFocus();
      if (tSK00.primarySklad!=null) setText("PREFIX",tSK00.primarySklad);
      cSVEval.CKOD_onNew(this,showCKOD);
    }
  }
  
  /**
   * Selects what forEachFunction does; only 0 has an action, set just before each detail.forEach
   * call here.
   */
  int fefId;
  
  public boolean forEachFunction() {
    if (fefId==0) evalDEV();
    return true;
  }

  @Override
  public void onLoad() {
    super.onLoad();
    if (inForm()) {
      int cl;
      // Shows OST_NAKL and NAKCENA with two decimals when the detail has those columns; colID
      // returns -1 for a missing one.
      if ((cl=detail.colID("OST_NAKL"))!=-1) detail.cols[cl].dec = 2;
      if ((cl=detail.colID("NAKCENA"))!=-1) detail.cols[cl].dec = 2;
      cSVEval.CKOD_onLoad(this,showCKOD);
    }
  }

  /**
   * Warns when another SK01 document with the same partner and PARC exists. The current document
   * is excluded by its ROK, SP, PREFIX and CDOK, and the notice shows year, prefix and number of
   * the first match. It never blocks validation.
   */
  boolean evalPartnerParc() {
    String partner = getText("PARTNER"),parc = getText("PARC");
    sql.SqlImme("SELECT ROK,PREFIX,CDOK FROM SK01 WHERE PARTNER='"+sqlQuote(partner)+"' AND PARC='"+sqlQuote(parc)+"' AND NOT (ROK="+ROK+" AND DDOK='SP' AND PREFIX='"+PREFIX+"' AND CDOK="+CDOK+")",
                3);
    if (sql.result())
      cApplet.okBox("P\u0159\u00edjemka s t\u00edmto p\u00e1rovac\u00edm \u010d\u00edslem a k\u00f3dem partnera ji\u017e existuje pod \u010d\u00edslem "+
                 sql.SqlImmeNext()+"/SP/"+sql.SqlImmeNext()+"/"+sql.SqlImmeNext()+".",
                 "Upozorn\u011bn\u00ed");
    return true;
  }

  /**
   * Same duplicate check for DOD_LIST; an empty value is skipped.
   */
  boolean evalDodList() {
    String dl = getText("DOD_LIST");
    if (nullStr(dl)) return true;
    sql.SqlImme("SELECT ROK,PREFIX,CDOK FROM SK01 WHERE DOD_LIST='"+sqlQuote(dl)+"' AND NOT (ROK="+ROK+" AND DDOK='SP' AND PREFIX='"+PREFIX+"' AND CDOK="+CDOK+")",
                3);
    if (sql.result())
      cApplet.okBox("P\u0159\u00edjemka s t\u00edmto dodac\u00edm listem ji\u017e existuje pod \u010d\u00edslem "+
                 sql.SqlImmeNext()+"/SP/"+sql.SqlImmeNext()+"/"+sql.SqlImmeNext()+".",
                 "Upozorn\u011bn\u00ed");
    return true;
  }

  /**
   * Fills the row from the NZ158_CK row of the code. CENIK, then ZJ and quantity, are each set and
   * validated in turn, so every later step sees prices recomputed by the earlier one. The user may
   * then enter a total price, validated as cenaCol; an empty code returns true, an unknown one
   * fails.
   */
  public boolean evalCAR_KOD(String ckodCol,String pocetCol,String cenaCol,String typKodu) {
    String typ = typKodu==null ? "" : " AND TYP='"+sqlQuote(typKodu)+"'";
    typ = ""; // filtr podle typu kodu se neuplatnuje
    if (nullStr(getText(ckodCol))) return true;
    sql.SqlImme("SELECT CENIK,POCET,MJ FROM NZ158_CK WHERE CKOD='"+sqlQuote(getText(ckodCol))+"'"+typ,3);
    if (sql.result()) {
      String cenik = sql.SqlImmeNext(),pocet = sql.SqlImmeNext(),mj = sql.SqlImmeNext();
      setText("CENIK",cenik);
      if (!onValidate("CENIK")) return false;
      if (!nullStr(mj)) {
        setText("ZJ",mj);
        if (!onValidate("ZJ")) return false;
      }
      if (!nullStr(pocet)) {
        setText(pocetCol,pocet);
        if (!onValidate(pocetCol)) return false;
      }
      if (applet.inputBox("Cena celkem ("+getFormText("MENA")+")","Zadejte","0.00")) {
        setText(cenaCol,applet.inputString());
        if (!onValidate(cenaCol)) return false;
      }
      checkAutoRowInsertBy(ckodCol);
      return true;
    }
    cApplet.errText("\u010c\u00e1rov\u00fd k\u00f3d nebyl nalezen.");
    return false;
  }

  /**
   * Picks the source table from the document type and maps its columns onto CENIK, ZJ, POCET_ZJ,
   * ZJ_VJ, CMZJ and DEV; FA sources supply a constant ratio of 1. A read-only document or an
   * unknown type returns false.
   */
  boolean importDDOKRows(int rok,String ddok,String prefix,int cdok) {
    if (!editable()) return false;
    String query,cond;
    cond = buildIdCondition(rok,ddok,prefix,cdok);
    if ("SP".equals(ddok)) {
      query = "SELECT CENIK,ZJ,POCET_ZJ,ZJ_VJ,CMZJ,DEV FROM SK02 WHERE "+cond;
    }
    else
    if ("SV".equals(ddok)) {
      query = "SELECT CENIK,ZJ,POCET_ZJ,ZJ_VJ,CMZJ,DEV FROM SK12 WHERE "+cond;
    }
    else if ("DF".equals(ddok)) query = "SELECT CENIK,MJ,POCET_MJ,1,CENA_MJ,CENA_C FROM FA12 WHERE "+cond;
    else if ("VF".equals(ddok)) query = "SELECT CENIK,MJ,POCET_MJ,1,CENA_MJ,CENA_C FROM FA02 WHERE "+cond;
    else if ("OD".equals(ddok) || "OV".equals(ddok)) {
      query = "SELECT CENIK,MJ,POCET_MJ,ZJ_VJ,CENA_MJ,CENA_C FROM OB02 WHERE "+cond;
    }
    else return false;

    // For an SV source, empty header fields are filled through controlValidate, so they validate
    // as if typed: PARTNER from REGDPH, KJ and PARC from the source KJ, DOD_LIST as
    // rok/SV/prefix/cdok.
    if (ddok.equals("SV")) {
      if (nullField("PARTNER")) {
        sql.SqlImme("SELECT KOD_NZA46 FROM REGDPH WHERE KOD_NZA46 IS NOT NULL",1);
        cEdit ed = getEdit("PARTNER");
        ed.setText(sql.SqlImmeNext());
        ed.modify();
        form.controlValidate(ed);
      }
      sql.SqlImme("SELECT KJ FROM SK11 WHERE "+cond,1);
      String kj = sql.SqlImmeNext();
      if (nullField("KJ")) {
        cEdit ed = getEdit("KJ");
        ed.setText(kj);
        ed.modify();
        form.controlValidate(ed);
      }
      if (nullField("PARC")) {
        cEdit ed = getEdit("PARC");
        ed.setText(kj);
        ed.modify();
        form.controlValidate(ed);
      }
      if (nullField("DOD_LIST")) setText("DOD_LIST",""+rok+"/"+ddok+"/"+prefix+"/"+cdok);
    }

    return importRows(sql,detail,query,new String[] {"CENIK","ZJ","POCET_ZJ","ZJ_VJ","CMZJ","DEV"});
  }

  public boolean onMenu(cMenu menu) {
    switch (menu.menuId) {
      case 27:
        if ("barcode".equals(menu.getVariant())) {
          tSK00.selectAndPrintBarcode("CENIK","NAZEV","POCET_ZJ","SK00","PREFIX",detail,this);
          return true;
        }
        break;
      case cSVEval.MSG_IMPROWS: {
        // Asks for year, defaulting to the current one, type, prefix and number; null means the
        // user cancelled.
        String[] s = applet.inputParams("Zadejte ID dokladu (SV,SP,OB,OV)","Rok~Druh~Prefix~\u010c\u00edslo",
                                      Integer.toString(ctDateTime.now().year())+"~~",
                                      "YN~YC~YC~YN");
        if (s==null) return false;
        importDDOKRows(applet.string2int(s[0]),s[1],s[2],applet.string2int(s[3]));
        return true;
      }
      case cSVEval.MSG_IMPROWS2: {
        cForm skForm;
        cBrowseForm bf;
        String where;
        // The FORM variant imports the single stock card open in FSK00. Otherwise the items
        // selected in the SK00 list are imported for this document's warehouse, each with quantity
        // 1.
        if (menu.getVariant().equals("FORM")) {
          skForm = (cForm)applet.getTypedForm("FSK00",cForm.class,false);
          if (skForm==null) {
            applet.errText("Formul\u00e1\u0159 skladov\u00e9 karty nebyl nalezen.");
            return false;
          }
          where = "SKLAD='"+sqlQuote(skForm.getText("SKLAD"))+"' AND CENIK='"+sqlQuote(skForm.getText("CENIK"))+"'";
        }
        else {
          bf = (cBrowseForm)applet.getTypedForm("SK00",cBrowseForm.class,false);
          if (bf==null) {
            applet.errText("Seznam skladov\u00fdch karet nebyl nalezen.");
            return false;
          }
          // Selected values arrive comma-joined, are quoted, and have each comma turned into a
          // quoted separator, so A,B becomes 'A','B' inside the IN list.
          String cl = cApplet.strReplace(sqlQuote(bf.browse.selectedValues("CENIK",",")),",","','");
          where = "SKLAD='"+sqlQuote(getText("PREFIX"))+"' AND CENIK IN ('"+cl+"')";
        }
        importRows(sql,detail,"SELECT CENIK,SKLAD,MJ_VYSKL,1 FROM SK00 WHERE "+where,new String[] {"CENIK","SKLAD","ZJ","POCET_ZJ"});
        return true;
      }
      case cSVEval.MSG_IMP_CK:
        // The "mc" variant starts a DataReader; any other variant imports a barcode file into
        // CENIK and POCET_ZJ.
        if ("mc".equals(menu.getVariant())) {
          new DataReader();
        }
        else (new SKBarcodeImporter(sql)).importFile(detail,"CENIK","POCET_ZJ",null,null);
        return true;
      case cSVEval.MSG_SPSVKOMP:
        // Works only on a saved document; a first RE01 value of 0 is taken to mean no linked SV
        // exists yet.
        if (form.checkModifyAndSave()) {
          sql.SqlImme("SELECT ROK2,PREFIX2,CDOK2 FROM RE01 WHERE ROK1="+ROK+" AND DDOK1='"+DDOK+"' AND PREFIX1='"+PREFIX+"' AND CDOK1="+CDOK+" AND DDOK2='SV'",3);
          if (sql.SqlImmeNextInt()==0) {
            String[] sarr;
            if ((sarr=sqlToList("SELECT KOD ## ' - ' ## NAZEV FROM NZ151 ORDER BY 1"))==null) {
              cApplet.errText("Nen\u00ed zalo\u017een \u017e\u00e1dn\u00fd jin\u00fd sklad.");
              return true;
            }
            applet.inputChoice(cApplet.strGather(sarr,"~"),"Zvolte sklad");
            String sk = applet.inputString();
            if (sk!=null) {
              // Choices read "KOD - NAZEV", so only the code before the separator is kept.
              sk = cApplet.strTokenize(sk," - ")[0];
              if (applet.profile_wfx!=null) {
                String pDV = applet.profile_wfx.get("SP|PREFIX_DATA_VALUES");
                // Wrapping the ~-separated profile list and the code in ~ matches whole entries
                // only: in "A~BC", code B is rejected.
                if (pDV!=null && ("~" + pDV + "~").indexOf("~"+sk+"~")==-1) {
                  cApplet.errText("Sklad je zak\u00e1z\u00e1n profilem (wfx|SP|PREFIX_DATA_VALUES).");
                  return true;
                }
              }
              // Generates the component SV document and opens it for editing when a result is
              // returned.
              XFunctions.XRESULT_SK_SPSVKOMP regen = XFunctions.SK_SPSVKOMP(ROK,PREFIX,CDOK,sk);
              if (regen!=null) cDokForm.edit(regen.R,"SV",regen.P,regen.C);
            }
          }
          else cApplet.errText("Ji\u017e existuje v\u00fddejka komponent.");
        }
        return true;
      default:
        break;
    }
    return super.onMenu(menu);
  }
  
  /**
   * In a document with child documents only these header fields stay editable.
   */
  protected void enableChildDDOKItems() {
    setEnabledList(true,"DAT_UP,POZN,PARC");
  }

}
