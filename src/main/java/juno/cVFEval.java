/*
 * Drives an invoice-like document form and its item detail browse. Validating a header or row
 * field recomputes prices, VAT codes, due dates or the booking account, with lookups done through
 * sql. FAK_ucty holds the accounts of the current document kind and picks one per row type and VAT
 * rate. setUcet overwrites UCET only when it is empty or still holds the value last produced, so a
 * typed account survives. DPHLo/DPHHi are refreshed in onLoad and evalD_REZIM, which also rebuild
 * the DPHP select options. In the form, the UC02 browse is filtered to the document's PARTNER and
 * PARC whenever it is shown.
 */
package juno;

import fastx.FastXSql;
import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cControl;
import freelance.cEdit;
import freelance.cMenu;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Vector;

public class cVFEval extends cDokEval implements ComponentListener
 {

 /**
  * Set only when this evaluator is created for "UC02"; loadSPLATKY and menu 32 use it.
  */
 cBrowse SPLATKY;

 /**
  * Row type codes kept as text in TYP_RAD; FAK_ucty.compute maps them to accounts.
  */
 public static final int FARAD_POLOZKA          = 0;
 public static final int FARAD_TEXT             = 1;
 public static final int FARAD_MEZISOUCET       = 2;
 public static final int FARAD_ZALOHA           = 3;
 public static final int FARAD_ZAOKR            = 4;
 public static final int FARAD_NEVID            = 5;
 public static final int FARAD_CENIK            = 6;
 public static final int FARAD_PRACE            = 7;

 // reassigned in onLoad() and evalD_REZIM()
   protected double DPHLo  = DPHLo();
   protected double DPHHi  = DPHHi();

 /**
  * Created only in form context in onCreate, so every caller assumes the form instance.
  */
 protected FAK_ucty UCTY;

 protected cControl PARTNER, PARC;

 public void onCreate(String name)
  {
  super.onCreate(name);
  if(inForm())
   {
   UCTY=new FAK_ucty(sql);
   PARTNER=getControl("PARTNER");
   PARC=getControl("PARC");
   }
  else if("UC02".equals(name))
   {
   SPLATKY=browse;
   // The listener makes componentShown reload the browse each time it becomes visible.
   SPLATKY.addComponentListener(this);
   }
  }

 protected void enableChildDDOKItems()
  {
  setEnabledList(true,
    "FORM,ZPUS_UHR,DAT_SPLA,OSOBA,BAN_SPOJ,DAT_PLN,DAT_VYS,POZN,D_REZIM,DR_FAKT,ZAOK,PARC,OBJEDNAVKA");
  }

 private void chkTypRad()
  {
  // A row with a CENIK code becomes FARAD_CENIK; otherwise a text row with a nonzero total becomes
  // FARAD_POLOZKA; any other type is kept, then the account follows the type.
  int tp=applet.string2int(getDataText("TYP_RAD"));
  if( !applet.nullStr(getText("CENIK")) )
   { setDataText("TYP_RAD",Integer.toString(FARAD_CENIK)); }
  else if((getDouble("CENA_C")!=0.0)&&(tp==FARAD_TEXT))
   { setDataText("TYP_RAD",Integer.toString(FARAD_POLOZKA)); }
  setUcet();
  }

 protected void setUcet()
  {
  // LAST_GET is the last account computed for any row, so a UCET equal to it counts as automatic
  // and is replaced.
  String ucOld=UCTY.LAST_GET;
  String ucNew=UCTY.get(applet.string2int(getDataText("TYP_RAD")),getDouble("DPHP"));
  if((nullField("UCET"))||(getText("UCET").equals(ucOld))) setText("UCET",ucNew);
  }

 public boolean onValidate( String fld )
  {
  if(!super.onValidate(fld)) return(false);

  // jakekoli ovplyvnenie ucta: SKDPH(TYP_RAD,DPH%)
  if((",TYP_RAD,DPHP,".indexOf(fld)!=-1)&&(browse!=null)) setUcet();

  if(fld.equals("PARTNER")) return(evalPartner());
  else if(fld.equals("ADRESA"))
   { evalAdr(); return(true); }
  else if(fld.equals("CENA_MJ")||fld.equals("POCET_MJ")||(fld.equals("SLEVA_P")&&inBrowse()))
   {
    // E.g. CENA_MJ 100, POCET_MJ 3, SLEVA_P 10 gives 100*3*0.9 = 270.
    setDouble("CENA_C", getDouble("CENA_MJ")*getDouble("POCET_MJ")*((100-getDouble("SLEVA_P"))/100));
   chkTypRad();
   }
  else if( fld.equals("CENA_C") )
   { // cena za MJ z celkove ceny
   // A zero quantity is set to 1 first so the division below never divides by zero quantity; a
   // 100% discount yields a unit price of 0.
   if(getDouble("POCET_MJ")==0)
    setDouble("POCET_MJ", 1);
   // Reverse of the total: CENA_C 270, POCET_MJ 3, SLEVA_P 10 gives 270/(3*0.9) = 100.
   setDouble("CENA_MJ", getDouble("SLEVA_P")!=100 ? getDouble("CENA_C") /   (getDouble("POCET_MJ")*((100-getDouble("SLEVA_P"))/100)) : 0);
   chkTypRad();
   }
  else if( fld.equals("CENIK") ) return evalCenik();
  else if( fld.equals("DPHP") ) return(evalDPHP());
  else if( fld.equals("D_REZIM")) evalD_REZIM();
  else if (fld.equals("DAT_PLN"))
    {
    if( !nullField("DAT_PLN") )
      {
      // getText() without a name reads the field being validated, so DAT_UP takes the entered
      // DAT_PLN before its own check runs.
      setText("DAT_UP",getText());
      return(evalDAT_UP());
      }
    }
  else if (fld.equals("DAT_VYS"))return(evalDAT_VYS());
  else if( fld.equals("ZPUS_UHR"))
   { setText("DAT_SPLA",getDAT_SPLA()); }
  else if( fld.equals("DAT_SPLA") )
   {
   // Only a warning: the value is still accepted.
   if(getDateTime("DAT_SPLA").daysBefore(getDateTime("DAT_VYS"))>0)
    applet.warnText("Datum splatnosti předchází datu vystavení.");
   }
  else if( fld.equals("DR_FAKT"))
   { UCTY.load(getText("DR_FAKT")); }
  else if( fld.equals("PB_C2P"))
   {
   // The document must save under CDOK first; the form goes into the static click2postSource
   // before CLICK2POST opens.
   if(form.checkModifyAndSave("CDOK"))
    { cDokBrowseEval.click2postSource=form; applet.pf("CLICK2POST"); }
   }
  return(true);
 }

 private boolean evalCenik()
  {
  // Text, unit, VAT and account come from the item and its category, the price from the form's
  // TYP_CENY; VAT class 2 maps to DPHHi, 1 to DPHLo, any other to 0.
  String s=getText("CENIK");
  chkTypRad();
  if(cApplet.nullStr(s)) return(true);
  sql.SqlImme("SELECT A.NAZEV,MJ_VYSKL,DPHSK,UCET_VYN FROM NZ158 A,NZ_158_KAT B WHERE A.KOD='"+sqlStr(s)+"' AND "+
                                  "A.KATEGORIE=B.KOD",4);
  // An unknown price-list code rejects the value.
  if( !sql.result() ) return(false);
  setText("TEXT",sql.SqlImmeNext());
  setText("MJ",sql.SqlImmeNext());
  int dphSk; double dph;
  dphSk=sql.SqlImmeNextInt();
  if(dphSk==2) dph=DPHHi;
  else if(dphSk==1) dph=DPHLo;
  else dph=0.0;
  setDouble("DPHP",dph);
  setText("UCET",sql.SqlImmeNext());
  if(!evalDPHP()) return(false);
  String typ = getFormText("TYP_CENY");
  sql.SqlImme("SELECT CENA_BD FROM NZ158_CENY WHERE KOD='"+sqlStr(s)+"' AND TYP_CENY='"+sqlStr(typ)+"'",1);
  if(!sql.ok()) return(false);
  // A failed query rejects; a successful one with no price row sets the total to 0.
  if(sql.result())
   setDouble("CENA_C",sql.SqlImmeNextDouble());
  else setDouble("CENA_C",0.0);

  if(getDouble("POCET_MJ")==0)
   setDouble("POCET_MJ", 1);
  setDouble("CENA_MJ", getDouble("SLEVA_P")!=100 ? getDouble("CENA_C") /   (getDouble("POCET_MJ")*((100-getDouble("SLEVA_P"))/100)) : 0);
  return(true);
 }

 public static int getSPLAT(String partner,String uhrada)
  {
  // Payment names containing HOTOV or KARTO get 0 days; otherwise the partner's SPLAT for that
  // payment overrides the payment's default SPLATNOST, both fetched in one '~'-separated batch.
  String u=cApplet.defStr(uhrada).toUpperCase();
  if((u.indexOf("HOTOV")!=-1)||(u.indexOf("KARTO")!=-1)) return(0);
  FastXSql sql=cApplet.sql();
  String[] rs=sql.SqlImmeBatch("SELECT SPLATNOST FROM NZ_UHRADY WHERE KOD='"+sqlStr(uhrada)+"'~"+
                         "SELECT SPLAT FROM NZA46 WHERE KOD='"+sqlStr(partner)+"' AND UHRADA='"+sqlStr(uhrada)+"'");
  sql.SqlImmeSetBatchResult(rs[0]);
  String splatnost,splat;
  splatnost=sql.SqlImmeNext();
  sql.SqlImmeSetBatchResult(rs[1]);
  splat=sql.SqlImmeNext();
  if (nullStr(splat)) splat=splatnost;
  return(applet.string2int(splat));
  }

 public static String getDAT_SPLA(String datVys, String partner, String uhrada)
  {
  String u=cApplet.defStr(uhrada).toUpperCase();
  if((u.indexOf("HOTOV")!=-1)||(u.indexOf("KARTO")!=-1)) return(datVys);
  // E.g. SPLAT "14" yields the date 14 days after datVys.
  return(new ctDateTime(datVys).addDays(getSPLAT(partner,uhrada)).getDateString());
  }
 private String getDAT_SPLA() { return(getDAT_SPLA(getText("DAT_VYS"),getText("PARTNER"),getText("ZPUS_UHR"))); }

 private boolean evalDAT_VYS()
  {
  int y=getDateTime("DAT_VYS").year();
  int yToday=ctDateTime.today().year();
  // Warns when the year is more than 10 before or more than 1 after the current year, but never
  // rejects.
  if((yToday-10>y)||(yToday+1<y)) applet.warnText("Chybný rok vystavení.");
  setText("DAT_SPLA",getDAT_SPLA());
  return(true);
  }

 private boolean evalPartner()
  {
  // PRODEJ "N" blocks the partner, "V" warns with its note; then due date, address, VAT mode and
  // contact person are refreshed, and the credit check decides the result.
  sql.SqlImme("SELECT PRODEJ,POZN,SPLAT FROM NZA46 WHERE KOD='"+sqlStr(getText())+"'",3);
  String prodej=sql.SqlImmeNext();
  String poznTxt = sql.SqlImmeNext();
  if( prodej.equals("N") ) { applet.errMsg("vf_prodzak"); return(false); }
  else if(prodej.equals("V")) applet.warnText("Prodej s upozorněním: "+poznTxt);
  sql.SqlImmeNextInt();
  setText("DAT_SPLA",getDAT_SPLA());
  // A failed address relation rejects before the VAT mode or credit are evaluated.
  if( !(((cEdit)getControl("ADRESA")).evalRelation()) ) return(false);
  ((cEdit)getControl("D_REZIM")).evalRelation();
  evalD_REZIM();
  evalAdr();
  return( checkPartnerKredit(getText("PARTNER"), getText("ZPUS_UHR"))  );
  }

 void evalAdr()
  {
  // Fills OSOBA with the contact name of the selected address; ADRESA is inserted unquoted as an
  // integer.
  sql.SqlImme("SELECT B.JMENO FROM NZA47 A,NZA48 B WHERE A.KONTAKT=B.A_KOD AND A.A_KOD="+
              getInt("ADRESA"),1);
  setText("OSOBA",sql.SqlImmeNext());
  }

 protected boolean evalDPHP()
  {
  double dph=getDouble("DPHP");
  // After the two rates the cursor yields codes in the order KODZ0, KODZ1, KODD1, KODZ2, KODD2, so
  // each branch skips to its own pair.
  if(!d_rezimInfo(mainForm.getControl("D_REZIM").getText(),"O")) return(false);
  double dphL=sql.SqlImmeNextDouble();
  double dphH=sql.SqlImmeNextDouble();
  // ^^^^^^ fetch DPH1 and DPH2 sazby indephendently from current DPH1 and DPH2 settings

  if((dph==dphH)&&(dph!=0)) { sql.SqlImmeNext();sql.SqlImmeNext();sql.SqlImmeNext();
    setText("DPHKODZ",sql.SqlImmeNext()); setText("DPHKODD",sql.SqlImmeNext()); } else
   if((dph==dphL)&&(dph!=0)) { sql.SqlImmeNext();
    setText("DPHKODZ",sql.SqlImmeNext()); setText("DPHKODD",sql.SqlImmeNext()); } else
   { setText("DPHKODZ",sql.SqlImmeNext()); setText("DPHKODD",null); }

  return(true);
  }


 public void onNew()
  {
  super.onNew();
  if(inBrowse())
   {
   // Only new detail rows take the form's price type, VAT codes and, if still empty, the computed
   // account.
   if(browse==detail)
    {
    setText("TYP_CENY",getFormText("TYP_CENY"));
    evalDPHP();
    if(nullField("UCET")) setText("UCET",UCTY.get(applet.string2int(
      getDataText("TYP_RAD")),getDouble("DPHP")));
    }
   }
  else
   {
   // A new header starts with price type 0, an emptied account cache, default rounding and the
   // bank account of the newest REGDPH row.
   setText("TYP_CENY","0");
   UCTY.clear();
   setDataText("ZAOK",PARAM_ZAOK());
   String s;
   sql.SqlImme("SELECT BUCET FROM REGDPH ORDER BY REG_OD DESC",1);
   if(!nullStr(s=sql.SqlImmeNext())) setText("BAN_SPOJ",s);
   }
  }

 public void onLoad()
  {
  super.onLoad();
  if(!inForm()) return;

  setText("TYP_CENY","0");
  // Accounts for the loaded document kind must be present before rows are validated.
  UCTY.load(getText("DR_FAKT"));
  loadSPLATKY();
  setEnabledList( true, "PB_C2P" );
  // kontrola a uprava DPHLo a DPHHi pro konkretní navy
  cEdit pt=getEdit("DPHLO");
  // Without a DPHLO edit the rates and options stay as they are.
  if(pt==null) return;
  DPHLo=cApplet.string2double(pt.getText());
  DPHHi=cApplet.string2double(getEdit("DPHHI").getText());

  // Options become "0~low~high" with rates truncated to int, e.g. 10.0 and 21.0 give "0~10~21",
  // used as both values and labels.
  String daPairs=(int)DPHLo+"~"+(int)DPHHi;
  daPairs="0~"+daPairs;
  detail.setSelectOptions(detail.colID("DPHP"),daPairs,daPairs);
  }

 public void onDokCopy()
  {
  // A copy drops PARC, takes both dates from DAT_UP and recomputes the due date.
  setText("PARC",null);
  setText("DAT_VYS",getText("DAT_UP"));
  setText("DAT_PLN",getText("DAT_UP"));
  setText("DAT_SPLA",getDAT_SPLA());
  }

 protected static void checkD_REZIM_ROWS(cDokEval ev, double DPHLo, double DPHHi, String KODZ0, String KODZ1, String KODD1, String KODZ2, String KODD2)
  {
  // Each detail row gets the codes of its rate; a nonzero rate matching neither DPHLo nor DPHHi is
  // reset to 0 and its index recorded for selection after endAction.
  ev.setBrowse(ev.detail);
  int rows=ev.detail.totalRows();
  int col=ev.detail.colCurrent();
  int row=ev.detail.rowCurrent();
  double dph;
  int i;
  boolean adj=false;
  Vector<Integer> v=new Vector<Integer>();
  for(i=0;i<rows;i++)
   {
   // If a row cannot be reached the loop stops and the original cursor is not restored.
   if(!ev.detail.scrollTo(i,col)) break;
   dph=cApplet.string2double(ev.detail.getNamedColText(i,"DPHP"));
   if((dph!=DPHLo)&&(dph!=DPHHi)&&(dph!=0))
    {
    ev.detail.setNamedColText(i,"DPHP","0");
    v.add(i);
    adj=true;
    }
   else if(dph==0) { ev.detail.setNamedColText(i,"DPHKODZ",KODZ0); ev.detail.setNamedColText(i,"DPHKODD",null); }
   else if(dph==DPHLo) { ev.detail.setNamedColText(i,"DPHKODZ",KODZ1); ev.detail.setNamedColText(i,"DPHKODD",KODD1); }
   else if(dph==DPHHi) { ev.detail.setNamedColText(i,"DPHKODZ",KODZ2); ev.detail.setNamedColText(i,"DPHKODD",KODD2); }
   }
  if(i>=rows) ev.detail.scrollTo(row,col);
  ev.endAction();
  if(adj)
   {
   int[] rows_ = new int[v.size()];
   for (int j=0;j<rows_.length;j++)
    rows_[j]=v.get(j);
   ev.detail.selection(rows_);
   applet.warnText("Řádky s nekompatibilní sazbou DPH byly změněny na nulovou sazbu a označeny.");
   }
  }

 public void evalD_REZIM()
  {
  sql.SqlImme("SELECT DPH1_PROC,DPH2_PROC,KODDPH0,KODZDPH1,KODDDPH1,KODZDPH2,KODDDPH2 FROM NZII10 WHERE KOD='"+sqlStr(getText("D_REZIM"))+"'",7);
  // An unknown VAT mode leaves rates, options and rows untouched.
  if(!sql.result()) return;

  DPHLo=sql.SqlImmeNextDouble();
  DPHHi=sql.SqlImmeNextDouble();
  // update sel. options
  String KODZ0=sql.SqlImmeNext();
  String KODZ1=sql.SqlImmeNext();
  String KODD1=sql.SqlImmeNext();
  String KODZ2=sql.SqlImmeNext();
  String KODD2=sql.SqlImmeNext();

  String daPairs = (int)DPHLo+"~"+(int)DPHHi;
  daPairs="0~"+daPairs;
  detail.setSelectOptions(detail.colID("DPHP"),daPairs,daPairs);

  checkD_REZIM_ROWS(this,DPHLo,DPHHi,KODZ0,KODZ1,KODD1,KODZ2,KODD2);

  }

 public boolean onMenu( cMenu menu )
  {
  switch( menu.menuId )
   {
   case 27:
     // Needs a saved document (ROK nonzero); with no variant wro gets DDOK plus FORM and
     // \7-separated parameters, otherwise the detail prints that variant.
     if(ROK==0) break;
     if(nullStr(menu.getVariant())) wro(DDOK+cApplet.defStr(getText("FORM"))+"\7"+
                                           "input=Y"+"\7"+
                                           "ROK="+ROK+"\7"+"DDOK="+DDOK+"\7"+"PREFIX="+PREFIX+"\7"+"CDOK="+CDOK);
       else detail.print(menu.getVariant());
     return true;
   case 32:
     // Only on the SPLATKY browse does menu 32 open the selected row's document by ROK, DDOK,
     // PREFIX and CDOK.
     if((ROK==0)||(browse==null)||(browse!=SPLATKY)) return(super.onMenu(menu));
     cDokForm.edit(browse.getNamedColInt("ROK"),browse.getNamedColText("DDOK"),browse.getNamedColText("PREFIX"),browse.getNamedColInt("CDOK"));
     return(true);
   }
  return(super.onMenu(menu));
  }


 public void componentResized(ComponentEvent   e) { }
 public void componentMoved(ComponentEvent     e) { }
 public void componentShown(ComponentEvent     e) { loadSPLATKY(); }
 public void componentHidden(ComponentEvent    e) { }

 void loadSPLATKY()
  {
  // Skipped before creation or while hidden; the filter is persistent and no order is given.
  if((SPLATKY==null)||(!SPLATKY.isShowing())) return;
  String partner = PARTNER.getText();
  String parc = PARC.getText();
  SPLATKY.setPersistantWhereAndOrder( "UC02.PARTNER='"+sqlStr(partner)+"' AND UC02.PARC='"+sqlStr(parc)+"' AND UC02.UCET IN "+
                               "(SELECT KOD FROM NZ107 WHERE JEODB='A' OR JEZAL='A')", null );
  }

 private static String sqlStr(String s)
  {
  // Doubles single quotes so a value can sit inside an SQL string literal; null passes through.
  return(s==null ? null : s.replace("'","''"));
  }




  /**
   * Accounts of one document kind read from NZ179, chosen per row type and VAT rate.
   */
  public static class FAK_ucty
   {
   FastXSql sql;
   /**
    * LAST_GET is untouched by clear() and load(), so setUcet compares with the last value computed
    * even after a reload.
    */
   String UC_BD,UC_ZAKL1,UC_ZAKL2,UC_ZAL,UC_ZAOKR,LAST_GET;

   public FAK_ucty(FastXSql sql)
    {
    this.sql = sql;
    UC_BD=UC_ZAKL1=UC_ZAKL2=UC_ZAL=UC_ZAOKR=LAST_GET="";
    }
   public void clear()
    {
    UC_BD=UC_ZAKL1=UC_ZAKL2=UC_ZAL=UC_ZAOKR="";
    }
   public void load(String code)
    {
    UC_BD=UC_ZAKL1=UC_ZAKL2=UC_ZAL=UC_ZAOKR="";
    sql.SqlImme("SELECT UC_BD,UC_ZAKL1,UC_ZAKL2,UC_ZAL,UC_ZAOKR FROM NZ179 WHERE KOD='"+sqlStr(code)+"'",5);
    UC_BD=sql.SqlImmeNext();
    UC_ZAKL1=sql.SqlImmeNext();
    UC_ZAKL2=sql.SqlImmeNext();
    UC_ZAL=sql.SqlImmeNext();
    UC_ZAOKR=sql.SqlImmeNext();
    }
   public String get(int typ,double dph)
    { return(LAST_GET = compute(typ,dph)); }

   private String compute(int typ,double dph)
    {
    // Type alone decides advances, rounding and text rows; other types go by rate via the static
    // DPHHi()/DPHLo(), not the evaluator's fields, with an unknown rate giving "".
    if(typ == FARAD_ZALOHA) return(UC_ZAL);
    if(typ == FARAD_ZAOKR)  return(UC_ZAOKR);
    if((typ==FARAD_TEXT)||(typ==FARAD_NEVID)) return("");
    if(dph==DPHHi()) return(UC_ZAKL2);
    if(dph==DPHLo()) return(UC_ZAKL1);
    if(dph==0.0) return(UC_BD);
    return("");
    }
   }

 public String PARAM_ZAOK()
  {
  // "1" gives "0N" for years before 2009 and "5K" after; "0" or empty gives "2N"; any other value
  // is returned as is.
  String s = applet.getDBParamText("ECOTRON|fa_zaokrouhleni");
  int rok = getInt("ROK");
  if("1".equals(s))
   {
   if(rok < 2009) s = "0N";
   else s = "5K";
   }
   else if("0".equals(s) || applet.nullStr(s)) s = "2N";
  return s;
  }

 protected boolean supportsClick2POST() { return(true); }
}
