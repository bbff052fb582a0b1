/*
 * Extends the sales form for card customers so that choosing a partner loads their block flag,
 * entitlement amount and entitlement period, works out how much of that entitlement is left, and
 * fills the summary fields. Each price-list item then goes through checks for free goods,
 * entitlement-only sales and quantity limits, which count both earlier documents in SK11/SK12 and
 * rows still unsaved in the detail. evalPRODEJ_KARTANestle sets the partner fields (PARTNER,
 * NAROK, ZBYVA, MLIMIT, ZADARMO, ZADAR_ZB, inNAROK_LHUTA) that the item checks read, so a partner
 * must be evaluated before items are entered. canSave switches to the card cash register, and
 * postSell restores the register it saved.
 */
package juno;

import fastx.FastX;
import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cBrowse;

import java.awt.Component;
import java.awt.Font;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class cProdejna_kartyEval extends cProdejnaEval
{

  String PARTNER;
  String NAZEV,ZABLOK,DAT_NAROKOD,DAT_NAROKDO,ZADARMO,ZADAR_ZB;
  double NAROK,ODEBRANO,ZBYVA,MLIMIT;
  /**
   * True when today's period count does not exceed the last period of the entitlement; while true,
   * evalCENIK_Nestle accepts only items flagged as entitlement goods.
   */
  boolean inNAROK_LHUTA;

  public void onCreate(String flags)
  {
    super.onCreate(flags);
    if (inForm())
    {
      prodejnaEval = this;
      Font f=applet.getFont();
      // Builds a bold 16-point font from the applet font's family for the total, cash and change
      // fields and their labels.
      f = applet.createFont(f.getName(),Font.BOLD,16);
      getEdit("CASTKA").setFont(f);
      getEdit("HOTOVOST").setFont(f);
      getEdit("VRATIT").setFont(f);
      ((Component)getControl("S_CASTKA")).setFont(f);
      ((Component)getControl("S_HOT")).setFont(f);
      ((Component)getControl("S_VRAT")).setFont(f);
    }
  }

  private static String sqlText(String s)
  {
    // Doubles single quotes so a value can sit inside a quoted SQL literal; null is returned
    // unchanged.
    return s==null ? null : s.replace("'","''");
  }

  /**
   * Sets ODEBRANO to the KC total of the partner's documents from the entitlement start to today,
   * counting only items whose price list has ANAROK='A', then overwrites NAROK with the prorated
   * entitlement and sets ZBYVA. Returns false only when that prorated amount is already below what
   * was taken.
   */
  boolean _kalkNarokyNestle()
  {
    ZBYVA=ODEBRANO=0;
    // Without an amount or a complete period there is nothing to prorate, so ZBYVA and ODEBRANO
    // stay 0 and inNAROK_LHUTA keeps the value the caller set.
    if( NAROK==0 || nullStr(DAT_NAROKOD) || nullStr(DAT_NAROKDO)) return true;
    sql.SqlImme("SELECT SUM(B.KC) FROM SK11 A,SK12 B,NZ158 C WHERE A.PARTNER='"+sqlText(PARTNER)+"'"+
         " AND A.DAT_UP>="+ctDateTime.sDate2SQL(DAT_NAROKOD)+
         " AND A.DAT_UP<="+ctDateTime.date2SQL(ctDateTime.today())+
         " AND A.ROK=B.ROK AND A.CDOK=B.CDOK AND A.PREFIX=B.PREFIX AND A.DDOK=B.DDOK"+
         " AND C.KOD=B.CENIK AND C.ANAROK='A'",1);
    ODEBRANO=sql.SqlImmeNextDouble();
    // první den následujícího měsíce od začátku nároku
    ctDateTime od=new ctDateTime(DAT_NAROKOD);
    // Advances to the first day of the next month; a start that is already the 1st is pushed 28
    // days first so the loop cannot stop on the same day, e.g. 15.03 becomes 01.04, and 01.03
    // becomes 29.03 and then 01.04.
    if( od.day()==1) od.addDays(28);
    while( od.day()!=1) od.addDays(1);
    // kolik lhut obdobi do
    int narokDO=1+(int)Math.round(od.daysBefore(new ctDateTime(DAT_NAROKDO))/30.0);
    // kolik lhut obdobi nyni
    int narokNyni=1+(int)Math.round(od.daysBefore(ctDateTime.today())/30.0);
    // Today can lie well before the first period start, which makes the count negative, so it is
    // clamped to 0.
    if( narokNyni<0) narokNyni=0;
    // je v tomto období
    inNAROK_LHUTA = narokDO >= narokNyni;
    if( inNAROK_LHUTA )
    {
      double usNARO=NAROK;
      // poměrná část nároku podle počtu lhůt plus 1500, nejvýše celý nárok
      NAROK = NAROK/24*narokNyni + 1500;
      if( usNARO<NAROK) NAROK=usNARO;
      ZBYVA=NAROK-ODEBRANO;
      // ZBYVA is already negative here; the caller shows the values and then clears the period
      // fields because of the false return.
      if( NAROK<ODEBRANO)
      {
        applet.errText("Tento zákazník již má přebrán nárok.");
        return false;
      }
    }
    return true;
  }

  /**
   * Runs when a partner is chosen. It clears the detail left from a saved document, loads the
   * partner from NZA46, rejects blocked or expired partners, calculates the entitlement and
   * displays it, and then reads the payment mode and free-goods flags from NZ_KARTY.
   */
  boolean evalPRODEJ_KARTANestle()
  {
    if( saved )
    {
      detail.clear();
      saved=false;
      setDouble("CASTKA",0.0);
      setDouble("HOTOVOST",0.0);
      setDouble("VRATIT",0.0);
    }
    inNAROK_LHUTA=false;
    ZADAR_ZB=ZADARMO=null;
    // The values are read back in select-list order, so the SqlImmeNext calls below must follow
    // the column order of the query.
    sql.SqlImme("SELECT NAZEV,ZABLOK,MLIMIT,DAT_NAROK,NAROK,DAT_NAROKDO FROM NZA46 WHERE KOD='"+sqlText(PARTNER)+"'",6);
    NAZEV=sql.SqlImmeNext();
    ZABLOK=sql.SqlImmeNext();
    MLIMIT=sql.SqlImmeNextDouble();
    DAT_NAROKOD=sql.SqlImmeNext();
    NAROK=sql.SqlImmeNextDouble();
    DAT_NAROKDO=sql.SqlImmeNext();
    if( "A".equals(ZABLOK) )
    {
      applet.errText("Zákazník je zablokován.");
      return false;
    }
    // Rejects the partner once the entitlement end date lies before today.
    if( new ctDateTime(DAT_NAROKDO).daysBefore(ctDateTime.today())>0 )
    {
      applet.errText("Zákazníkovi již vypršela lhůta pro nárok.");
      return false;
    }
    setText("N_PARTNER",NAZEV);
    boolean ok=_kalkNarokyNestle();
    setDouble("NAROK",NAROK);
    setDouble("ODEBRANO",ODEBRANO);
    setDouble("ZBYVA",ZBYVA);
    // The entitlement figures are shown even when the calculation fails, so the operator can see
    // why it failed.
    setText("NAROK_OBD",DAT_NAROKOD+"-"+DAT_NAROKDO);
    if( !ok )
    {
      // Clearing these fields and the flag means later item checks apply neither entitlement nor
      // free-goods rules to this partner.
      DAT_NAROKOD=DAT_NAROKDO=ZADARMO=ZADAR_ZB=null;
      inNAROK_LHUTA=false;
      return false;
    }
    sql.SqlImme("SELECT HOTOVOST,VIP,ZADARMO,ZADAR_ZB FROM NZ_KARTY "+
                " WHERE PARTNER='"+sqlText(PARTNER)+"'",4);
    // canSave later reads this label text, so the two strings must match the ones it compares
    // against.
    setText("HOTOVE",("A".equals(sql.SqlImmeNext())?"Hotově":"Kartou"));
    setText("VIP",sql.SqlImmeNext());
    ZADARMO=sql.SqlImmeNext();
    setText("ZADARMO",ZADARMO);
    ZADAR_ZB=sql.SqlImmeNext();
    return ok;
  }

  /**
   * Checks the item in CENIK against the current partner and reloads the item's discount,
   * free-goods and limit settings from NZ158. It returns false with a message when the item may
   * not be sold, and it recalculates the price once at the end if the discount or unit price
   * changed.
   */
  public boolean evalCENIK_Nestle()
  {
    String CEN_ZADARMO,CENIK=getText("CENIK");
    boolean ZADP=("1".equals(getFormText("PARTNER")));
    sql.SqlImme("SELECT ZADARMO,LIMIT_ZAD,CASE WHEN DATUM_ODZ<=#today[] AND DATUM_DOZ>=#today[] THEN 1 ELSE 0 END,SLEVA,DATUM_ODZ,DATUM_DOZ,LIMIT,ANAROK,DATUM_DO FROM NZ158 WHERE KOD='"+sqlText(CENIK)+"'",9);
    CEN_ZADARMO=sql.SqlImmeNext();
    double DLIMZAD=sql.SqlImmeNextDouble();
    // The item's free-goods limit is lowered to the partner's MLIMIT when both are positive, e.g.
    // 10 and 4 give 4.
    if( DLIMZAD>0 && MLIMIT>0 && MLIMIT<DLIMZAD ) DLIMZAD=MLIMIT;
    boolean DATZAD=(sql.SqlImmeNextInt()==1);
    double NSLEVAP=sql.SqlImmeNextDouble();
    String PLATOD=sql.SqlImmeNext();
    String PLATDO=sql.SqlImmeNext();
    double NLIMIT=sql.SqlImmeNextDouble();
    String ANAROK=sql.SqlImmeNext();
    String DATDO=sql.SqlImmeNext();
    boolean KARTA_ZADARMO=("A".equals(ZADAR_ZB)||"A".equals(ZADARMO));
    // An item counts as free only when it is flagged free and today falls inside its free window
    // (the CASE column); the card must then carry one of the two free flags.
    boolean ZDARMA=("A".equals(CEN_ZADARMO)&&DATZAD);
    boolean NAROK_CENIK=("A".equals(ANAROK));
    if( ZDARMA && !KARTA_ZADARMO )
    {
      applet.errText("Zákazník nemá nárok na zboží zdarma.");
      return false;
    }
    if( !NAROK_CENIK && inNAROK_LHUTA )
    {
      applet.errText("Zákazník má povoleno pouze nárokové zboží.");
      return false;
    }
    // Partner code "1" checks only the date limit and sets the discount to 0. It skips the
    // entitlement, free-goods and yearly quantity limits and the NZ158 discount.
    if( ZADP )
    {
      if( NLIMIT>0 && !nullStr(DATDO) )
      {
        ctDateTime dto=new ctDateTime(DATDO);
        if( dto.daysBefore(new ctDateTime())<0 )
        {
          applet.errText("Limitované zboží - nelze prodat neautorizovanému zákazníkovi.");
          return false;
        }
      }
      setDouble("SLEVA_P",0.0);
      return evalCena();  // neaktualizuj rabaty z NZ158
    }
    boolean NEVA=false;
    // NEVA records that SLEVA_P or CMZJ changed, so evalCena runs only once, at the end.
    if( getDouble("SLEVA_P")!=NSLEVAP )
    {
      setDouble("SLEVA_P",NSLEVAP);
      NEVA = true;
    }
    // The remaining entitlement is compared with the KC total of every entitlement row in the
    // detail, including the row being edited.
    if( inNAROK_LHUTA && ZBYVA-sumNarokKC()<0. )
    {
      applet.errText("Tento zákazník již má přebrán nárok.");
      return false;
    }
    if( ZDARMA )
    {
      sql.SqlImme("SELECT SUM(B.POCET_ZJ) FROM SK11 A,SK12 B WHERE A.PARTNER='"+sqlText(PARTNER)+"'"+
        " AND (A.DAT_UP>="+ctDateTime.sDate2SQL(PLATOD)+" AND A.DAT_UP<="+ctDateTime.sDate2SQL(PLATDO)+
        ") AND CENIK='"+sqlText(CENIK)+"'"+
        " AND A.ROK=B.ROK AND A.CDOK=B.CDOK AND A.PREFIX=B.PREFIX AND A.DDOK=B.DDOK",1);
      // Earlier quantities bought within the free window are added to the quantities in the form,
      // e.g. 3 earlier plus 2 now is 5, which exceeds a limit of 4.
      if( sql.SqlImmeNextDouble()+sumCenikPOCET_ZJ(CENIK)>DLIMZAD )
      {
        applet.errText("Zákazník vyčerpal limit na toto zboží zdarma.");
        return false;
      }
      if( getDouble("CMZJ")>0 )
      {
        // A free item gets a unit price of zero.
        setDouble("CMZJ",0.0);
        NEVA = true;
      }
    }
    else
    {
      if( NLIMIT>0 && !nullStr(DATDO) )
      {
        ctDateTime dto=new ctDateTime(DATDO);
        if( dto.daysBefore(new ctDateTime())<0 )
        {
          // The limit applies from 1 January of the year of DATDO up to today.
          dto.setString("01.01."+dto.year());  // od začátku roku
          sql.SqlImme("SELECT SUM(B.POCET_ZJ) FROM SK11 A,SK12 B,NZ158 C"+
            " WHERE B.CENIK='"+sqlText(CENIK)+"' AND A.PARTNER='"+sqlText(PARTNER)+"' AND A.DAT_UP>="+ctDateTime.date2SQL(dto)+
            " AND A.DAT_UP<="+ctDateTime.date2SQL(ctDateTime.today())+
            " AND A.ROK=B.ROK AND A.CDOK=B.CDOK AND A.PREFIX=B.PREFIX AND A.DDOK=B.DDOK"+
            " AND C.KOD=B.CENIK",1);
          if( sql.SqlImmeNextDouble()+sumCenikPOCET_ZJ(CENIK)>NLIMIT )
          {
            applet.errText("Zákazník vyčerpal limit na toto zboží.");
            return false;
          }
        }
      }
    }
    if( NEVA ) evalCena();
    return true;
  }

  /**
   * Only warns when the entitlement goods exceed what remains; it never blocks and always returns
   * true.
   */
  public boolean evalCena_Nestle()
  {
    // kontrola nároků
    if( inNAROK_LHUTA && ZBYVA<sumNarokKC() )
      applet.warnText("Objem nárokového zboží je přečerpán.");
    return true;
  }

  public boolean evalPRODEJ_KARTA(String PART)
  {
    PARTNER=PART;
    setFormText("PARTNER",PARTNER);
    // Keeps at least one detail row available for entering items.
    if( detail.totalRows()==0 ) detail.addRow();
    return evalPRODEJ_KARTANestle();
  }

  protected boolean evalPARTNER()
  {
    return evalPRODEJ_KARTA(getFormText("PARTNER"));
  }

  /**
   * Sums KC over the detail rows flagged NAROK="A", skipping rows whose flags have bit value 4
   * set.
   */
  double sumNarokKC()
  {
    int nrows=detail.totalRows();
    int KCIDX=detail.colID("KC");
    int NAROKIDX=detail.colID("NAROK");
    double xval=0;
    for( int ii=0;ii<nrows;ii++ )
    {
      if( (detail.getRowFlags(ii)&4)!=0 ) continue;
      if( !"A".equals(detail.getColText(ii,NAROKIDX)) ) continue;
      xval += cApplet.string2double(detail.getColText(ii,KCIDX));
    }
    return xval;
  }

  /**
   * Sums POCET_ZJ over the detail rows holding the given item, with the same skipping of flag bit
   * 4; rows with a null CENIK are never matched.
   */
  double sumCenikPOCET_ZJ(String CENIK)
  {
    int nrows=detail.totalRows();
    int ZJIDX=detail.colID("POCET_ZJ");
    int CENIDX=detail.colID("CENIK");
    double xval=0;
    for( int ii=0;ii<nrows;ii++ )
    {
      if( (detail.getRowFlags(ii)&4)!=0 ) continue;
      if( !CENIK.equals(detail.getColText(ii,CENIDX)) ) continue;
      xval += cApplet.string2double(detail.getColText(ii,ZJIDX));
    }
    return xval;
  }

  public boolean evalCena()
  {
    if( !super.evalCena() ) return false;
    if( !evalCena_Nestle() ) return false;
    return true;
  }

  /**
   * Kept in a field so the deferred Runnable can read the row found by the latest evalCENIK call.
   */
  int r1;

  public boolean evalCENIK()
  {
    if( !super.evalCENIK() || !evalCENIK_Nestle() )
    {
      setText("CENIK","");
      return false;
    }
    String cenik=getText("CENIK");
    // zboží již je v seznamu: zvýšit počet na dřívějším řádku
    if( !nullStr(cenik) )
    {
      int r0=browse.rowCurrent();
      r1=browse.findValueInBrowse("CENIK",cenik);
      // When the found row index is below the current one, the quantity on that row is increased
      // instead of adding a new row.
      if( r0>=0 && r1<r0 )
      {
        // invokeLater defers the browse edits until the current event, including this validation,
        // has finished.
        SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            // Clears the item and price on the current row, moves to r1, adds 1 to its quantity
            // (e.g. "2" becomes "3.0"), then moves back; checkAutoRow runs only if both steps
            // succeed.
            __b.setNamedColText("CENIK","");
            __b.setNamedColText("CMZJ","");
            int rc=__b.rowCurrent();
            __b.scrollTo(r1,__b.colCurrent());
            if( __b.setNamedColText(r1,"POCET_ZJ",""+(cApplet.string2double(__b.getNamedColText(r1,"POCET_ZJ"))+1.0)) )
              if( __b.scrollTo(rc,__b.colCurrent()) )
                checkAutoRow();
          }
        });
      }
      else
      {
        checkAutoRow();
      }
    }
    // Requested quantity times the unit conversion is compared with stock, e.g. 3*6=18 > 12
    // rejects the item; the check is skipped when AKT_POCET is empty.
    if( (getDouble("POCET_ZJ")*getDouble("ZJ_VJ"))>getDouble("AKT_POCET") && !nullField("AKT_POCET") )
    {
      applet.warnText("Nedostatečné množství na skladě, zbývá "+getDouble("AKT_POCET")+".");
      setText("CENIK","");
      return false;
    }
    return true;
  }

  /**
   * After a save, the first new row resets the subtotal label, re-enables the browse and starts a
   * fresh detail.
   */
  protected void onNewRow()
  {
    if( saved )
    {
      saved=false;
      SC.setText("Mezisoučet");
      brwEna(true);
      SC.setHorizontalAlignment(SwingConstants.RIGHT);
      detail.clear();
      detail.addRow();
    }
    setText("SLEVA_P",""+cApplet.string2double(getFormText("SLEVA_P")));
  }

  /**
   * Re-evaluating the partner reloads ODEBRANO from the database, so the displayed entitlement
   * includes the document just saved.
   */
  public void onSaveOk(FastX fx)
  {
    super.onSaveOk(fx);
    brwEna(true);
    evalPARTNER();
  }

  public boolean onValidate(String cmp)
  {
    if( !super.onValidate(cmp) ) return false;
    // Only a change of quantity or of the unit conversion re-runs the item checks.
    if( !cmp.equals("POCET_ZJ") && !cmp.equals("ZJ_VJ") ) return true;
    return evalCENIK_Nestle();
  }

  protected void onStorno()
  {
    // The operator name in JMENO is kept across the clear.
    String JMENO=getText("JMENO");
    form.clear();
    setText("JMENO",JMENO);
  }

  /**
   * Register chosen before canSave switches to KARTA_POKLADNA; postSell puts it back.
   */
  private String HOT_POKLADNA;

  public boolean canSave()
  {
    if( !super.canSave() ) return false;
    String HOTOVE=getText("HOTOVE");
    if( nullStr(HOTOVE) )
    {
      applet.errText("Není zadán způsob platby.");
      return false;
    }
    // Partner code "1" may not pay by card.
    if( "1".equals(getText("PARTNER")) && "Kartou".equals(HOTOVE) )
    {
      applet.errText("Platba kartou zakázána.");
      return false;
    }
    // The sale stops when the operator declines the confirmation of the payment mode.
    if( !applet.yesNoText("Platba "+HOTOVE+"?") ) return false;
    HOT_POKLADNA=getText("POKLADNA");
    // verze nestle - POKLADNA je pri karte ruzna
    if( "Kartou".equals(HOTOVE) )
    {
      if( nullStr(KARTA_POKLADNA) )
      {
        applet.errText("Není nastavena pokladna pro bezhotovostní platby.");
        return false;
      }
      setText("POKLADNA",KARTA_POKLADNA);
    }
    return true;
  }

  protected void postSell(boolean bok)
  {
    // Restores the register whether or not the sale succeeded.
    setText("POKLADNA",HOT_POKLADNA);
    defaults();
  }

  protected void print(boolean forcePrint)
  {
    // Printing happens only for a saved document, unless it is forced.
    if( !forcePrint && !saved ) return;
    cJunoEval.report("paragon_nestle",
      "paragon_nestle.xr" +
      ctlPar("ROK")+
      par("DDOK","SV")+
      par("PREFIX",pp)+
      par("CDOK",pc)
    );
  }

  /**
   * Prints the same receipt report for a document given by year, prefix and number, using document
   * type SV.
   */
  protected void printLoc(cBrowse brw,int ROK,String PREFIX,int CDOK)
  {
    cJunoEval.report("paragon_nestle",
      "paragon_nestle.xr" +
      par("ROK",ROK)+
      par("DDOK","SV")+
      par("PREFIX",PREFIX)+
      par("CDOK",CDOK)
    );
  }


}
