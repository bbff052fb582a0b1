/*
 * Evaluates the fields of one document line, and the form's per-side totals, as the user edits
 * them. On load, KC is summed from BA02 for each CR_DB value into V_C and V_D. onValidate sends
 * each edited field to a recalculation that keeps the amounts linked: KC = DEV × KURZ and PUV_DEV
 * = DEV × PUV_KURZ. Rates are cached per currency and date in kurzy. A partner check may change
 * the currency and derive a second rate through puvkurzPUV_KURZ. Pasting from UC31 forms prepares
 * a new detail row first and hands the result back afterwards.
 */
package juno;

import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cControl;
import freelance.cForm;
import freelance.cMenu;

import java.util.HashMap;

public class cBAEval extends cDokEval {
  /**
   * Account returned by the partner check in evalPARC. evalDBOP clears it on every call.
   */
  private String eUCET;
  /**
   * Rate set by _getPuvKurzAndDev and read by validatePuvKurz. It is 0 when no rate could be
   * found.
   */
  private double puvkurzPUV_KURZ;
  /**
   * Menu id handled in onMenu; it opens fZAL_VF for the detail.
   */
  static final int MSG_DANDOK=70000;
  /**
   * Rate cache keyed by MENA, a slash, then DAT_PLAT. getAK and evalKURZ create it on first use,
   * and evalKURZ overwrites entries with the rate shown in KURZ.
   */
  private HashMap kurzy; 

  public void onCreate(String dataName) {
    super.onCreate(dataName);
    if (inForm()) {
      // Two decimals for the per-side totals filled in onLoad.
      getEdit("V_C").decimals = 2;
      getEdit("V_D").decimals = 2;
    }
  }

  public void onLoad() {
    super.onLoad();
    if (inForm()) {
      // The totals are reset first, so a side with no rows shows zero.
      setText("V_C","0.00");setText("V_D","0.00");
      // Each row's CR_DB value becomes the field suffix, so the C and D sums land in V_C and V_D.
      sql.SqlImmeRows("SELECT CR_DB,SUM(KC) FROM BA02 WHERE ROK="+ROK+
                      " AND DDOK='"+DDOK+"' AND PREFIX='"+PREFIX+"' AND CDOK="+CDOK+
                      " GROUP BY CR_DB ORDER BY CR_DB",2,-1);
      while (sql.result()) {
        String crDb=sql.SqlImmeNext();
        setDouble("V_"+crDb,sql.SqlImmeNextDouble());
        sql.fetchNext();
      }
    }
  }

  public boolean evalDBOP() {
    String dbop=getText("DBOP");
    eUCET=null;
    if (!cApplet.nullStr(dbop)) {
      // Only a non-empty DBOP is checked, and its account taken; an empty code is accepted without a lookup.
      sql.SqlImme("SELECT UCET FROM NZI5 WHERE CR_DB='"+sqlStr(getDataText("CR_DB"))+"' AND KOD='"+sqlStr(dbop)+"'",1);
      // No NZI5 row for this CR_DB and code rejects the field with an error.
      if (!sql.result()) {cApplet.errMsg("dbop_inv");return false;}
      setText("UCET",sql.SqlImmeNext());
    }
    return true;
  }

  public boolean evalPARC() {
    String partner=getText("PARTNER");
    String dbop=getText("DBOP");
    // DBOP is checked first so that UCET holds its account before the partner check reads it.
    if (!evalDBOP()) return false;
    cParcEval parcEval=new cParcEval(applet,partner,getText("UCET"));
    // The last argument is true only when bit 2 of the current row's flags is clear.
    parcEval.validate(this,getDouble("KURZ"),getDataText("CR_DB").equals("C"),false,false,(browse.getRowFlags(browse.rowCurrent()) & 2)==0);
    eUCET=parcEval.resUCET;
    if (!cApplet.nullStr(parcEval.resMENA)) setText("MENA",parcEval.resMENA);
    getPuvKurzAndDev(getText("MENA"),parcEval.resMENA);
    // DBOP is filled in only when the partner check gave an account and the user left DBOP empty;
    // the code is found by looking up that account in reverse.
    if (!cApplet.nullStr(eUCET) && cApplet.nullStr(dbop)) {
      sql.SqlImme("SELECT KOD FROM NZI5 WHERE CR_DB='"+sqlStr(getDataText("CR_DB"))+"' AND UCET='"+sqlStr(eUCET)+"'",1);
      if (sql.result()) setText("DBOP",sql.SqlImmeNext());
      setText("UCET",eUCET);
    }
    return true;
  }

  public void onNew() {
    if (inBrowse()) {
      getFormControl("PREFIX").self().setEnabled(false);
      // A new browse row locks PREFIX, takes its currency from NZII6 for that prefix, and takes
      // its rate through getAK(true).
      sql.SqlImme("SELECT MENA FROM NZII6 WHERE KOD='"+sqlStr(getFormText("PREFIX"))+"'",1);
      setText("MENA",sql.SqlImmeNext());
      setDouble("KURZ",getAK(true));
    }
    super.onNew();
  }

  public boolean onValidate(String name) {
    if (!super.onValidate(name)) return false;
    if (name.equals("DBOP")) return evalDBOP();
    if (name.equals("PARC")) return evalPARC();
    if (name.equals("DEV")) return evalDEV();
    if (name.equals("KC")) return evalKC();
    if (name.equals("PUV_DEV")) return evalPUV_DEV();
    if (name.equals("PUV_KURZ")) return evalPUV_KURZ();
    if (name.equals("KURZ")) return evalKURZ();
    // A new date or currency reloads the rate through the cache, and evalKURZ then recomputes KC.
    if (name.equals("DAT_PLAT") || name.equals("MENA")) {
      setDouble("KURZ",getAK(false));
      return evalKURZ();
    } else {
      if (name.equals("PARTNER")) {
        // The bank connection is copied from the partner record only when the field is still
        // empty.
        if (nullField("BAN_SPOJ")) {
          sql.SqlImme("SELECT BAN_SPOJ FROM NZA46 WHERE KOD='"+sqlStr(getText())+"'",1);
          setText("BAN_SPOJ",sql.SqlImmeNext());
        }
      }
    }
    return true;
  }

  public double getAK(boolean first) {
    String mena=getText("MENA");
    String datPlat=getText("DAT_PLAT");
    if (kurzy==null) kurzy=new HashMap();
    // Each currency and date pair is looked up once; later calls reuse the stored value.
    Double aktKurz=(Double)kurzy.get(mena+"/"+datPlat);
    if (aktKurz==null) {
      aktKurz=getAktKurz(mena,datPlat,first);
      kurzy.put(mena+"/"+datPlat,aktKurz);
    }
    return aktKurz;
  }

  public boolean evalPREFIX() {
    sql.SqlImme("SELECT KOD FROM NZII6 WHERE KOD='"+sqlStr(getText("PREFIX"))+"'",1);
    if(!sql.result()) {cApplet.errMsg("prefix_inv");return false;}
    return true;
  }

  public boolean getPuvKurzAndDev(String mena,String resMena) {
    boolean retval;
    retval=_getPuvKurzAndDev(mena,resMena);
    setDouble("PUV_KURZ",puvkurzPUV_KURZ);
    setDouble("PUV_DEV",0.0);
    return validatePuvKurz() && retval;
  }

  /**
   * Returns 0 and stops when no partner currency is given. When the currencies differ, the rate
   * comes from one of three cases: the inverse of the partner-currency rate when MENA is the
   * default currency; MENA's rate when the partner currency is the default; otherwise a ratio of
   * two rates rounded to 6 places. For example, a partner currency of EUR (resKurz 1) and MENA at
   * 25 per euro give 1/25 = 0.04.
   */
  public boolean _getPuvKurzAndDev(String mena,String resMena) {
  	double resKurz=0,aktKurz=0;
  	String dat=getFormText("DAT_UP");
  	String defMena=cJunoEval.getDefMena();
    mena=cApplet.defStr(mena);
    resMena=cApplet.defStr(resMena);
  	puvkurzPUV_KURZ=0.00;
    if (cApplet.nullStr(resMena)) return true; //vychozi mena neni nastavena
  	if (!mena.equals(resMena)) {
  	  if (mena.equals(defMena)) {
  		puvkurzPUV_KURZ=getAktKurz(resMena,getFormText("DAT_UP"));
		// The zero check avoids dividing by zero when no rate exists.
		if (puvkurzPUV_KURZ!=0) puvkurzPUV_KURZ=1/puvkurzPUV_KURZ;
  	  } else {
  		if (resMena.equals(defMena)) {
  		  puvkurzPUV_KURZ=getAktKurz(mena,dat);
  		} else {
  		  if (resMena.equals("EUR") || mena.equals("EUR")) {
  		    boolean konverze=true;
  		    if (resMena.equals("EUR")) {resKurz=1; konverze=true;}
  		    else {
  		      // Uses the latest EUR rate dated on or before DAT_UP. With no row, konverze stays
  		      // false and the rate stays 0.
  		      sql.SqlImme("SELECT KURZ FROM NZ131_EU WHERE KOD='"+sqlStr(resMena)+"' AND DATUM="+
                          "(SELECT MAX(DATUM) FROM NZ131_EU WHERE KOD='"+sqlStr(resMena)+"' AND DATUM<="+
                          ctDateTime.sDate2SQL(dat)+")",1);
  		      konverze=sql.result();
              if (konverze) resKurz=sql.SqlImmeNextDouble();
            }
  	        if (konverze) {
  		      if (mena.equals("EUR")) {aktKurz=1; konverze=true;}
  		      else {
  			    sql.SqlImme("SELECT KURZ FROM NZ131_EU WHERE KOD='"+sqlStr(mena)+"' AND DATUM="+
                            "(SELECT MAX(DATUM) FROM NZ131_EU WHERE KOD='"+sqlStr(mena)+"' AND DATUM<="+
                            ctDateTime.sDate2SQL(dat)+")",1);
  			    konverze=sql.result();
          		if (konverze) aktKurz=sql.SqlImmeNextDouble();
            }
          }
            if (konverze && aktKurz!=0) puvkurzPUV_KURZ=round(resKurz/aktKurz,6);
  		  }
  		  else {
  			aktKurz=getAktKurz(resMena,dat);
  			resKurz=getAktKurz(mena,dat);
  			if (aktKurz!=0) puvkurzPUV_KURZ=round(resKurz/aktKurz,6);
            }
          }
      }
      return true;
  	}
  	// For the same currency the factor is 1. KURZ is reloaded for DAT_UP, not DAT_PLAT, and
  	// evalKURZ recomputes KC and caches that rate under MENA/DAT_PLAT.
  	puvkurzPUV_KURZ=1.00;
  	setDouble("KURZ",getAktKurz(mena,getFormText("DAT_UP")));
  	evalKURZ();
  	return true;
  }

  private static String sqlStr(String s) {
    // Doubles single quotes for SQL string literals; null stays null.
    return s==null?null:s.replace("'","''");
  }

  private boolean evalDEV() {
	double dev=getDouble("DEV");
    // Example: DEV 100 with KURZ 25 gives KC 2500.
    setDouble("KC",dev*getDouble("KURZ"));
	setDouble("PUV_DEV",dev*getDouble("PUV_KURZ"));
    return true;
  }

  private boolean evalKC() {
    // A KURZ of 0 yields a DEV of 0 instead of dividing by zero.
    setDouble("DEV",getDouble("KURZ")!=0?getDouble("KC")/getDouble("KURZ"):0);
	setDouble("PUV_DEV",getDouble("DEV")*getDouble("PUV_KURZ"));
    return true;
  }

  /**
   * Storing the rate in the cache lets getAK return a manually entered rate for the same currency
   * and date.
   */
  private boolean evalKURZ() {
    double aktKurz=getDouble("KURZ");
    setDouble("KC",getDouble("DEV")*aktKurz);
    if (kurzy==null) kurzy=new HashMap();
    String mena=getText("MENA");
    String datPlat=getText("DAT_PLAT");
    kurzy.put(mena+"/"+datPlat,aktKurz);
    return true;
  }

  private boolean evalPUV_KURZ() {
    setDouble("PUV_DEV",getDouble("DEV")*getDouble("PUV_KURZ"));
	return true;
  }

  private boolean evalPUV_DEV() {
    double puvDev=getDouble("PUV_DEV");
    double dev=getDouble("DEV");
	// Inverse of evalPUV_KURZ. Example: PUV_DEV 50 with DEV 200 gives 0.25; a DEV of 0 gives a
	// rate of 0.
	setDouble("PUV_KURZ",dev!=0?puvDev/dev:0);
	return true;
  }

  /**
   * Reconciles the amounts with the derived rate. Called from getPuvKurzAndDev, PUV_DEV is already
   * 0, so a non-zero rate takes the last branch and PUV_DEV = DEV × rate.
   */
  private boolean validatePuvKurz() {
    if (puvkurzPUV_KURZ==0) {
      setDouble("PUV_DEV",0);
      evalDEV();
    } else {
      if (getDouble("PUV_DEV")!=0) {
        if (getDouble("DEV")!=0) {
          setDouble("PUV_KURZ",round(getDouble("PUV_DEV")/getDouble("DEV"),6));
        } else {
          setDouble("DEV",getDouble("PUV_DEV")/puvkurzPUV_KURZ);
          evalDEV();
        }
      } else {
        setDouble("PUV_DEV",getDouble("DEV")*puvkurzPUV_KURZ);
      }
    }
    return true;
  }

//--------------- copy from UC31 ----------
  public boolean prePaste(cForm form,cControl control) { // novy radek transakce k UCT dokladu
    // Acts only on the detail when the source form's name starts with UC31.
    if (control==detail && form.getName().startsWith("UC31")) {
      if (!detail.unEdit(false)) return false;
      String copyFrom=detail.getNamedColText("CR_DB");
      // A new row is added only if the current row has PARC filled and the source is not a
      // tUC31_select or allows anyCopy. It inherits CR_DB from the previous row and keeps the
      // cursor's column.
      if (!cApplet.nullStr(detail.getNamedColText("PARC"))) { //predchazejici transakce je kompletni 
        if (!(form.uniEval instanceof tUC31_select) || ((tUC31_select)form.uniEval).anyCopy) {
          // nachystat letaci novou transakci
          int curCol=detail.colCurrent();
          detail.addRow();
          detail.setNamedColText("CR_DB",copyFrom);
          detail.scrollTo(detail.rowCurrent(),curCol);
        }
      }
    }
    return super.prePaste(form, control);
  }

  public boolean postPaste(cForm form,cControl control) {
    // After handing PARC to UC31 it returns false, so super.postPaste is skipped.
    if (cForm.isPartOf(control.self(),detail) && form.getName().startsWith("UC31")) { // paste ze slozky UC31
      tUC31_select.postCopy(form,detail.getNamedColText("PARC")); // predani dokladu k dalsimu zpracovani v UC31
      if (!detail.unEdit(true)) return false;
      form.setFocus(); // posledni TDOKLAD jeste edituje obj. od UC31
      return false;
    }
	return super.postPaste(form, control);
  }

  public boolean onMenu(cMenu menu) {
    switch (menu.menuId) {
      case MSG_DANDOK:
        // fZAL_VF opens only if the form's changes were saved; otherwise handling falls through to
        // super.
        if (form.checkModifyAndSave()) {fZAL_VF.createForm(detail,form);return true;}
        break;
    }
    return super.onMenu(menu);
  }

}
