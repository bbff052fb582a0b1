/*
 * Drives the cash document as a form and as a browse. Field validations recompute linked amounts:
 * KC is DEV times the form rate KURZ, and KCDPH is the VAT total of KC at rate DPHP. They also
 * fill VAT codes from the VAT operation DPOP and resolve a payment reference PARC through
 * cParcEval. A change of rate or currency runs forEachFunction over every detail row via
 * detail.forEach, and each row is recomputed through evalDEV while fefId is 0. In a browse with a
 * DPHP column, the class acts as controller: it forwards events to the cBrowse and, on each row
 * change, refreshes the DPHP drop-down from rate lists cached per DPOP.
 */
package juno;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cChoice;
import freelance.cMenu;
import freelance.iBrowseController;

import java.awt.event.AdjustmentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

public class cPOEval extends cDokEval implements iBrowseController
{
  /**
   * Localized receipt and expense labels, loaded in onCreate only for the form; setVPText and the
   * N_V_P validation map them to V_P 'P' or 'V'.
   */
  String sPRIJEM, sVYDEJ;
  /**
   * Account returned by the last PARC resolution; evalDPOP clears it and only evalPARC sets it
   * again.
   */
  private String eUCET;
  static final int MSG_DANDOK=70000; //id pro menu

  public boolean evalPREFIX() {
    String v = sqlStr(getText("PREFIX"));
    // Both queries go in one round trip separated by '~'; res[0] and res[1] must each be selected
    // with SqlImmeSetBatchResult before their rows are read.
    String[] res=sql.SqlImmeBatch(
      "SELECT KOD FROM NZII5 WHERE KOD='"+v+"'"+
      "~SELECT MAX(MENA),COUNT(DISTINCT MENA) FROM PO00 WHERE PREFIX='"+v+"'"
    );
    sql.SqlImmeSetBatchResult(res[0]);
    if (!sql.result()) {
      applet.errMsg("prefix_inv");
      return false;
    }
    sql.SqlImmeSetBatchResult(res[1]);
    String s=sql.SqlImmeNext();
    // A single currency in the records of this prefix fixes the currency; none or several fall
    // back to the default currency.
    setFormText("MENA", sql.SqlImmeNextInt()==1?s:cJunoEval.getDefMena());

    return evalMENA();
  } //eval PREFIX

  protected boolean evalMENA() {
    fefId=0;
    if(!super.evalMENA()) return false;

    // With no detail there are no rows to recompute, so the currency change succeeds as is.
    return detail!=null?detail.forEach(false,true):true;
  }

  /**
   * d_rezimInfo must leave the result so that the next reads are the two rates d1 and d2, then
   * codes by position: first the code for any other rate, then the pair for d1, then the pair for
   * d2.
   */
  protected boolean evalDPHP() { //nastavi kody DPH podle sazby a nabidku sazeb v browse
    sql.SqlImme("SELECT D_REZIM FROM NZI4 WHERE KOD='"+sqlStr(getText("DPOP"))+"'",1);
    if (!d_rezimInfo(sql.SqlImmeNext(),getFormText("V_P").equals("V")?"I":"O")) return false;
    
    double d1=sql.SqlImmeNextDouble();
    double d2=sql.SqlImmeNextDouble();

    // d2 is tested before d1, so when both rates are equal the d2 code pair is used.
    if(getDouble("DPHP")==d2) {
      sql.SqlImmeNext(); sql.SqlImmeNext(); sql.SqlImmeNext();
      setText("DPHKODZ",sql.SqlImmeNext());
      setText("DPHKODD",sql.SqlImmeNext());
    } else if (getDouble("DPHP")==d1) {
      sql.SqlImmeNext();
      setText("DPHKODZ",sql.SqlImmeNext());
      setText("DPHKODD",sql.SqlImmeNext());
    } else {
      setText("DPHKODZ",sql.SqlImmeNext());
      setText("DPHKODD",null);
    }

    // Example: d1=10, d2=21 gives the offer "0~10~21"; d1=d2=21 gives "0~21"; rates are truncated
    // to int.
    String list="0";
    if(d1!=0) list+=("~"+(int)d1);
    if(d2!=0 && d2!=d1) list+=("~"+(int)d2);

    brw.setSelectOptions(DPHP_COL,list,list);

    return true;
  }

  private boolean evalDEV() {
    // Example: DEV 100 at KURZ 25.5 gives KC 2550; KCDPH then follows from KC at rate DPHP.
    setDouble("KC", getDouble("DEV") *getFormDouble("KURZ"));
    setDouble("KCDPH",DPH_Celkem(getDouble("KC"),getDouble("DPHP")));
    return true;
  }

  private boolean evalKC() {
    // A zero rate yields a foreign amount of 0 instead of dividing by zero.
    setDouble("DEV", getFormDouble("KURZ")!=0 ? getDouble("KC") /getFormDouble("KURZ") : 0);
    setDouble("KCDPH",DPH_Celkem(getDouble("KC"),getDouble("DPHP")));
    return true;
  }

  private boolean evalKCDPH() {
    double d=getDouble("KCDPH");
    double d2=DPH_Celkem(getDouble("KC"),getDouble("DPHP"));
    // Only warns, never rejects, when the entered VAT differs from the computed one by more than
    // 2% of the entered value (d/50): entered 100 warns at computed 103 but not at 101.
    if(Math.abs(d2-d)>Math.abs(d/50)) applet.warnText("DPH se liší od vypočtené hodnoty o "+cApplet.formatDouble(d2-d,2)+" .");
    return true;
  }

  /**
   * Selects the work of forEachFunction; 0, set by evalMENA and the KURZ validation, recomputes
   * each detail row's KC from DEV.
   */
  int fefId;
  public boolean forEachFunction() {
    if(fefId==0) evalDEV(); // prepocet radku detailu
    return true;
  }

  /**
   * Last browse row whose DPHP offer was refreshed; -1 makes the first scroll refresh it.
   */
  int lastRow=-1;
  /**
   * With a non-empty DPOP, refreshes the rate offer and loads its default DPHP from NZI4 for the
   * direction V_P, failing with dpop_inv on an unknown code; an empty DPOP goes straight to
   * evalDPHP.
   */
  public boolean evalDPOP() {
    String dpop=getText("DPOP");
    eUCET=null;

    if(!cApplet.nullStr(dpop)) {
      setDPHPselect(dpop);

      sql.SqlImme("SELECT DPHP FROM NZI4 WHERE P_V='"+sqlStr(getFormText("V_P"))+"' AND KOD='"+sqlStr(dpop)+"'",2);
      if(!sql.result()) { applet.errMsg("dpop_inv"); return false; }

      setInt("DPHP",sql.SqlImmeNextInt());
    }

    return evalDPHP();
  }

  public boolean evalPARC() {
    String partner=getText("PARTNER");
    // DPOP is read before evalDPOP so the code can tell whether the user had chosen one; only if
    // it was empty is it derived below from the resolved account.
    String dpop=getText("DPOP");

    if(!evalDPOP()) return false;

    cParcEval parc=new cParcEval(applet,partner,getText("UCET")) ;
    parc.validate(this,getFormDouble("KURZ"),getFormText("V_P").equals("P"),false);
    // parc.resKC is the reference's DEV times KURZ, rounded to 2 places.
    setDouble("KCDPH",DPH_Celkem(parc.resKC,getDouble("DPHP")));

    eUCET = parc.resUCET;
    if (!cApplet.nullStr(eUCET) && cApplet.nullStr(dpop)) {
      sql.SqlImme("SELECT KOD FROM NZI4 WHERE P_V='" + sqlStr(getFormText("V_P")) +"' AND UCET='" + sqlStr(eUCET) + "'",1);
      if(sql.result()) setText("DPOP",sql.SqlImmeNext());
      setText("UCET",eUCET);
    }


    return true;
  }

  public void onCreate(String fm) {
    super.onCreate(fm);
  
    // In the form, N_V_P receives both labels and saveAsNewColumns gets V_P and MENA; in the
    // browse, the class becomes controller only when a DPHP column exists, since the rate offer
    // targets that column.
    if(inForm()) {
      cChoice cho=(cChoice)getControl("N_V_P");
      sPRIJEM=applet.resources.get("Texts|prijem");
      sVYDEJ=applet.resources.get("Texts|vydej");
      cho.addItem(sPRIJEM);
      cho.addItem(sVYDEJ);
  
      saveAsNewColumns="V_P,MENA";
    } else {
      DPHP_COL=browse.colID("DPHP");
      if(DPHP_COL!=-1) browse.setController(this);
    }
  } //onCreate

  public boolean onValidate(String ctrl) {
    if(!super.onValidate(ctrl)) return false;

    if(ctrl.equals("N_V_P")) {
      // Any value other than the receipt label counts as expense.
      boolean prij = getText("N_V_P").equals(sPRIJEM);
      setText("V_P", prij?"P":"V");
      setText("CR_DB", prij?"Kredit":"Debet");  
    } else if(ctrl.equals("KURZ")) {
      fefId=0;
      return detail.forEach(false,true); //prepocet radku detailu podle kurzu
    } else if(ctrl.equals("KC")) 
      return evalKC();
    else if(ctrl.equals("DEV")) 
      return evalDEV();
    else if(ctrl.equals("KCDPH")) 
      return evalKCDPH();
    else if (ctrl.equals("DPOP"))
      return evalDPOP();
    else if (ctrl.equals("DPHP"))
      return evalDPHP() && evalKC();
    else if (ctrl.equals("PARC"))
      return evalPARC();

    return true;
  }

  public void onNew() {
    super.onNew();
    if (inForm()) {
      // PV documents default to expense and any other type to receipt; only PO documents leave the
      // direction choice enabled.
      if (DDOK.equals("PV"))
        setText("V_P", "V");
      else
        setText("V_P", "P");
      getControl("N_V_P").self().setEnabled(DDOK.equals("PO"));
      setVPText();
      getControl("KURZ").self().setEnabled(true);
      form.clearModify(); //jinak oznacuje jako zmenu
    } else
      getFormControl("KURZ").self().setEnabled(false);
  }

  private void setVPText() {
    boolean prij = getText("V_P").equals("P");
    setText("N_V_P", prij?sPRIJEM:sVYDEJ);
    setText("CR_DB", prij ? "Kredit" : "Debet");
    // The direction control is locked for DDOK values found in "PV,PP".
    if ("PV,PP".indexOf(getText("DDOK")) != -1)
    	setEnabledList(false, "N_V_P");
  }

  public void onLoad() {
    boolean isForm=inForm();
    if(isForm) getFormControl("KURZ").self().setEnabled(true);
    super.onLoad();
    if(isForm) setVPText(); else getFormControl("KURZ").self().setEnabled(false);
  }

  int DPHP_COL;
  cBrowse brw;
  /**
   * Nothing here removes entries, so rates read once for a DPOP are reused for the life of this
   * instance.
   */
  Hashtable DPHP_SAZBY=new Hashtable();// cache nabidek sazeb DPH podle DPOP

  public void iSetObject(cBrowse o) {
    brw=o;
  } //iSetObject

  /**
   * Event methods delegate to the browse set by iSetObject, which must be called before any event
   * arrives.
   */
  public boolean iOnMouseClicked(MouseEvent ev) {
    return brw.iOnMouseClicked(ev);
  } //iOnMouseClicked

  public boolean iOnMouseDblClicked(MouseEvent ev) {
    return brw.iOnMouseDblClicked(ev);
  } //iOnMouseDblClicked

  public boolean iOnScrollTo(int row,int col) {
    if(!brw.iOnScrollTo(row, col)) return false;
    //pri zmene radku obnovit nabidku sazeb DPH
    if(editable() && lastRow!=row) {
      lastRow=row;

      String dpop=brw.getNamedColText(row,"DPOP");
      setDPHPselect(dpop);
    }
    return true;
  } //iOnScrollTo

  void setDPHPselect(String dpop) {
    if (cApplet.nullStr(dpop)) return;
    String list=(String)(DPHP_SAZBY.get(dpop));
    // A missing or empty cached list triggers the lookup of the two rates of DPOP's VAT regime.
    if (cApplet.nullStr(list)) {
      sql.SqlImme("SELECT B.DPH1_PROC,B.DPH2_PROC FROM NZI4 A,NZII10 B WHERE A.D_REZIM=B.KOD AND A.KOD='"+sqlStr(dpop)+"'",2);

      list="0"; String dpph1=cApplet.defStr(sql.SqlImmeNext()),dpph2=cApplet.defStr(sql.SqlImmeNext());
      // The list starts with 0 and adds the distinct non-zero rates: '10' and '21' give "0~10~21",
      // '21' twice gives "0~21", and '0' twice stays "0".
      if (!dpph1.equals(dpph2)) {
        if (!dpph1.equals("0")) list+=("~"+dpph1);
        if (!dpph2.equals("0")) list+=("~"+dpph2);
      } else if (!dpph1.equals("0"))
        list+=("~"+dpph1);
      DPHP_SAZBY.put(dpop,list);
    }

    brw.setSelectOptions(DPHP_COL,list,list);
  } //setDPHPselect

  public boolean iOnKeyPressed(KeyEvent ev) {
    return brw.iOnKeyPressed(ev);
  } //iOnKeyPressed

  private static String sqlStr(String s) {
    // Doubles single quotes so values fit inside the quoted SQL literals built here; null stays
    // null.
    return s == null ? null : s.replace("'", "''");
  }

  public void iOnScrollbar(AdjustmentEvent ev,boolean mov) {
    brw.iOnScrollbar(ev,mov);
  } //iOnScrollbar

  public boolean iOnEdit() {
    return brw.iOnEdit();
  }

  public boolean iOnUnEdit(boolean force) {
    return brw.iOnUnEdit(force);
  }

  public boolean onMenu(cMenu menu) {
    switch(menu.menuId) {
    case MSG_DANDOK:
      // The menu id MSG_DANDOK opens fZAL_VF for the detail only after checkModifyAndSave
      // succeeds; otherwise, and for other ids, the superclass handles the menu.
      if(form.checkModifyAndSave()) {
        fZAL_VF.createForm(detail,form);
        return true; 
      }
    } //switch
    return super.onMenu(menu);
  }

} //class
