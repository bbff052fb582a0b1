/*
 * Backs a document form with a header and a detail browse of rows, keeping row prices, VAT bases,
 * VAT amounts and totals at two rates, and a foreign-currency total DEV, consistent as fields are
 * validated. evalD_REZIM loads the two rates and the reverse-charge flag from NZII10, and the VAT
 * arithmetic reads them afterwards. To total the rows, the code resets the dd/dev accumulators and
 * then calls detail.forEach, which runs forEachFunction once per row. onCreate must run first,
 * because it creates UCTY and binds PARTNER and PARC, which onLoad, onNew and loadSPLATKY use. A
 * second browse, UC02, lists payments filtered by the header's partner and pairing number.
 */
package juno;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cControl;
import freelance.cEdit;
import freelance.cMenu;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

public class cDFEval extends cDokEval implements ComponentListener{
 /**
  * Set in onCreate to the browse named UC02; while it is null, loadSPLATKY does nothing.
  */
 cBrowse SPLATKY;
 /**
  * Codes stored in the row field TYP_RAD; chkTypRad only produces POLOZKA and CENIK, and only
  * tests for TEXT, CENIK and PRACE.
  */
 private static final int FARAD_POLOZKA = 0;
 private static final int FARAD_TEXT = 1;
 private static final int FARAD_MEZISOUCET = 2;
 private static final int FARAD_ZALOHA = 3;
 private static final int FARAD_ZAOKR = 4;
 private static final int FARAD_NEVID = 5;
 private static final int FARAD_CENIK = 6;
 private static final int FARAD_PRACE = 7;

 /**
  * Per-rate sums filled by forEachFunction: index 1 for the low rate, 2 for the high rate, 0 for
  * every other row. dd1 and dd2 are converted with KURZ, dd0 is not, and dev holds the raw row
  * amounts.
  */
 private double dd0,dd1,dd2;
 private double dev0,dev1,dev2;
 /**
  * Start from the inherited defaults; each successful evalD_REZIM replaces them with the regime's
  * rates.
  */
 private double DPHLo = DPHLo();
 private double DPHHi = DPHHi();

 /**
  * True when the regime's TUZ column is "E"; DEV then sums the bases instead of the totals.
  */
 boolean reverseCharge;
 
 private cVFEval.FAK_ucty UCTY;
 cControl PARTNER,PARC;

 /**
  * A row with a price-list code becomes CENIK unless it is already CENIK or PRACE, and a TEXT row
  * with a nonzero price becomes POLOZKA. The account is then re-proposed, and any exception resets
  * the type to POLOZKA.
  */
 private void chkTypRad() {
   try {
     int t = cApplet.string2int(getDataText("TYP_RAD"));
     if (!cApplet.nullStr(getText("CENIK")) && t!=FARAD_CENIK && t!=FARAD_PRACE) {
       setDataText("TYP_RAD",Integer.toString(FARAD_CENIK));
     } else if (getDouble("CENA_C")!=0d && t == FARAD_TEXT) {
       setDataText("TYP_RAD",Integer.toString(FARAD_POLOZKA));
     }
     setUcet();
   } catch (Exception any) { setDataText("TYP_RAD",Integer.toString(FARAD_POLOZKA)); }
 }

 /**
  * Only warns and always returns true. The current document is excluded by year, type DF, prefix
  * and number, so re-validating it does not report itself.
  */
 boolean evalPartnerParc() {
  String partner = getText("PARTNER");
  String parc = getText("PARC");
  sql.SqlImme("SELECT ROK,PREFIX,CDOK FROM FA11 "+
              "WHERE PARTNER='"+sqlText(partner)+"' "+
              "AND PARC='"+sqlText(parc)+"' "+
              "AND NOT (ROK="+ROK+" AND DDOK='DF' AND PREFIX='"+sqlText(PREFIX)+"' AND CDOK="+CDOK+")",3);
  if (sql.result()) {
   cApplet.okBox("Faktura s tímto párovacím číslem a kódem partnera již existuje pod číslem "+
             sql.SqlImmeNext()+"/DF/"+sql.SqlImmeNext()+"/"+sql.SqlImmeNext()+".","Upozornění");
  }
  return true;
 }

 /**
  * Doubles each single quote so the value fits inside an SQL string literal, e.g. O'Neil becomes
  * O''Neil.
  */
 private static String sqlText(String s) {
  if (s == null) return null;
  StringBuffer b = new StringBuffer(s.length());
  for (int i = 0; i < s.length(); i++) {
   char ch = s.charAt(i);
   if (ch == '\'') b.append('\'');
   b.append(ch);
  }
  return b.toString();
 }

 /**
  * UCET is overwritten only when it is empty or still equals the previously proposed account, so
  * an account typed by the user survives changes of row type or rate. The old proposal is read
  * before the new lookup.
  */
 void setUcet() {
  String s = UCTY.LAST_GET;
  String ss = UCTY.get(cApplet.string2int(getDataText("TYP_RAD")),getDouble("DPHP"));
  if (nullField("UCET") || getText("UCET").equals(s)) setText("UCET",ss);
 }

 public boolean onValidate(String Field) {
   if (!super.onValidate(Field)) return false;
   // The list is searched for the name as it is, so a part of a name in it (such as DPH) matches too.
   if (",TYP_RAD,DPHP,".indexOf(Field) != -1) {
    if (browse != null) setUcet();
   }
   if (Field.equals("PARTNER")) {
    return (evalPartnerParc() && evalPartner());
   } else if (Field.equals("PARC")) {
    return evalPartnerParc();
   } else if (Field.equals("PB_REKAP")) {
    calcRekap();
   } else if (Field.equals("ADRESA")) {
    evalAdr();
   } else if (Field.equals("CENA_MJ") || Field.equals("POCET_MJ") || Field.equals("SLEVA_P")) {
    // Example: 10 units at 25 with a 20 % discount gives 10*25*0.8 = 200.
    setDouble("CENA_C",getDouble("CENA_MJ")*getDouble("POCET_MJ")*((100-getDouble("SLEVA_P"))/100));
    chkTypRad();
   } else if (Field.equals("CENA_C")) {
    // A zero quantity is set to 1 first so the back-calculation of unit price does not divide by
    // zero; a 100 % discount yields a unit price of 0.
    if (getDouble("POCET_MJ")==0d) setDouble("POCET_MJ",1);
    // Reverse of the line-92 formula: CENA_C 200, 10 units, 20 % discount gives 200/(10*0.8) = 25.
    setDouble("CENA_MJ",getDouble("SLEVA_P")!=100?getDouble("CENA_C")/(getDouble("POCET_MJ")*((100-getDouble("SLEVA_P"))/100)):0);
    chkTypRad();
   } else if (Field.equals("CENIK")) {
    chkTypRad();
   } else if (Field.equals("ZDPH1")) {
    // Without a name, getDouble reads the field being validated.
    double a = getDouble();
    setDouble("DDPH1",dph_zaklad(a,DPHLo));
    setDouble("CELK1",getDouble("DDPH1") + a);
    calcCELKEM();
   } else if (Field.equals("ZDPH2")) {
    double a = getDouble();
    setDouble("DDPH2",dph_zaklad(a,DPHHi));
    setDouble("CELK2",getDouble("DDPH2") + a);
    calcCELKEM();
   } else if (Field.equals("DDPH1")) {
    double a = getDouble();
    setDouble("CELK1",getDouble("ZDPH1") + a);
    calcCELKEM();
   } else if (Field.equals("DDPH2")) {
    double a = getDouble();
    setDouble("CELK2",getDouble("ZDPH2") + a);
    calcCELKEM();
   } else if (Field.startsWith("CELK")) {
    if (Field.equals("CELK1")) {
     // The base is derived from the entered total and the VAT is taken as the remainder, so base
     // plus VAT equals the total exactly.
     setDouble("ZDPH1",zaklad_celkem(getDouble("CELK1"),DPHLo));
     setDouble("DDPH1",getDouble("CELK1")-getDouble("ZDPH1"));
    } else if (Field.equals("CELK2")) {
     setDouble("ZDPH2",zaklad_celkem(getDouble("CELK2"),DPHHi));
     setDouble("DDPH2",getDouble("CELK2")-getDouble("ZDPH2"));
    }
    calcCELKEM();
   } else if (Field.equals("DPHP")) { return evalDPHP();
   } else if (Field.equals("D_REZIM")) evalD_REZIM(true);
     else if (Field.equals("DAT_PLN")) {
      if (!nullField("DAT_PLN")) {
       // The supply date is copied to DAT_UP, and validation then depends on evalDAT_UP.
       setText("DAT_UP",getText()); return evalDAT_UP();
      }
   } else if (Field.equals("DR_FAKT")) UCTY.load(getText("DR_FAKT"));
   return true;
 }
 /**
  * Reads the values from d_rezimInfo in sequence, so the order of the SqlImmeNext calls matters. A
  * high-rate row skips three columns to reach the high-rate codes, and a low-rate row skips one. A
  * zero or unmatched rate takes the first code and clears DPHKODD.
  */
 protected boolean evalDPHP() {
   double dph = getDouble("DPHP");
   if (!d_rezimInfo(mainForm.getControl("D_REZIM").getText(),"I")) return false;
   double dphLo = sql.SqlImmeNextDouble();
   if (dph==sql.SqlImmeNextDouble() && dph!=0d) {
    sql.SqlImmeNext(); sql.SqlImmeNext(); sql.SqlImmeNext();
    setText("DPHKODZ",sql.SqlImmeNext());
    setText("DPHKODD",sql.SqlImmeNext());
   } else if (dph==dphLo && dph!=0d) {
    sql.SqlImmeNext();
    setText("DPHKODZ",sql.SqlImmeNext());
    setText("DPHKODD",sql.SqlImmeNext());
   } else {
    setText("DPHKODZ",sql.SqlImmeNext());
    setText("DPHKODD",null);
   }
   return true;
 }
 private boolean evalPartner() {
   cEdit c = (cEdit)getControl("ADRESA");
   if (!c.evalRelation()) return false;
   c = (cEdit)getControl("D_REZIM");
   c.evalRelation();
   evalD_REZIM(true);
   evalAdr();
   return true;
 }
 /**
  * Rows with flag bit 4 are skipped. Example: low rate, KURZ 25, price 100 gives dd1 += 2500 and
  * dev1 += 100.
  */
 public boolean forEachFunction() {
  double dph = getDouble("DPHP");
  double cena = getDouble("CENA_C");
  // rows with flag 4 are not counted
  if ((browse.getRowFlags(browse.rowCurrent())&4)!=0) return true;
  if (dph==DPHLo && dph!=0d) { dd1 += cena*(getFormDouble("KURZ")); dev1+=cena; }
  else if (dph==DPHHi && dph!=0d) { dd2 += cena*(getFormDouble("KURZ")); dev2+=cena; }
  else { dd0 += cena; dev0+=cena; }
  return true;
 }

 void calcCELKEM() { calcCELKEM(true); }

 /**
  * DEV = CELK0 + (CELK1 + CELK2)/KURZ, or the bases instead under reverse charge. Example: CELK0
  * 0, CELK1 2800, KURZ 25 gives DEV 112. With headerOnly false, net pricing (ZPUS_DPH 0) and a
  * rate other than 1, DEV is rebuilt from the raw row amounts plus the VAT converted by KURZ.
  */
 void calcCELKEM(boolean headerOnly) {
  double k = getFormDouble("KURZ");
  if (reverseCharge)
    setFormDouble("DEV",getFormDouble("CELK0")+getFormDouble("ZDPH1")/k+getFormDouble("ZDPH2")/k);
  else
    setFormDouble("DEV",getFormDouble("CELK0")+getFormDouble("CELK1")/k+getFormDouble("CELK2")/k);

  if (headerOnly) return;
                                           
  int zpusDph = cApplet.string2int(getDataText("ZPUS_DPH"));
  // The accumulators must be zeroed, because forEachFunction only adds to them.
  dev2=0d;
  dev1=0d;
  dev0=0d;
  dd2=0d;
  dd1=0d;
  dd0=0d;
  if (detail.forEach(false,true) && (k != 1d) && (zpusDph==0)) {
    if (!reverseCharge)
      setFormDouble("DEV",dev0+dev1+dev2+getFormDouble("DDPH1")/k+getFormDouble("DDPH2")/k);
    else
      setFormDouble("DEV",dev0+dev1+dev2);
  }
 }

 /**
  * With ZPUS_DPH 0 the row prices are bases and the VAT is added on top; otherwise the row prices
  * include VAT and the base is extracted from them. Ends by recomputing DEV from the rows.
  */
 protected void calcRekap() {
  dev2=0d;
  dev1=0d;
  dev0=0d;
  dd2=0d;
  dd1=0d;
  dd0=0d;
  if (detail.forEach(false,true)) {
   int zpusDph = cApplet.string2int(getDataText("ZPUS_DPH"));
   if (zpusDph==0) {
    setFormDouble("CELK0",dd0);
    setFormDouble("ZDPH1",dd1);
    setFormDouble("DDPH1",dph_zaklad(dd1,DPHLo));
    setFormDouble("CELK1",dd1+getFormDouble("DDPH1"));
    setFormDouble("ZDPH2",dd2);
    setFormDouble("DDPH2",dph_zaklad(dd2,DPHHi));
    setFormDouble("CELK2",dd2+getFormDouble("DDPH2"));
   } else {
    setFormDouble("CELK0",dd0);
    setFormDouble("ZDPH1",zaklad_celkem(dd1,DPHLo));
    setFormDouble("DDPH1",dd1-zaklad_celkem(dd1,DPHLo));
    setFormDouble("CELK1",dd1);
    setFormDouble("ZDPH2",zaklad_celkem(dd2,DPHHi));
    setFormDouble("DDPH2",dd2-zaklad_celkem(dd2,DPHHi));
    setFormDouble("CELK2",dd2);
   }                
   calcCELKEM(false);
  }
 }

 /**
  * Row sums are compared with the header bases (ZPUS_DPH 0) or totals (otherwise), allowing a
  * difference of up to 1. Only the first mismatch is reported, e.g. rows 1000.5 against a header
  * of 1002 reports -1.5. It also refuses to save when the row iteration fails.
  */
 public boolean canSave() {
  if (!super.canSave()) return false;
  dev2=0d;
  dev1=0d;
  dev0=0d;
  dd2=0d;
  dd1=0d;
  dd0=0d;
  if (detail.forEach(false,true)) {
   String prefix;
   prefix = (cApplet.string2int(getDataText("ZPUS_DPH"))>0?"CELK":"ZDPH");
   if (Math.abs(dd0-getDouble("CELK0"))>1d) {
    cApplet.okBox("Nesouhlasí částka ve skupině bez DPH o "+round(dd0-getDouble("CELK0"),2)+".","Chyba");
   } else if (Math.abs(dd1-getDouble(prefix+"1"))>1d) {
    cApplet.okBox("Nesouhlasí částka ve snížené sazbě DPH o "+round(dd1-getDouble(prefix+"1"),2)+".","Chyba");
   } else if (Math.abs(dd2-getDouble(prefix+"2"))>1d) {
    cApplet.okBox("Nesouhlasí částka v běžné sazbě DPH o "+round(dd2-getDouble(prefix+"2"),2)+".","Chyba");
   } else return true;
  }
  return false;
 }
 public void onNew() {
  super.onNew();
  // A new detail row receives VAT codes and a default account; a new header starts without reverse
  // charge and with an empty account table.
  if (inBrowse()) {
   if (browse==detail) {
    evalDPHP();
    if (nullField("UCET")) setText("UCET",UCTY.get(cApplet.string2int(getDataText("TYP_RAD")),getDouble("DPHP")));
   }
  } else {
   reverseCharge = false;
   UCTY.clear();
  } 
 }

 public void onCreate(String name) {
  super.onCreate(name);
  // The form branch creates UCTY, which later calls need; the UC02 branch registers for visibility
  // events so the payments refresh when shown.
  if (inForm()) {
   dateForKurz = "DAT_ZAEV";
   UCTY = new cVFEval.FAK_ucty(sql);
   PARTNER = getControl("PARTNER");
   PARC = getControl("PARC");
  } else if ("UC02".equals(name)) {
   SPLATKY = browse;
   SPLATKY.addComponentListener(this);
  }
 }
 /**
  * Replaces the text between the last space and the last % with the rate, e.g. "Base 15%" with 21
  * becomes "Base 21%". The label is left unchanged when it has no space or no %.
  */
 private void setDPHLabel(String label,int d) {
  String s = getText(label);
  if (s == null) return;
  int p1,p2;
  if ((p1=s.lastIndexOf(' ')) == -1) return;
  if ((p2=s.lastIndexOf('%')) == -1) return;
  setText(label,s.substring(0,p1+1)+d+s.substring(p2,s.length()));
 }
 public void evalD_REZIM(boolean callByUser) {
   // The eight columns are read strictly in SELECT order: the two rates, TUZ, then five VAT codes.
   sql.SqlImme("SELECT DPH1_PROC,DPH2_PROC,TUZ,"+
               "KODDPH0,KODZDPH1,KODDDPH1,KODZDPH2,KODDDPH2 "+
               "FROM NZII10 WHERE KOD='"+sqlText(getText("D_REZIM"))+"'",8);
   String dop = null;
   if (sql.result()) {
    DPHLo = sql.SqlImmeNextDouble();
    DPHHi = sql.SqlImmeNextDouble();
    reverseCharge = "E".equals(sql.SqlImmeNext());
    String param[] = new String[] {
                                  sql.SqlImmeNext()
                                 ,sql.SqlImmeNext()
                                 ,sql.SqlImmeNext()
                                 ,sql.SqlImmeNext()
                                 ,sql.SqlImmeNext()
                                 };
    // The cast truncates, so a rate of 10.5 appears as 10 in the options and labels, while DPHLo
    // keeps 10.5 for calculations.
    int iDPHLo = (int)DPHLo;
    int iDPHHi = (int)DPHHi;
    dop = "0~"+iDPHLo+"~"+iDPHHi;
    detail.setSelectOptions(detail.colID("DPHP"),dop,dop);
    setDPHLabel("S_ZDPH1",iDPHLo);
    setDPHLabel("S_DDPH1",iDPHLo);
    setDPHLabel("S_CELK1",iDPHLo);
    setDPHLabel("S_ZDPH2",iDPHHi);
    setDPHLabel("S_DDPH2",iDPHHi);
    setDPHLabel("S_CELK2",iDPHHi);
    // A zero rate clears and disables that rate's header fields, so no amount is left in a rate
    // that does not exist.
    if (iDPHLo == 0) { setDouble("ZDPH1",0d); setDouble("DDPH1",0d); setDouble("CELK1",0d); calcCELKEM(); }
    setEnabledList((iDPHLo!=0),"ZDPH1,DDPH1,CELK1");
    if (iDPHHi == 0) { setDouble("ZDPH2",0d); setDouble("DDPH2",0d); setDouble("CELK2",0d); calcCELKEM(); }
    setEnabledList((iDPHHi!=0),"ZDPH2,DDPH2,CELK2");
    // Existing rows are checked against the new codes only when the user changed the regime, not
    // on load.
    if (callByUser) cVFEval.checkD_REZIM_ROWS(this,DPHLo,DPHHi,param[0],param[1],param[2], param[3],param[4]);
   }
 }

 public void onLoad() {
  super.onLoad();
  // Called with false so loading does not recheck the rows; UCTY must already exist from onCreate.
  if (inForm()) {
   reverseCharge = false;
   evalD_REZIM(false);
   UCTY.load(getText("DR_FAKT"));
   loadSPLATKY(false);
  }
 }

 /**
  * Puts into OSOBA the name of the contact linked to the selected address; ADRESA is inserted as
  * an integer.
  */
 void evalAdr() {
  sql.SqlImme("SELECT B.JMENO FROM NZA47 A,NZA48 B "+
              "WHERE A.KONTAKT=B.A_KOD "+
              "AND A.A_KOD="+getInt("ADRESA"),1);
  setText("OSOBA",sql.SqlImmeNext());
 }

 public void componentResized(ComponentEvent e) { }
 public void componentMoved(ComponentEvent e) { }
 /**
  * Passing true refreshes the filter even while the browse is hidden.
  */
 public void componentShown(ComponentEvent e) { loadSPLATKY(true); }
 public void componentHidden(ComponentEvent e) { }
 public void onShowTab(int PageID) {
  if (PageID==2) loadSPLATKY(true);
 }
 void loadSPLATKY(boolean repaint) {
  // Payments are filtered by partner and pairing number, limited to accounts flagged JEDOD or
  // JEZALDOD in NZ107.
  if (SPLATKY!=null && (repaint||
   SPLATKY.isShowing())) {
   String partner = PARTNER.getText();
   String parc = PARC.getText();
   SPLATKY.setPersistantWhereAndOrder("UC02.PARTNER='"+sqlText(partner)+"'"+
                                        " AND UC02.PARC='"+sqlText(parc)+"'"+
                                        " AND UC02.UCET IN (SELECT KOD FROM NZ107 WHERE JEDOD='A' OR JEZALDOD='A')",null);
  }
 }

 public boolean onMenu(cMenu menu) {
  switch (menu.menuId) {
   case 32:
    // Opens the document of the selected payment row. When the condition fails, there is no break,
    // so control falls through to the default handler.
    if (ROK!=0 && browse!=null && browse==SPLATKY) {
     cDokForm.edit(browse.getNamedColInt("ROK"),
                   browse.getNamedColText("DDOK"),
                   browse.getNamedColText("PREFIX"),
                   browse.getNamedColInt("CDOK"));
     return true;
    }
   default:
    return super.onMenu(menu);
  }
 }
 public void onDokCopy() {
   // A copy starts with no pairing number and blank dates, and the entry date is taken from
   // DAT_UP.
   setText("PARC",null);
   setText("DAT_ZAEV",getText("DAT_UP"));
   setText("DAT_SPLA","");
   setText("DAT_VYS","");
   setText("DAT_PLN","");
 }
 protected boolean supportsClick2POST() { return true; }
} //cDFEval
