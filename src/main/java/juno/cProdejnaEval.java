/*
 * Runs a point-of-sale sale screen: a form with a header and a grid of priced lines. The form
 * fills header defaults from database parameters, keeps the total up to date as lines change,
 * saves the document and then prints a receipt. One class serves both the form and its browse: in
 * browse mode onCreate stores the grid's column indexes in static fields, which sumKC, slevaKC and
 * the static print read. The saved flag is set in onSaveOk and cleared in onNewRow; it blocks a
 * second save and switches the total label between total and subtotal.
 */
package juno;

import fastx.FastX;
import fastx.FastXSql;
import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cLabel;
import freelance.cMenu;
import freelance.cUniEval;

import java.awt.Font;

import swinglance.FocusHandler;

public class cProdejnaEval extends cSVEval {
  public static String KARTA_POKLADNA=null;
  public static void setKARTA_POKLADNA(String karta_pokladna) { KARTA_POKLADNA=karta_pokladna; }
   
  /**
   * Read by checkAutoRow; when true, a new row is added automatically keyed by the CENIK column.
   */
  public static boolean autoRowInsert=false;
  public static void setAutoRowInsert(boolean newAutoRowInsert) {
    autoRowInsert=newAutoRowInsert;
    }

  public static String PROD_TYP_CENY;
 
   cBrowse __b;
   /**
    * Static, so every instance shares them; they are set only when onCreate runs in a browse, and
    * the grid branch of the static print depends on that having happened.
    */
   protected static int kcid,dphpid,cmzjid,nazevid,pocetid,devid,sleva_pid,kczaklid;
   cLabel SC; // celkova cena
   Font BF;
   
   protected boolean saved; // Nastaveno po ulozeni a nulovano v onNewRow()

   protected void defPartner() {
     String partner=applet.getDBParamText("POS_partner");
     // The warning does not stop the method; PARTNER is set either way.
     if(partner==null) applet.okBox("Nastavte systémový parametr JUNO/POS:kód partnera pro skladové a pokladní doklady.","Chyba");
     setText("PARTNER",partner);
     }
     
   /**
    * Each required POS parameter gets its own warning when missing, but POKLADNA is copied
    * unchecked. evalPARTNER runs last because it needs PARTNER already set.
    */
   public void defaults() {
     joinMultipleCodes=false;
     defPartner();
     setText("HOTOVE","Hotově");
     PROD_TYP_CENY=applet.getDBParamText("POS_typ_ceny");
     if(PROD_TYP_CENY==null) applet.okBox("Nastavte systémový parametr JUNO/POS:typ ceny.","Chyba");
     setText("TYP_CENY",PROD_TYP_CENY);
     String druh=applet.getDBParamText("POS_druh");
     if(druh==null) applet.okBox("Nastavte systémový parametr JUNO/POS:druh výdeje.","Chyba");
     setText("DRUH",druh);
     setText("POKLADNA",applet.getDBParamText("POS_pokladna"));
     evalPARTNER();
    }
    
   /**
    * Looks up the CENA_SD price for the current CENIK and TYP_CENY and stores it in CMZJ; a blank
    * price type falls back to "0". Always returns true.
    */
   public boolean iKalkCena(cUniEval ue) {
     String tpc=getText("TYP_CENY");
     if(applet.nullStr(tpc)) tpc="0";
     sql.SqlImme("SELECT CENA_SD FROM NZ158_CENY WHERE KOD='"+sqlLiteral(getText("CENIK"))+"' AND TYP_CENY='"+sqlLiteral(tpc)+"'",1);
     setDouble("CMZJ",sql.SqlImmeNextDouble());
     return true;
    }

  /**
   * Doubles every single quote so a value can sit inside an SQL string literal, e.g. O'Neil
   * becomes O''Neil; null is returned unchanged.
   */
  private static String sqlLiteral(String s) {
    if(s==null) return null;
    return cApplet.strReplace(s,"'","''");
    }
    
  public void onCreate(String flags) {
    super.onCreate(flags);
   // Forces the receipt template to be reloaded on the next print.
   printData=null;
    if(inBrowse()) {
      sleva_pid=browse.colID("SLEVA_P");
      kcid=browse.colID("KC");
      kczaklid=browse.colID("KCZAKL");
      devid=browse.colID("DEV");
      dphpid=browse.colID("DPHP");
      cmzjid=browse.colID("CMZJ");
      pocetid=browse.colID("POCET_ZJ");
      nazevid=browse.colID("NAZEV");
      __b=browse;
      }
    else
      {
      BF=applet.createBoldFont(applet.getFont());
      SC=(cLabel)getControl("S_CASTKA");
      SC.setFont(BF);
      }
    }

  public void onNew() {
    super.onNew();
    if(inForm()) {
      SC.setText("Celkem");
      brwEna(true);

      while(tSK00.primarySklad==null) tSK00.choosePrimarySklad(null);
      
      setText("PREFIX",tSK00.primarySklad);
      setText("DAT_UP",ctDateTime.todayStr());
      setInt("ROK",ctDateTime.today().year());
      setText("ZPUS_DPH","1");
      defaults();
      // Runs after defaults() because that is where PARTNER is filled.
      sql.SqlImme("SELECT F_ADR FROM NZA46 WHERE KOD='"+sqlLiteral(getText("PARTNER"))+"'",1);
      setText("ADRESA",sql.SqlImmeNext());
      sumKC();
      FocusHandler.doSetFocus(detail.getTable()); 
      }
    else onNewRow();
    }
    
  protected void onNewRow() {
    // The first new row after a save starts a fresh document: the form is cleared, the columns are
    // unlocked and an empty detail row is added.
    if(saved) {
      saved=false;
      SC.setText("                                     Mezisoučet");
      brwEna(true);
      SC.setHorizontalAlignment(SC.RIGHT);
      mainForm.clear();
      detail.addRow();
      }
    // Copies the form discount into the row after a numeric round trip, e.g. "5" is stored as
    // "5.0".
    setText("SLEVA_P",""+cApplet.string2double(getFormText("SLEVA_P")));
    }
  
  /**
   * Locks or unlocks quantity and price-list editing. It does nothing on an instance whose __b was
   * not set by onCreate in browse mode.
   */
  void brwEna(boolean e) {
    if(__b!=null) {
      __b.enableNamedCol("POCET_ZJ",e);
      __b.enableNamedCol("CENIK",e);
      }
    }

  public String getDDok() { return "SV"; }
  
  public boolean onMenu(cMenu m) {
    switch(m.menuId) {
      case 2:
        // After a save this menu action is swallowed instead of reaching the superclass.
        if(saved) return true;
        return super.onMenu(m);
      case 19:
        sell();
        return true;
      case 27: return true;
      }
    return super.onMenu(m);
    }
    
  protected void onStorno() {
    form.clear();
    }
    
  /**
   * Dispatches on the field name only after the superclass accepts it. HOTOVOST computes change as
   * cash minus CASTKA, e.g. 500 - 387 = 113.
   */
  public boolean onValidate(String n) {
    if(!super.onValidate(n)) return false;
    if(n.equals("PB_STORNO")) onStorno();
    else if(n.equals("PB_SELL")) sell();
    else if(n.equals("PB_REPRINT")) print(true);
    else
    if(n.equals("CENIK") || n.equals("POCET_ZJ") || n.equals("DEV")) sumKC();
    else
    if(n.equals("HOTOVOST")) setDouble("VRATIT",getDouble("HOTOVOST")-getDouble("CASTKA"));
    else
    if(inForm() && n.equals("SLEVA_P")) slevaKC();
    return true;
    }
    
  public void onDeleteRow(boolean dbe) {
    sumKC();    
    }
    
  /**
   * Hook for subclasses; it is called only after form.save() succeeds.
   */
  protected void postSell(boolean justSaved) {
    }
    
  void sell() {
    // An empty grid is never saved. After a successful save the form discount is reset to 0.
    if(detail.totalRows()<1) return;
    boolean js=form.save();
    if(!js) return;
    postSell(js);
    setFormText("SLEVA_P","0");
    }  
    
  public boolean canSave() {
    // Blocks a repeat save of a document that has already been saved.
    boolean cs=!saved && super.canSave();
    if(cs) {
      // vyhozeni prazdnych radku (bez ceniku) pred ulozenim
      for(int i=detail.totalRows()-1;i>=0;i--) {
        if(!nullStr(detail.getNamedColText(i,"CENIK"))) continue; 
        if((detail.getRowFlags(i) & 4)!=0) continue; // radek oznaceny ke smazani
        detail.deleteRow(i); 
        }
      }  
    return cs;
    }
  
  public void onSaveOk(FastX data) {
    super.onSaveOk(data);
    saved=true;
    SC.setText("Celkem");
    brwEna(false);
    pr=getInt("ROK");
    // readData is split on "/" into prefix and number, e.g. "P1/42" gives pp "P1" and pc 42;
    // together with ROK these identify the document for printing.
    String[] spl=cApplet.strTokenize(data.readData,"/");
    pp=spl[0];
    pc=cApplet.string2int(spl[1]);
    print(false);
    }
  
  int PD_r,PD_c;
  String PD_p;
  
  protected int pr,pc;
  protected String pp;
  
  protected void print(boolean printLastUneded) {
    // A reprint request ignores the saved flag and prints the last saved document identified by
    // pr, pp and pc.
    if(!printLastUneded && !saved) return;
    print(detail,pr,pp,pc);
    }
  
  static String printData;

  
  public static void printSV(int r,String prf,int cdok) {
    // Uses the registered instance when one exists, so a subclass printLoc can take over;
    // otherwise it prints from the database with no grid.
    if(prodejnaEval!=null) prodejnaEval.printLoc(null,r,prf,cdok);
    else print(null,r,prf,cdok);
    }
    
  protected void printLoc(cBrowse bb,int PD_r,String PD_p,int PD_c) {
    print(bb,PD_r,PD_p,PD_c);
    }

  static public cProdejnaEval prodejnaEval;
  
  protected static void print(cBrowse bb,int PD_r,String PD_p,int PD_c) {
    FastXSql sql=cApplet.sql();
    String mp;
    
    // Follows the RE01 link from the SV document to its PP document and reads that document's
    // year, prefix and number, together with the SV header's date, discount and VAT mode (six
    // values, read in order below).
    sql.SqlImme("SELECT A.ROK2,A.PREFIX2,A.CDOK2,B.DAT_UP,B.SLEVA_P,B.ZPUS_DPH FROM RE01 A,SK11 B WHERE A.ROK1=B.ROK AND A.DDOK1=B.DDOK AND A.PREFIX1=B.PREFIX AND A.CDOK1=B.CDOK AND A.DDOK2='PP' AND A.ROK1="+PD_r+" AND A.DDOK1='SV' AND A.PREFIX1='"+sqlLiteral(PD_p)+"' AND A.CDOK1="+PD_c,6);

    // Builds the receipt id as year/PP/prefix/number.
    String rp2=sql.SqlImmeNextInt()+"/PP/"+sql.SqlImmeNext()+"/"+sql.SqlImmeNextInt();
          
    String r_date=sql.SqlImmeNext();
    double r_slep=sql.SqlImmeNextDouble();
    
    int sZPUS_DPH=sql.SqlImmeNextInt();
    
    // The template and company placeholders are filled once and then cached in the static field
    // until onCreate clears it.
    if(printData==null) {
      byte[] b=cApplet.loadFile("local_paragon.htm");
      // A missing template file gives an empty page instead of failing.
      printData=b!=null?new String(b,0,b.length):"";
      printData=cApplet.strReplace(printData,"@@(firma)",cApplet.getDBParamText("ECOTRON|ID_company"));
      printData=cApplet.strReplace(printData,"@@(ico)",cApplet.getDBParamText("ECOTRON|ID_id"));
      printData=cApplet.strReplace(printData,"@@(dic)",cApplet.getDBParamText("ECOTRON|ID_fid"));
      printData=cApplet.strReplace(printData,"@@(ulice)",cApplet.getDBParamText("ECOTRON|ID_street"));
      printData=cApplet.strReplace(printData,"@@(misto)",cApplet.getDBParamText("ECOTRON|ID_city"));
      printData=cApplet.strReplace(printData,"@@(psc)",cApplet.getDBParamText("ECOTRON|ID_zip"));
      printData=cApplet.strReplace(printData,"@@(telefon)",cApplet.getDBParamText("ECOTRON|ID_tel"));
      }
    
      
    mp=printData;
 
    double dkc,dcspdph;
    double dkl=0.0,dkz=0.0,dkh=0.0,celkem=0.0;
    
    // The low and high VAT rates, truncated to int so they can be compared with the integer rate
    // of each row.
    int pz=(int)DPHLo();
    int ph=(int)DPHHi();
    
    // sablona radku dokladu, lze nastavit parametrem PRODEJNA|tr
    String rowTemplate=cApplet.getDBParamText("PRODEJNA|tr");

    String page=cApplet.strReplace(cApplet.strReplace(mp,"@@(datum)",r_date),"@@(id)",rp2);
    if(rowTemplate==null) rowTemplate="<tr><td>@@(r_nazev)</td><td align=right>@@(r_pocet)</td><td align=right>@@(r_cenaks)</td></tr>";
    StringBuffer sbr=new StringBuffer();
    
    if(bb!=null) {
      double pocet;
      int ddph;
      // Grid branch: rows flagged with bit 4 are skipped, as in canSave. Unit price is KC /
      // quantity rounded to 2 places, e.g. 100 / 3 = 33.33; a zero quantity gives 0.
      for(int r=0,mx=bb.totalRows();r<mx;r++) {
        if((bb.getRowFlags(r) & 4)!=0) continue;          
        String row=cApplet.strReplace(rowTemplate,"@@(r_nazev)",bb.getColText(r,nazevid));
        pocet=cApplet.string2double(bb.getColText(r,pocetid));
        if(pocet!=0) dcspdph=cDokEval.round(cApplet.string2double(bb.getColText(r,kcid))/pocet,2);
        else dcspdph=0;
        row=cApplet.strReplace(row,"@@(r_cenaks)",""+dcspdph);
        row=cApplet.strReplace(row,"@@(r_pocet)",""+pocet);
        row=cApplet.strReplace(row,"@@(r_dphp)",bb.getColText(r,dphpid));
        row=cApplet.strReplace(row,"@@(r_cena)",bb.getColText(r,kcid));

        double kc=cApplet.string2double(bb.getColText(r,kcid));
        celkem+=kc;

        // Rate 0 goes to dkl, the low rate to dkz, and any other rate to dkh.
        ddph=cApplet.string2int(bb.getColText(r,dphpid));
        if(ddph==0) dkl+=kc;
        else if(ddph==pz) dkz+=kc;
        else dkh+=kc;
        sbr.append(row);
        }
      }
    else {
      // Database branch: the five columns are read in order (name, CMZJ, quantity, VAT rate, KC),
      // and rows follow their ORD sequence.
      sql.SqlImmeRows("SELECT B.NAZEV,A.CMZJ,A.POCET_ZJ,A.DPHP,A.KC FROM SK12 A,NZ158 B WHERE A.CENIK=B.KOD AND A.ROK="+PD_r+" AND A.DDOK='SV' AND A.PREFIX='"+sqlLiteral(PD_p)+"' AND A.CDOK="+PD_c+" ORDER BY A.PREFIX,A.ORD",5,-1);
      int ddph;
      while(sql.result()) {
        String row=rowTemplate;
        row=cApplet.strReplace(row,"@@(r_nazev)",sql.SqlImmeNext());
        row=cApplet.strReplace(row,"@@(r_cenaks)",sql.SqlImmeNext());
        row=cApplet.strReplace(row,"@@(r_pocet)",sql.SqlImmeNext());
        ddph=sql.SqlImmeNextInt();
        
        row=cApplet.strReplace(row,"@@(r_dphp)",""+ddph);
        
        dkc=sql.SqlImmeNextDouble();
        row=cApplet.strReplace(row,"@@(r_cena)",cApplet.formatDouble(dkc,2));
        
        celkem+=dkc;
        
        if(ddph==0) dkl+=dkc;
        else if(ddph==pz) dkz+=dkc;
        else dkh+=dkc;
        
        sbr.append(row);

        // Advances to the next row; without it the loop would not end.
        sql.fetchNext();
        }
      }
    
    mp=cApplet.strReplace(page,"@@(sleva_p)",cApplet.formatDouble(r_slep,2));
    
    // The zero-rate sum is rounded to whole units before it is printed.
    dkl=cDokEval.round(dkl,0);
    
    mp=cApplet.strReplace(mp,"@@(bezdph)",cApplet.formatDouble(dkl,2));
    mp=cApplet.strReplace(mp,"@@(rows)",sbr.toString());
    // In a nonzero VAT mode the rounded sums are passed as totals to Zaklad_Celkem and DPH_Celkem.
    // In the other branch they are passed as bases to Celkem_Zaklad and DPH_Zaklad.
    if(0!=sZPUS_DPH) {
      dkc=cDokEval.round(dkh,0);
      double dcspbdph=cDokEval.round(dkz,0);
      mp=cApplet.strReplace(mp,"@@(zaklad0)",cApplet.formatDouble(Zaklad_Celkem(dcspbdph,pz),2));
      mp=cApplet.strReplace(mp,"@@(dph0)",cApplet.formatDouble(DPH_Celkem(dcspbdph,pz),2));
      mp=cApplet.strReplace(mp,"@@(celkem0)",cApplet.formatDouble(dcspbdph,2));
      mp=cApplet.strReplace(mp,"@@(zaklad1)",cApplet.formatDouble(Zaklad_Celkem(dkc,ph),2));
      mp=cApplet.strReplace(mp,"@@(dph1)",cApplet.formatDouble(DPH_Celkem(dkc,ph),2));
      mp=cApplet.strReplace(mp,"@@(dph)",cApplet.formatDouble(DPH_Celkem(dcspbdph,pz)+DPH_Celkem(dkc,ph),2));
      mp=cApplet.strReplace(mp,"@@(celkem1)",cApplet.formatDouble(dkc,2));
      mp=cApplet.strReplace(mp,"@@(celkem)",cApplet.formatDouble(cDokEval.round(dkl,0)+dcspbdph+dkc,2));
      }
    else {
      dkc=cDokEval.round(dkz,0);
      dkh=cDokEval.round(dkh,0);
      double dcelk1,dcelk2;
      dcelk1=Celkem_Zaklad(dkc,pz);
      dcelk2=Celkem_Zaklad(dkh,ph);

      mp=cApplet.strReplace(mp,"@@(zaklad0)",cApplet.formatDouble(dkc,2));
      mp=cApplet.strReplace(mp,"@@(dph0)",cApplet.formatDouble(DPH_Zaklad(dkc,pz),2));
      mp=cApplet.strReplace(mp,"@@(celkem0)",cApplet.formatDouble(dcelk1,2));


      mp=cApplet.strReplace(mp,"@@(zaklad1)",cApplet.formatDouble(dkh,2));
      mp=cApplet.strReplace(mp,"@@(dph1)",cApplet.formatDouble(DPH_Zaklad(dkh,ph),2));
      mp=cApplet.strReplace(mp,"@@(dph)",cApplet.formatDouble(DPH_Zaklad(dkc,pz)+DPH_Zaklad(dkh,ph),2));
      mp=cApplet.strReplace(mp,"@@(celkem1)",cApplet.formatDouble(dcelk2,2));
      mp=cApplet.strReplace(mp,"@@(celkem)",cApplet.formatDouble(dkl+dcelk1+dcelk2,2));
      }
    PrintPane.print(mp);
    }
     
  /**
   * Rows are bucketed by VAT rate. Only the low and high buckets are rounded to whole units, e.g.
   * 10.5 + round(99.6) + round(50.4) = 160.5.
   */
  public void sumKC() {
    double kl=0.0,kz=0.0,kh=0.0;
    int pz=(int)DPHLo();
    int ph=(int)DPHHi();
    double ddph;
    for(int r=0,mx=detail.totalRows();r<mx;r++) {
      if((detail.getRowFlags(r) & 4)!=0) continue;          
      ddph=cApplet.string2double(detail.getColText(r,dphpid));
      if(ddph==pz) kz+=cApplet.string2double(detail.getColText(r,kcid));
      else if(ddph==ph) kh+=cApplet.string2double(detail.getColText(r,kcid));
      else kl+=cApplet.string2double(detail.getColText(r,kcid));
      }
    setFormText("CASTKA",cApplet.formatDouble(kl+cDokEval.round(kz,0)+cDokEval.round(kh,0),2," "));
    }
  
  /**
   * Recalculates every live row from its unit price, e.g. 120 * 2 * (100 - 10) / 100 = 216, then
   * writes the result into KC, DEV and KCZAKL and the discount into SLEVA_P.
   */
  void slevaKC() {
    double nkc;
    double pocet;
    double r_slep=getFormDouble("SLEVA_P");
    for(int r=0,mx=detail.totalRows();r<mx;r++) {
      if((detail.getRowFlags(r) & 4)!=0) continue;          
      pocet=cApplet.string2double(detail.getColText(r,pocetid));
      nkc=cApplet.string2double(detail.getColText(r,cmzjid))*pocet*(100.0-r_slep)/100.0;
      validating=true;
      detail.setColText(r,sleva_pid,""+r_slep);
      detail.setColText(r,kcid,""+nkc);
      detail.setColText(r,devid,""+nkc);
      detail.setColText(r,kczaklid,""+nkc);
      validating=false;
      }
    // The form total is refreshed only after all rows have been rewritten.
    sumKC(); 
    detail.repaint();
    }
   
   public void onLoad() {
     // Only the browse instance loads data through the superclass.
     if(inForm()) return;
     super.onLoad();
     }
   
   protected void checkAutoRow() {
     if(autoRowInsert) checkAutoRowInsertBy("CENIK");
     }   
  }
