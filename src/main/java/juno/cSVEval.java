/*
 * Backs a stock document of type SV, both its header form and its detail grid. onValidate sends
 * each edited field to an eval method. A row's price comes from kalkCena.iKalkCena, which by
 * default calls the static SV_kalkCena and reads its static results; evalCena then derives DEV, KC
 * and KCZAKL from it. The choice list of price types is cached in typy_cen and TYP_CEN_LIST and
 * rebuilt whenever DRUH, PREFIX or PARTNER changes, and a change of its first entry rewrites the
 * rows. Imports from other documents, reservations, stock cards or barcode files set noWarnMinus
 * around importRows so the stock warning stays silent. onMenu starts storno, transfer and invoice
 * actions.
 */
package juno;

import fastx.FastX;
import fastx.FastXSql;
import fastx.Utils;
import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cCheckBox;
import freelance.cEdit;
import freelance.cForm;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.iBrowseController;
import freelance.iBrowseVisualiser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.HashMap;

public class cSVEval extends cDokEval implements iKalkCena,iBrowseVisualiser,iBrowseController
    {
    /**
     * When true, evalCENIK offers to jump to an earlier row holding the same CENIK, clearing and
     * deleting the row being entered.
     */
    public boolean joinMultipleCodes=true;
    /**
     * Price calculator used by evalZJ, rekalkCENA and rekalkSLEVA_CENA. onCreate assigns it on the
     * form side, to this or to an instance of the class named by the DB parameter SV_kalkCena.
     */
    iKalkCena kalkCena=null;

    /**
     * Menu ids matched against menu.menuId in onMenu; MSG_SV_OD_ADV has no case there and goes to
     * super.onMenu.
     */
    static   final int MSG_PARAGON       = 70000;
    static   final int MSG_FAKTURA       = 70001;
    static   final int MSG_STORNO        = 70002;
    static   final int MSG_SVSP          = 70003;
    static   final int MSG_IMPROWS       = 70004;
    static   final int MSG_IMPROWS2      = 70005;
    static   final int MSG_SVACTION      = 70006;
    static   final int MSG_IMP_CK        = 70007;
    static   final int MSG_SPSVKOMP      = 70008;
    static   final int MSG_SVRECALC      = 70009;
             public static final int MSG_SV_OD_ADV   = 70010;

    /**
     * Read from field JE_STORNO in onLoad and set false in onNew; when true, rekalkSLEVA_CENA
     * leaves rows with negative POCET_ZJ untouched.
     */
    protected boolean JE_STORNO;

    /**
     * When non-null, initTYP_CENY inserts this code just before the first non-"=" type read from
     * the database, or appends it after the query when no such type came.
     */
    public static String defaultTYP_CENY; // prazdne = nenastavovat vychozi
    /**
     * When true, SV_kalkCena warns if the price read from NZ158_CENY is zero.
     */
    public static boolean checkCMZJ_NONZERO;
    public static void setDefaultTypCeny(String s) { defaultTYP_CENY=s; }
    /** Kontrola nulove ceny */
    public static void setCheckCMZJ_NONZERO(boolean _checkCMZJ_NONZERO) { checkCMZJ_NONZERO=_checkCMZJ_NONZERO; }

    /**
     * Doubles every single quote so the value can sit inside a quoted SQL literal, e.g. O'K
     * becomes O''K; null is returned as null.
     */
    private static String sqlText(String s)
      {
      return s==null ? null : cApplet.strReplace(s,"'","''");
      }

    /**
     * Runs SV_kalkCena with the form PREFIX and ZPUS_DPH ("1" selects CENA_SD) and the row CENIK,
     * TYP_CENY and ZJ. On success CMZJ is the result divided by KURZ (zero treated as 1), e.g. 250
     * with KURZ 25 gives 10. AKT is false here, so a type whose DLE_SK is 'A' leaves the price at
     * 0.
     */
    public boolean iKalkCena(cUniEval eval)
      {
      if (SV_kalkCena(getFormText("PREFIX"),getText("CENIK"),getText("TYP_CENY"),false,getText("ZJ"),"1".equals(getFormText("ZPUS_DPH"))))
        {
        double kurz=getFormDouble("KURZ");
        if (kurz==0) kurz=1;
        setDouble("CMZJ",SV_kalkCena_CMZJ/kurz);
        setDouble("ZJ_VJ",SV_kalkCena_ZJ_VJ);
        return true;
        }
      return false;
      }

    /**
     * Results of the last SV_kalkCena call, static and shared by every instance, so they must be
     * read right after the call that set them.
     */
    public static double SV_kalkCena_CMZJ;
    public static String SV_kalkCenaTYP_CENY;
    public static double SV_kalkCena_ZJ_VJ;
    /**
     * When set, onSaveOk clears it and opens the invoice once a save succeeds with ROK non-zero.
     */
    public boolean fakturaOnSave;

    /**
     * An empty cenik gives price 0, ZJ_VJ 0 and true. Otherwise ZJ_VJ starts at 1, price at 0, and
     * CENA_SD or CENA_BD is chosen by zpusDph. The type "=" skips all lookups, so only the unit
     * factor at the end applies to a zero price.
     */
    public static boolean SV_kalkCena(String prefix, String cenik, String typ, boolean AKT,String zj,boolean zpusDph)
      /* if AKT==true and the price type is DLE_SK, the price is computed from the current stock price */
      {
      if (nullStr(cenik))
        {
        SV_kalkCena_ZJ_VJ=0;
        SV_kalkCena_CMZJ=0;
        return true;
        }
      SV_kalkCena_ZJ_VJ=1;
      if (cApplet.nullStr(typ)) typ="";
      SV_kalkCenaTYP_CENY=typ;
      FastXSql sql=cApplet.sql();
      SV_kalkCena_CMZJ=0;
      String[] p=null;
      String s=zpusDph ? "CENA_SD" : "CENA_BD";
      if (!"=".equals(typ))
        {
        // An empty type or "$" takes the type from NZ158 of the item. The first batch query
        // fetches it, and the later two use the BATCH{1,1} placeholder where a type code stands.
        // NO_DHSK shifts result indexes by one: for "$", p[0] holds the type, p[1] the price and
        // p[2] DLE_SK,RABAT; for a named type, p[0] holds the price and p[1] DLE_SK,RABAT.
        int NO_DHSK=(nullStr(typ) || "$".equals(typ)) ? 1 : 0;
        if (NO_DHSK==1)
          p=sql.SqlImmeBatch("SELECT TYP_CENY FROM NZ158 WHERE KOD='"+sqlText(cenik)+"'~SELECT "+s+" FROM NZ158_CENY WHERE KOD='"+sqlText(cenik)+"' AND TYP_CENY='BATCH{1,1}'~SELECT DLE_SK,RABAT FROM NZ_158_TYPC WHERE KOD='BATCH{1,1}'");
        else
          p=sql.SqlImmeBatch("SELECT "+s+" FROM NZ158_CENY WHERE KOD='"+sqlText(cenik)+"' AND TYP_CENY='"+sqlText(typ)+"'~SELECT DLE_SK,RABAT FROM NZ_158_TYPC WHERE KOD='"+sqlText(typ)+"'");
        // A failed batch returns false with the price left at 0.
        if (p==null) return false;
        if (NO_DHSK==1)
          {
          sql.SqlImmeSetBatchResult(p[0]);
          SV_kalkCenaTYP_CENY=sql.SqlImmeNext();
          }
        sql.SqlImmeSetBatchResult(p[1+NO_DHSK]);
        // Any DLE_SK other than "A" takes the list price. "A" derives the price from stock only
        // when AKT is true, otherwise it stays 0.
        if (!"A".equals(sql.SqlImmeNext()))
          {
          sql.SqlImmeSetBatchResult(p[0+NO_DHSK]);
          SV_kalkCena_CMZJ=sql.SqlImmeNextDouble();
          if (SV_kalkCena_CMZJ==0 && checkCMZJ_NONZERO) applet.warnText("Prodejní cena položky "+cenik+" je nulová.");
          }
        else
          if (AKT)
            {
            // RABAT is the next value after DLE_SK in the same result. Stock price = AKT_CENA /
            // AKT_POCET × (100+RABAT)/100, e.g. 1000/50 × 120/100 = 24; zero AKT_POCET gives 0.
            double proc=sql.SqlImmeNextDouble();
            sql.SqlImme("SELECT A.AKT_POCET,A.AKT_CENA,B.DPHSK FROM SK00 A,NZ158 B WHERE A.CENIK=B.KOD AND A.CENIK='"+sqlText(cenik)+"' AND A.SKLAD='"+sqlText(prefix)+"'",3);
            double pocet=sql.SqlImmeNextDouble();
            SV_kalkCena_CMZJ=((pocet!=0) ? (sql.SqlImmeNextDouble()/pocet) : 0)*((100+proc)/100);
            // With prices including VAT, DPHSK 2 adds DPHHi() percent and 1 adds DPHLo(); other
            // groups leave the price as is.
            if (zpusDph) switch (sql.SqlImmeNextInt())
              {
              case 2: SV_kalkCena_CMZJ=(100+DPHHi())*SV_kalkCena_CMZJ/100; break;
              case 1: SV_kalkCena_CMZJ=(100+DPHLo())*SV_kalkCena_CMZJ/100; break;
              }
            }
        }
      // A non-null zj multiplies both price and ZJ_VJ by the item's unit factor, e.g. factor 12
      // turns 24 into 288 and ZJ_VJ into 12. A zero factor raises "nozjvj" and returns false.
      if (zj!=null)
        {
        double x=cSkLib.SkGetZJ_VJForItem(zj,prefix,cenik);
        if (x==0) { applet.errMsg("nozjvj"); return false; }
        SV_kalkCena_CMZJ*=x;
        SV_kalkCena_ZJ_VJ*=x;
        }
      return true;
      }

    /**
     * Returns true when a command is handled. Case 1 only checks that DRUH and TYP_CENY are filled
     * and then still runs super.onMenu; case 27 is handled only for variant "barcode". Commands
     * guarded by form.checkModifyAndSave do nothing when that returns false.
     */
    public boolean onMenu(cMenu menu)
      {
      switch (menu.menuId)
        {
        case 1:
          if (nullField("DRUH") || nullField("TYP_CENY"))
            { applet.errText("Musí být zadán druh výdeje a typ ceny."); return true; }
          break;

        case MSG_PARAGON:
          if (form.checkModifyAndSave()) cProdejnaEval.printSV(ROK,PREFIX,CDOK);
          return true;
        case MSG_FAKTURA:
          if (form.checkModifyAndSave()) faktura();
          return true;
        case MSG_STORNO:
          if (form.checkModifyAndSave())
            {
            // A zero first value from RE01 counts as no earlier SV storno linked to this document,
            // which picks the wording of the confirmation.
            sql.SqlImme("SELECT ROK2,PREFIX2,CDOK2 FROM RE01 WHERE ROK1="+ROK+" AND DDOK1='"+DDOK+"' AND PREFIX1='"+PREFIX+"' AND CDOK1="+CDOK+" AND DDOK2='SV'",3);
            if (sql.SqlImmeNextInt()==0)
              { if (!applet.yesNoText("Přejete si výdej stornovat?")) return true; }
            else
              { if (!applet.yesNoText("Již existuje storno výdejky, přejete si vytvořit další?")) return true; }
            // storno_napoj stays "" when no VF document is linked. It is asked about when the
            // invoice STAV contains one of 2,4,6,8. With any other STAV it is asked only when no
            // ZL document links to this one; N means also storno the invoice, A means leave it.
            sql.SqlImme("SELECT A.ROK,A.STAV FROM RE01 B,UC01 A WHERE A.ROK=B.ROK2 AND A.DDOK=B.DDOK2 AND A.PREFIX=B.PREFIX2 AND A.CDOK=B.CDOK2 AND B.ROK1="+ROK+" AND B.DDOK1='"+DDOK+"' AND B.PREFIX1='"+PREFIX+"' AND B.CDOK1="+CDOK+" AND B.DDOK2='VF'",2);
            // storno souvisejici faktury: N-zkusi stornovat, A-nic
            String storno_napoj="";
            if (sql.result())
              {
              sql.SqlImmeNext();
              String stav=sql.SqlImmeNext();
              if (!nullStr(stav) && ("2468".indexOf(stav)!=-1))
                 storno_napoj=(applet.yesNoText("Přejete si stornovat i související fakturu?") ? "N" : "A");
              else
                {
                sql.SqlImme("SELECT ROK1,PREFIX1,CDOK1 FROM RE01 WHERE ROK2="+ROK+" AND DDOK2='"+DDOK+"' AND PREFIX2='"+PREFIX+"' AND CDOK2="+CDOK+" AND DDOK1='ZL'",3);
                if (!sql.result())
                  storno_napoj=(applet.yesNoText("Přejete si stornovat i související fakturu?") ? "N" : "A");
                }
              }
            // A non-null result opens the new storno document in the SV editor.
            XFunctions.XRESULT_SK_SVSTORNO R=XFunctions.SK_SVSTORNO(ROK,PREFIX,CDOK,storno_napoj);
            if (R!=null) cDokForm.edit(R.R,"SV",R.P,R.C);
            }
          return true;
        case MSG_SVSP:
         if (form.checkModifyAndSave())
          {
          // Refused when an SP document already links to this one; the choice list holds every
          // other warehouse as "KOD - NAZEV".
          sql.SqlImme("SELECT ROK2,PREFIX2,CDOK2 FROM RE01 WHERE ROK1="+ROK+" AND DDOK1='"+DDOK+"' AND PREFIX1='"+PREFIX+"' AND CDOK1="+CDOK+" AND DDOK2='SP'",3);
          if (sql.SqlImmeNextInt()!=0)
            { applet.errText("Již existuje převodka."); return true; }
          String[] p=sqlToList("SELECT KOD ## ' - ' ## NAZEV FROM NZ151 WHERE KOD<>'"+PREFIX+"' ORDER BY 1");
          if (p==null)
            { applet.errText("Není založen žádný jiný sklad."); return true; }
          applet.inputChoice(cApplet.strGather(p,"~"),"Zvolte sklad");
          String sklad=applet.inputString();
          if (sklad!=null)
            {
            // Only the code before " - " is kept. The profile list is wrapped in ~ so only whole
            // codes match, e.g. "A~BB" becomes "~A~BB~" and "B" is rejected.
            sklad=cApplet.strTokenize(sklad," - ")[0];
            if (applet.profile_wfx!=null)
              { // kontrola profilu
              String s=applet.profile_wfx.get("SP|PREFIX_DATA_VALUES");
              if (s!=null && ("~"+s+"~").indexOf("~"+sklad+"~")==-1)
                { applet.errText("Sklad je zakázán profilem (wfx|SP|PREFIX_DATA_VALUES)."); return true; }
              }
            XFunctions.XRESULT_SK_SVSP R=XFunctions.SK_SVSP(ROK,PREFIX,CDOK,sklad);
            if (R!=null) cDokForm.edit(R.R,"SP",R.P,R.C);
            }
          }
          return true;
        case MSG_SVACTION:
          // This menu path trims only selected rows; cutToAktPocet(true) covers all rows without
          // asking.
          if ("cutToAktPocet".equals(menu.getVariant()))
            cutToAktPocet(false); // jen vybrane radky
          return true;

        case MSG_IMPROWS2: // Z formulare
          // Variant FORM imports the single card shown in form FSK00. Otherwise the cards selected
          // in the SK00 list are imported, limited to this document's PREFIX; each row takes ZJ
          // from MJ_VYSKL and POCET_ZJ 1.
          if (menu.getVariant().equals("FORM"))
            {
            cForm F=(cForm)applet.getTypedForm("FSK00",cForm.class,false);
            if (F==null) { applet.errText("Formulář skladové karty nebyl nalezen."); return false; }
            importRows(sql,detail,"SELECT CENIK,SKLAD,MJ_VYSKL,1 FROM SK00 WHERE SKLAD='"+sqlText(F.getText("SKLAD"))+"' AND CENIK='"+sqlText(F.getText("CENIK"))+"'",new String[] { "CENIK","SKLAD","ZJ","POCET_ZJ" });
            }
           else
            {
            cBrowseForm F=(cBrowseForm)applet.getTypedForm("SK00",cBrowseForm.class,false);
            if (F==null) { cApplet.errText("Seznam skladových karet nebyl nalezen."); return false; }
            String cond=F.browse.selectedValues("CENIK",",");
            // Selected codes come comma-joined and become an IN list, e.g. X,Y gives 'X','Y'.
            importRows(sql,detail,"SELECT CENIK,SKLAD,MJ_VYSKL,1 FROM SK00 WHERE SKLAD='"+sqlText(getText("PREFIX"))+"' AND CENIK IN ('"+cApplet.strReplace(sqlText(cond),",","','")+"')",new String[] { "CENIK","SKLAD","ZJ","POCET_ZJ" });
            }
          return true;
        case MSG_IMPROWS: // import
          if ("ODLIST".equals(menu.getVariant()))
            {
            // Answering A to the third question passes withPrices false, and A to the fourth
            // passes allowPartial false. p[1] is the centre and p[0] the KJ.
            String[] p=applet.inputParams("Zadejte výběr rezervací","KJ~Středisko~Použít aktuální prodejní ceny~Jen úplné výdeje (dostatečná množství)",getFormText("KJ")+"~"+getFormText("STRED")+"~N~N","NC~NC~:x~:x");
            if (p==null) return false;
            importREZRows(p[1],p[0],!"A".equals(p[2]),!"A".equals(p[3]));
            }
           else
            {
            // Asks for the source document id, with the current year as default.
            String[] p=applet.inputParams("Zadejte ID dokladu (SV,SP,OB,OV)","Rok~Druh~Prefix~Číslo",Integer.toString(ctDateTime.now().year())+"~~","YN~YC~YC~YN");
            if (p==null) return false;
            importDDOKRows(cApplet.string2int(p[0]),p[1],p[2],cApplet.string2int(p[3]));
            }
          return true;
        case MSG_IMP_CK: // import multicodes
          try
          {
          // The finally block resets noWarnMinus even when the import throws, so later edits warn
          // again.
          noWarnMinus=true;
          if ("mc".equals(menu.getVariant()))
            new DataReader();
           else
            (new SKBarcodeImporter(sql)).importFile(detail,"CENIK","POCET_ZJ",null,null);
          }
          finally
          {
          noWarnMinus=false;
          }
          return true;

        case MSG_SVRECALC: // prepocet cen
          rekalkCeny();
          return true;
        case 27: // tisk carovych kodu
          if ("barcode".equals(menu.getVariant()))
            {
            tSK00.selectAndPrintBarcode("CENIK","NAZEV","POCET_ZJ","SK00","PREFIX",detail,this);
            return true;
            }
          break;
        }
      return super.onMenu(menu);
      }

    /**
     * Shows or hides the CKOD column; a previously loaded view is dropped and the default view
     * rebuilt so the column change takes effect.
     */
    public static void CKOD_onCreate(cDokEval de,boolean showCKOD)
      {
      if (de.detail==null) return;
      de.detail.showColumns("CKOD",showCKOD);
      if (de.detail.loadedView!=null) { de.detail.loadedView=null; de.detail.defaultView(); }
      cCheckBox showBox=(cCheckBox)de.getFormControl("SHOW_CKOD");
      if (showBox!=null) showBox.ignoreModify();
      }

    public static void CKOD_onNew(cDokEval de,boolean showCKOD)
      {
      CKOD_onLoad(de,showCKOD);
      }

    /**
     * Sets SHOW_CKOD to "A" only when showCKOD is true and never clears it; the checkbox is
     * enabled afterwards.
     */
    public static void CKOD_onLoad(cDokEval de,boolean showCKOD)
      {
      if (de.detail==null) return;
      de.detail.showColumns("CKOD",showCKOD);
      if (showCKOD) de.setText("SHOW_CKOD","A");
      de.detail.moveColumns();
      de.setEnabledList(true,"SHOW_CKOD");
      }

    public static void CKOD_check(cDokEval de,boolean showCKOD)
      {
      if (de.detail==null) return;
      de.detail.showColumns("CKOD",showCKOD);
      de.detail.moveColumns();
      }

    /**
     * Model column ids cached by onCreate on the grid side; rowNotSklade and iGetBkColor use them
     * to read raw cell text.
     */
    int iCMZJ, iPOCET_ZJ, iAKT_POCET, iZJ_VJ;
    boolean showCKOD;

    /**
     * On the form side it picks the price calculator; Class.forName(...).newInstance needs a
     * public no-argument constructor, and any failure prints a line and falls back to this. On the
     * grid side it applies access rights, caches column ids and installs this as visualiser and
     * controller of the detail.
     */
    public void onCreate(String flags)
      {
      super.onCreate(flags);
      if (inForm())
        {
        String def=applet.getDBParamText("SV_kalkCena");
        saveAsNewColumns="DAT_UP,PARTNER";
        if (cApplet.nullStr(def))
          kalkCena=this;
        else
          try { kalkCena=(iKalkCena)Class.forName(def).newInstance(); }
          catch (Exception e)
            {
            System.out.println("Error loading SV calc "+def+", using default.");
            kalkCena=this;
            }
        }
       else
        {
        detail.saveU2DI=true;
        setAccess();
        iCMZJ=detail.colID("CMZJ"); iPOCET_ZJ=detail.colID("POCET_ZJ");
        iAKT_POCET=detail.colID("AKT_POCET"); iZJ_VJ=detail.colID("ZJ_VJ");
        detail.setVisualiser(this);
        detail.setController(this);
        CKOD_onCreate(this,showCKOD);
        }
      }

    private boolean acc_cena,acc_sleva,acc_cesl;
    /**
     * The right SK|SVCSL| grants both price and discount editing; without it each is checked
     * alone. No discount right locks SLEVA_P and PRIR_P, and no price right locks KC, DEV,
     * SLEVA_P, CMZJ and both TYP_CENY controls.
     */
    void setAccess()
      {
      acc_cesl=cJunoEval.acmGranted("SK|SVCSL|");
      acc_cena=acc_sleva=acc_cesl;
      if (!acc_cesl)
        {
        acc_cena=cJunoEval.acmGranted("SK|SVCMZJ|");
        acc_sleva=cJunoEval.acmGranted("SK|SVSLE|");
        }
      if (!acc_sleva)
        {
        detail.enableNamedCol("SLEVA_P",false);
        detail.enableNamedCol("PRIR_P",false);
        }
      if (!acc_cena)
        {
        detail.enableNamedCol("KC",false);
        detail.enableNamedCol("DEV",false);
        detail.enableNamedCol("SLEVA_P",false);
        detail.enableNamedCol("CMZJ",false);
        detail.enableNamedCol("TYP_CENY",false);
        getFormControl("TYP_CENY").setEnabled(false);
        }
      }

    /**
     * DEV = CMZJ × POCET_ZJ × (100+PRIR_P) × (100−SLEVA_P) / 10000; e.g. 10 × 3 × 120 × 90 / 10000
     * = 32.4. KC = DEV × KURZ, copied into KCZAKL. A negative PRIR_P is rejected before anything
     * changes.
     */
    public boolean evalCena()
      {
      double POCET_ZJ=getDouble("POCET_ZJ");
      double CMZJ=getDouble("CMZJ");
      double PRIR_P=getDouble("PRIR_P");
      if (PRIR_P<0) { cApplet.errText("Záporná přirážka není povolena."); return false; }
      setDouble("DEV", CMZJ*POCET_ZJ*((100+PRIR_P)*(100-getDouble("SLEVA_P")))/10000);
      setDouble("KC", getDouble("DEV")*getFormDouble("KURZ"));
      setDouble("KCZAKL", getDouble("KC"));
      return true;
      }

    /**
     * Inverse of evalCena: e.g. DEV 32.4 with POCET_ZJ 3, SLEVA_P 10, PRIR_P 20 gives CMZJ 32.4 /
     * 3.24 = 10. POCET_ZJ 0 or SLEVA_P 100 would zero the divisor, so CMZJ is set to 0.
     */
    public boolean evalDEV()
      {
      double POCET_ZJ=getDouble("POCET_ZJ");
      double DEV=getDouble("DEV");
      setDouble("KC", DEV*getFormDouble("KURZ"));
      setDouble("KCZAKL", getDouble("KC"));
      setDouble("CMZJ", (POCET_ZJ!=0 && getDouble("SLEVA_P")!=100) ? DEV/(POCET_ZJ*(100-getDouble("SLEVA_P"))*(100+getDouble("PRIR_P"))/10000) : 0);
      return true;
      }

    /**
     * DEV = KC / KURZ, or 0 when KURZ is 0; evalDEV then recomputes KC from that DEV and derives
     * CMZJ.
     */
    public boolean evalKC()
      {
      setDouble("DEV",getFormDouble("KURZ")!=0?getDouble("KC")/getFormDouble("KURZ"):0);
      return evalDEV();
      }

    /**
     * Warns only when sk_allowminus is 0 and AKT_POCET is filled. The test is POCET_ZJ × ZJ_VJ −
     * OLDPOCET_ZJ > AKT_POCET, e.g. 5 × 2 − 4 = 6 > 5 warns. OLDPOCET_ZJ is the quantity recorded
     * when the row was entered.
     */
    void warnMinus()
      {
      if (noWarnMinus) return;
      if ((applet.getDBParamInt("sk_allowminus")==0) && (getDouble("POCET_ZJ")*getDouble("ZJ_VJ")-OLDPOCET_ZJ>getDouble("AKT_POCET")) &&
          !nullField("AKT_POCET"))
         applet.warnText("Nedostatečné množtví na skladě, zbývá "+getDouble("AKT_POCET")+".");
      }

    public boolean evalPREFIX()
      {
      if (!super.evalPREFIX()) return false;
      // After the base check, STRED is taken from the chosen warehouse's NZ151 record.
      sql.SqlImme("SELECT STRED FROM NZ151 WHERE KOD='"+sqlText(getText("PREFIX"))+"'",1);
      setText("STRED",sql.SqlImmeNext());
      return true;
      }

    /**
     * Maps each offered price-type code to " ", or to "r" when its NZ_158_TYPC.DLE_SK is 'A'. Rows
     * typed "=" or "r" are recalculated on list updates and have their price cells locked.
     */
    HashMap typy_cen=new HashMap();
    /**
     * Cache keyed "TYP_CENY/CENIK"; the value " " stands for no limit.
     */
    HashMap SLEVA_MAX=new HashMap();

    /**
     * The UNION is ordered ascending, so the first row is the stricter of the type's and item's
     * limits, e.g. 15 and 10 give 10. A higher SLEVA_P, say 12, shows an error, is clamped to 10
     * and returns false.
     */
    boolean checkSLEVA_P() // - vraci true, kdyz ok
      {
      String key=getText("TYP_CENY")+"/"+getText("CENIK");
      Object o=SLEVA_MAX.get(key);
      if (o==null)
        {
        sql.SqlImme("SELECT SLEVA_MAX FROM NZ_158_TYPC WHERE KOD='"+sqlText(getText("TYP_CENY"))+"' AND SLEVA_MAX IS NOT NULL UNION SELECT SLEVA_MAX FROM NZ158 WHERE KOD='"+sqlText(getText("CENIK"))+"' AND SLEVA_MAX IS NOT NULL ORDER BY 1",1);
        String s=null;
        if (sql.result())
          {
          s=sql.SqlImmeNext();
          if (nullStr(s)) s=" ";
          }
        else s=" ";
        SLEVA_MAX.put(key,s);
        o=s;
        }
      if (!" ".equals(o))
        {
        double d=getDouble("SLEVA_P");
        double e=cApplet.string2double((String)o);
        if (d>e)
          {
          applet.errText("Maximální sleva pro tuto cenovou hladinu je "+e+"%.");
          setDouble("SLEVA_P",e);
          return false;
          }
        }
      return true;
      }

    /**
     * Steps through every row whose flag bit 4 is clear and reprices it through kalkCena and
     * evalCena. A failed scroll or repricing returns false at once, before the cursor is restored
     * and endAction runs.
     */
    boolean rekalkCeny()
      {
      int i=detail.totalRows();
      int rc=detail.rowCurrent();
      int cc=detail.colCurrent();
      setBrowse(detail);
      for (int r=0;r<i;r++)
        if ((detail.getRowFlags(r) & 4)==0)
          if (!detail.scrollTo(r,cc) || !rekalkCENA()) return false;
      detail.scrollTo(rc,cc);
      endAction();
      detail.updateUI();
      return true;
      }

    /**
     * CMZJ, POCET_ZJ and ZJ_VJ, and in the grid SLEVA_P and PRIR_P, end in evalCena. The quantity
     * fields warn about stock first, and SLEVA_P must pass its limit first. The ~ delimiters make
     * only whole field names match.
     */
    public boolean onValidate(String code)
      {
      if (!super.onValidate(code)) return false;
      if ("~CMZJ~POCET_ZJ~ZJ_VJ~".indexOf("~"+code+"~")!=-1 ||
          (!inForm() && (code.equals("SLEVA_P") || code.equals("PRIR_P"))))
        {
        if (code.equals("POCET_ZJ") || code.equals("ZJ_VJ")) warnMinus();
        else
        if (code.equals("SLEVA_P") && !checkSLEVA_P()) return false;
        return evalCena();
        //evalCena is also called in case of change column CMZJ or any column that is
        //setted value in this venet (POCET_ZJ or ZJ_VJ) because if is CMZJ changed, we
        //neeed update DEV and KC
        }
      // DEV, KC, ZJ, CENIK and CKOD return their own result; KJ, ZPUS_DPH and KURZ fall through to
      // the header checks below.
      if (code.equals("DEV")) return evalDEV();
      else if (code.equals("KC")) return evalKC();
      else if (code.equals("ZJ")) return evalZJ();
      else if (code.equals("CENIK")) return evalCENIK();
      else if (code.equals("CKOD")) return evalCKOD();
      else if (code.equals("KJ") && inForm() && CDOK!=0)
        {
        // Only in a saved form (CDOK non-zero): rows still carrying the KJ stored in SK11 get the
        // new KJ, other rows keep theirs, and the cursor returns to its row.
        sql.SqlImme("SELECT KJ FROM SK11 WHERE ROK="+ROK+" AND DDOK='SV' AND PREFIX='"+PREFIX+"' AND CDOK="+CDOK,1);
        String kj=cApplet.defStr(sql.SqlImmeNext());
        String nkj=getText("KJ");
        int i=detail.rowCurrent();
        for (int r=0;r<(detail.totalRows());r++)
          {
          detail.scrollTo(r,detail.colCurrent());
          if (kj.equals(detail.getNamedColText("KJ")))
            detail.setNamedColText("KJ",nkj);
          }
        detail.scrollTo(i,detail.colCurrent());
        }
      else if ("TYP_CENY".equals(code) && inBrowse())
        return rekalkSLEVA_CENA();
      else if ("DAT_UP".equals(code))
        {
        // A new DAT_UP re-derives SLEVA_P on every active row through SK_SVSLEVA.
        return recalcDetailSleva_P();
        }
      else if ("ZPUS_DPH".equals(code) || "KURZ".equals(code))
        rekalkCeny();
      if ("DRUH,PREFIX,PARTNER".indexOf(code)!=-1 && inForm())
        {
        if ("DRUH".equals(code))
          {
          // A DRUH may supply a default PARTNER when none is set; code is switched so the partner
          // checks below also run.
          sql.SqlImme("SELECT PARTNER FROM NZ178V WHERE KOD='"+sqlText(getText("DRUH"))+"'",1);
          String s=sql.SqlImmeNext();
          if (!nullStr(s) && nullField("PARTNER")) { setText("PARTNER",s); getEdit("PARTNER").evalRelation(); code="PARTNER"; }
          }
        if ("PARTNER".equals(code))
          {
          String p=getText("PARTNER");
          // PRODEJ "N" blocks the partner with an error, while "V" only warns with POZN.
          // resetSleva_P makes updateTYP_CENYlist reprice all rows even when the first price type
          // is unchanged.
          sql.SqlImme("SELECT PRODEJ,POZN FROM NZA46 WHERE KOD='"+sqlText(p)+"'",2);
          String prodej=sql.SqlImmeNext();
          String pozn=sql.SqlImmeNext();
          if ("N".equals(prodej))
              { applet.errMsg("vf_prodzak"); return false; }
          if ("V".equals(prodej))
              applet.warnText("Prodej s upozorněním: "+pozn);

          resetSleva_P=true;
          resetTYP_CENY();
          return evalPARTNER();
          }
        // DRUH or PREFIX changes without a partner change only rebuild the price-type list.
        resetTYP_CENY();
        }
      else if ("SLEVA_P".equals(code) && inForm())
        { // propagace slevy na polozky
        // A header discount is offered for all rows.
        setDetailSleva_P(getFormDouble("SLEVA_P"));
        }
      else if ("SHOW_CKOD".equals(code) && inForm())
        {
        showCKOD="A".equals(getFormText("SHOW_CKOD"));
        CKOD_check(this,showCKOD);
        }
      return true;
      }

    /**
     * Refused without the discount right. After confirmation it writes the value as text into
     * SLEVA_P of each row whose flag bit 4 is clear, stopping at the first row it cannot scroll
     * to.
     */
    void setDetailSleva_P(double d)
      {
      if (!acc_sleva) { applet.errText("Sleva není editovatelná."); return; }
      if (applet.yesNoText("Přejete si slevu zapsat do všech řádků?"))
         {
         setBrowse(detail);
         int i=detail.totalRows();
         int rc=detail.rowCurrent();
         int cc=detail.colCurrent();

        for (int r=0;r<i;r++)
          if ((detail.getRowFlags(r) & 4)==0)
            {
            if (!detail.scrollTo(r,cc)) break;
            detail.setNamedColText("SLEVA_P",Double.toString(d));
            }
        detail.scrollTo(rc,cc);
        detail.updateUI();
        endAction();
         }
      }

    /**
     * Same row walk as setDetailSleva_P, but each row's SLEVA_P comes from rekalkSLEVA_P. A
     * failure returns false at once without restoring the cursor or calling endAction.
     */
    protected boolean recalcDetailSleva_P()
        {
        setBrowse(detail);
        int i=detail.totalRows();
        int rc=detail.rowCurrent();
        int cc=detail.colCurrent();

        for (int r=0;r<i;r++)
          if ((detail.getRowFlags(r) & 4)==0)
            {
            if (!detail.scrollTo(r,cc)) break;
            if (!rekalkSLEVA_P()) return false;
            }
        detail.scrollTo(rc,cc);
        detail.updateUI();
        endAction();
        return true;
        }

    protected boolean evalPARTNER(){ return true; } // overridable

    /**
     * Requires PARTNER and drops rows with empty CENIK unless their flag bit 4 is set. Walking
     * from the last row down keeps the indexes of rows yet to be checked valid after a delete.
     */
    public boolean canSave()
      {
      if (!super.canSave()) return false;
      if (nullField("PARTNER")) { applet.errText("Není zadáno pole PARTNER."); return false; }
      for (int row=detail.totalRows()-1;row>=0;row--)
        if (nullStr(detail.getNamedColText(row,"CENIK")))
          if ((detail.getRowFlags(row) & 4)==0)
            detail.deleteRow(row);
      return true;
      }

    /**
     * Reprices for the new unit, warns about stock and recomputes the row totals.
     */
    public boolean evalZJ()
      {
      if (!kalkCena.iKalkCena(this)) return false;
      warnMinus();
      return evalCena();
      }
    /**
     * Set true around imports so warnMinus stays silent.
     */
    boolean noWarnMinus=false;
    /**
     * evalMENA sets it to 0 so forEachFunction recomputes each row from DEV.
     */
    int fefId;

    /**
     * Passes header ROK, PREFIX, CDOK, DRUH and PARTNER plus the current row's CENIK and TYP_CENY;
     * subclasses may override it.
     */
    protected XFunctions.XRESULT_SK_SVSLEVA callSVSLEVA()
      {
      return XFunctions.SK_SVSLEVA(ROK,getFormText("PREFIX"),CDOK,getFormText("DRUH"),getFormText("PARTNER"),browse.getNamedColText("CENIK"),browse.getNamedColText("TYP_CENY"),null);
      }

    /**
     * A row without CENIK counts as success; a null result fails without touching SLEVA_P.
     */
    protected boolean rekalkSLEVA_P()
      {
      if (nullStr(browse.getNamedColText("CENIK"))) return true;
      XFunctions.XRESULT_SK_SVSLEVA R=callSVSLEVA();
      if (R==null) return false;
      browse.setNamedColText("SLEVA_P",cApplet.double2string(R.SLEVA_P));
      return true;
      }

    /**
     * When an earlier row holds the same CENIK and the user agrees, CENIK is cleared, the current
     * row deleted and the cursor moved to the found row; false stops further validation.
     */
    public boolean evalCENIK()
      {
      String s=getText("CENIK");
      if (browse!=null)
        {
        int rc=browse.rowCurrent();
        // kontrolu na zadane kody (moznost propsat existujici radek)
        int rr=-1;
        if (joinMultipleCodes && (rc>=0 && (rr=browse.findValueInBrowse("CENIK",s))<rc) && applet.yesNoText("Tato položka již byla zapsána. Přejete si přejít na nalezený řádek?"))
          {
          setText("CENIK",null);
          browse.deleteRow(); browse.scrollTo(rr,browse.colCurrent());
          return false;
          }
        }
      String typ=getFormText("TYP_CENY");
      // Form type "*" needs a NZ158_CENY price for the partner's type. Without one it warns and
      // proceeds as "$"; the second batch result then feeds the item reads below.
      if ("*".equals(typ))
        {
        String partTyp=getFormText("PAR_TYP_CENY");
        String[] p=sql.SqlImmeBatch("SELECT CENA_BD FROM NZ158_CENY WHERE KOD='"+sqlText(s)+"' AND TYP_CENY='"+sqlText(partTyp)+"'~"+
                                    "SELECT NAZEV,DPHSK,MJ_VYSKL,TYP_CENY FROM NZ158 WHERE KOD='"+sqlText(s)+"'");
        sql.SqlImmeSetBatchResult(p[0]);
        if (!sql.result())
          {
          applet.warnText("Cena 'Dle partnera' není k dispozici, bude použita 'Dle ceníku'.");
          typ="$";
          }
        sql.SqlImmeSetBatchResult(p[1]);
        }
      else
        sql.SqlImme("SELECT NAZEV,DPHSK,MJ_VYSKL,TYP_CENY FROM NZ158 WHERE KOD='"+sqlText(s)+"'",4);
      if (!sql.result()) return false;
      setText("NAZEV",sql.SqlImmeNext());
      setDouble("DPHP",DPHskup2proc(sql.SqlImmeNextInt()));
      setText("ZJ",sql.SqlImmeNext());
      // Row TYP_CENY becomes PAR_TYP_CENY for "*", the item's own type for "$" or empty, and the
      // form's type otherwise, e.g. "=" stays "=". The stock warning follows only a successful
      // repricing.
      String t=sql.SqlImmeNext();
      if ("*".equals(typ)) t=getFormText("PAR_TYP_CENY");
      else
      if (!"$".equals(typ) && !nullStr(typ)) t=typ;
      setText("TYP_CENY",t);
      boolean b=rekalkSLEVA_CENA();
      if (b) warnMinus();
      return b;
      }

    /**
     * A code found in NZ158_CK sets CENIK and, when given, POCET_ZJ and ZJ, each validated through
     * onValidate. Otherwise the code is tried as a NZ158 KOD, and failing that an error box is
     * shown. An empty code does nothing.
     */
    public boolean evalCKOD()
      {
      String kod=getText("CKOD");
      String pocet,mj;
      if ((!nullStr(kod)) && !"".equals(kod))
        {
        sql.SqlImme("SELECT CENIK,POCET,MJ FROM NZ158_CK WHERE CKOD='"+sqlText(kod)+"'",3);
        if (sql.result())
          {
          setText("CENIK",sql.SqlImmeNext());
          pocet=sql.SqlImmeNext();
          if (!nullStr(pocet))
            {
            setText("POCET_ZJ",pocet);
            if (!onValidate("POCET_ZJ")) return false;
            }
          mj=sql.SqlImmeNext();
          if (!nullStr(mj))
            {
            setText("ZJ",mj);
            if (!onValidate("ZJ")) return false;
            }

          }
        else
          {
          sql.SqlImme("SELECT KOD FROM NZ158 WHERE KOD='"+sqlText(kod)+"'",1);
          if (sql.result())
            setText("CENIK",sql.SqlImmeNext());
          else
            {
            Utils.okBox(cUniEval.resources.get("Texts|stderr|nofkey")+" [CKOD]",cUniEval.resources.get("Texts|base|error"));
            return false;
            }
          }
        checkAutoRowInsertBy("CKOD");
        return evalCENIK();
        }
      else
        return true;
    }

    /**
     * Maps a form-level type to a row value: "*" to PAR_TYP_CENY, "$" to the NZ158 type of the
     * current row's CENIK, any other code to itself.
     */
    public static String tc2Browse(cUniEval eval, String value)
    {
      String tc;
      if ("*".equals(value))
        tc=eval.getFormText("PAR_TYP_CENY");
      else if ("$".equals(value))
      {
        cUniEval.sql().SqlImme("SELECT TYP_CENY FROM NZ158 WHERE KOD='"+sqlText(eval.getText("CENIK"))+"'",1);
        tc=cUniEval.sql().SqlImmeNext();
      }
      else
        tc=value;
      return tc;
    }

    /**
     * Discount, price, then totals; the chain stops at the first step returning false.
     */
    public boolean rekalkSLEVA_CENA()
      {
      if (JE_STORNO && getDouble("POCET_ZJ")<0) return true;
      return rekalkSLEVA_P() && kalkCena.iKalkCena(this) && evalCena();
      }

    public boolean rekalkCENA()
      {
      return kalkCena.iKalkCena(this) && evalCena();
      }

    /**
     * New form: currency, KURZ 1, zero amounts and the primary warehouse if one is set.
     * LAST_TC_INITIAL is cleared so the list rebuild does not overwrite row types. A new grid row
     * takes the form's type, with "*" replaced by PAR_TYP_CENY.
     */
    public void onNew()
      {
      super.onNew();
      if (inForm())
        {
        JE_STORNO=false;
        setText("MENA",cJunoEval.getDefMena());
        setText("KURZ","1");
        setText("KC","0");
        setText("DEV","0");
        setText("SLEVA_P","0");
        getEdit("PREFIX").doSetFocus();
        if (tSK00.primarySklad!=null)
          setText("PREFIX",tSK00.primarySklad);
        LAST_TC_INITIAL=null;
        resetTYP_CENY();
        getFormControl("TYP_CENY").setEnabled(acc_cena);
        lastScrollRow=-1;
        OLDPOCET_ZJ=0;
        CKOD_onNew(this,showCKOD);
        }
       else
        {
          String typ=getFormText("TYP_CENY");
          if ("*".equals(typ)) typ=getFormText("PAR_TYP_CENY");
          setText("TYP_CENY",typ);
        }
      }

    /**
     * With fefId 0, as evalMENA sets it before detail.forEach, recomputes KC, KCZAKL and CMZJ from
     * DEV under the new KURZ.
     */
    public boolean forEachFunction()
      {
      if (fefId==0) evalDEV();
      return true;
      }

    protected boolean evalMENA()
      {
      fefId=0;
      return super.evalMENA() && detail.forEach(false,true);
      }

    /**
     * Gives NAKSUMA and NAKCENA two decimals when present. _loading is true during resetTYP_CENY
     * so the lists are filled without repricing the loaded rows.
     */
    public void onLoad()
      {
      super.onLoad();
      if (inForm())
        {
        int col=detail.colID("NAKSUMA");
        if (col!=-1) detail.cols[col].dec=2;
        col=detail.colID("NAKCENA");
        if (col!=-1) detail.cols[col].dec=2;
        _loading=true;
        resetTYP_CENY();
        _loading=false;
        getFormControl("TYP_CENY").setEnabled(acc_cena);
        JE_STORNO=getInt("JE_STORNO")!=0;
        lastScrollRow=-1;
        OLDPOCET_ZJ=0;
        CKOD_onLoad(this,showCKOD);
        }
      }

    /**
     * Adds a non-empty code once, appending it to TYP_CEN_LIST after "~". It returns true for any
     * non-empty code, including one already present.
     */
    boolean tc2v(String t)
      {
      if (!cApplet.nullStr(t))
        {
        if (typy_cen.get(t)==null) { typy_cen.put(t," "); TYP_CEN_LIST=cApplet.strcat(TYP_CEN_LIST,"~",t); }
        return true;
        }
      return false;
      }

    /**
     * Drops the cache, rebuilds typy_cen and TYP_CEN_LIST and pushes them to the controls.
     */
    protected void resetTYP_CENY()
      {
      typ_ceny_valid=false;
      initTYP_CENY();
      updateTYP_CENYlist();
      }
  
    /**
     * Returns the cached map while typ_ceny_valid holds, and null with an empty list when DRUH or
     * PREFIX is empty. Sources are ordered by their letter: warehouse type (A), DRUH type (B),
     * then types with SV_SHOW 'A' (C). The loop stops only when the first code added is "=".
     */
    protected HashMap initTYP_CENY()
      {
      if (typ_ceny_valid) return typy_cen; // pouziti kese
      TYP_CEN_LIST=null;
      typy_cen.clear();
      boolean TYF=false; // typ default flag set
      String D=getFormText("DRUH");
      if (cApplet.nullStr(D)) return null;
      String ps=getFormText("PREFIX");
      if (cApplet.nullStr(ps)) return null;
      sql.SqlImmeRows(
        "SELECT TYP_CENY,'A' FROM NZ151 WHERE KOD='"+sqlText(ps)+"' AND TYP_CENY IS NOT NULL UNION "+
        "SELECT TYP_CENY,'B' FROM NZ178V WHERE KOD='"+sqlText(D)+"' AND TYP_CENY IS NOT NULL UNION "+
        "SELECT KOD,'C' FROM NZ_158_TYPC WHERE SV_SHOW='A' ORDER BY 2",
        1,-1);
      boolean firstTypcsel=false;
      while (sql.result())
        {
        String t=sql.SqlImmeNext();
        if (!TYF && (!"=".equals(t)))
          {
          if (defaultTYP_CENY!=null) tc2v(defaultTYP_CENY);
          TYF=true;
          }
        if (tc2v(t) && !firstTypcsel)
          {
          if ("=".equals(t)) break;
          firstTypcsel=true;
          }
        sql.fetchNext();
        }
      if (TYP_CEN_LIST!=null)
        {
        String typcen="'"+cApplet.strReplace(sqlText(TYP_CEN_LIST),"~","','")+"'";
        // The "~" list becomes an IN list, e.g. X~Y gives 'X','Y'; matches with DLE_SK 'A' are
        // marked "r".
        sql.SqlImmeRows("SELECT KOD FROM NZ_158_TYPC WHERE KOD IN ("+typcen+") AND DLE_SK='A'",1,-1);
          while (sql.result())
            {
            String s=sql.SqlImmeNext();
            typy_cen.put(s,"r");
            sql.fetchNext();
            }
        }

      // Remaining entries are appended unless already present. E.g. warehouse X, DRUH Y, shown
      // types X and Z, no default and partner P give X~Y~Z~P~$~*~=.
      if (TYF==false && defaultTYP_CENY!=null) tc2v(defaultTYP_CENY);
      tc2v(getFormText("PAR_TYP_CENY"));
      tc2v("$");
      tc2v("*");
      tc2v("=");
      typ_ceny_valid=true;
      return typy_cen;
      }

  /**
   * Indexes typy_cen keys in HashMap iteration order, which is independent of TYP_CEN_LIST order;
   * null past the end.
   */
  public String getTYP_CENY(int i)
    {
    if (i<typy_cen.size())
      return (String)(typy_cen.keySet()).toArray()[i];
    return null;
    }

  /**
   * Display names for the three special codes; any other code is shown as is.
   */
  public static String getTYP_CENYname(String c)
    {
    if ("=".equals(c))
      return "Nákupní";
    else if ("$".equals(c))
      return "Dle ceníku";
    else if ("*".equals(c))
      return "Dle partnera";
    return c;
    }

    /**
     * The form select gets display names with codes, and its first code is selected; the grid
     * column gets the codes. Outside loading, rows whose flag bit 4 is clear are then repriced,
     * with any exception printed and endAction still called.
     */
    public void updateTYP_CENYlist()
      {
      String TS=null;
      String firTS=null;
      String[] p=cApplet.strTokenize(TYP_CEN_LIST,"~");
      if (p!=null)
        {
        for (int i=0;i<p.length;i++)
          {
          String x=p[i];
          TS=cApplet.strcat(TS,"~",getTYP_CENYname(x));
          if (firTS==null) firTS=x;
          }
        }
      cEdit E=getEdit("TYP_CENY");
      if (E!=null)
        { E.setSelectOptions(TS,TYP_CEN_LIST); E.setText(firTS); }
      if (detail!=null) detail.setSelectOptions(detail.colID("TYP_CENY"),TYP_CEN_LIST,null);
      if (!_loading && detail!=null)
        {
        try
        {
        int i,r,cc,rc;
        boolean b=false;

        setBrowse(detail);

        // chg is true only when a previous first code exists and differs, e.g. X~… replaced by
        // Y~…. Then every row gets tc2Browse(Y) and is repriced; otherwise only rows typed "=" or
        // marked "r" are repriced. Both loops stop at the first failure.
        boolean chg=!(p==null || p[0].equals(LAST_TC_INITIAL) || LAST_TC_INITIAL==null);

        if (p!=null && p.length>0 && p[0]!=null)
          {
          i=detail.totalRows();
          rc=detail.rowCurrent();
          cc=detail.colCurrent();
          for (r=0;r<i;r++)
            if ((detail.getRowFlags(r) & 4)==0)
              {
              if (!detail.scrollTo(r,cc)) break;
              if (chg)
                {
                if (detail.setNamedColText("TYP_CENY",tc2Browse(this,p[0])) && rekalkSLEVA_CENA()) b=true;
                else break;
                }
               else
                {
                TS=detail.getNamedColText("TYP_CENY");
                if ("=".equals(TS) || "r".equals(typy_cen.get(TS)))
                  if (rekalkSLEVA_CENA()) b=true;
                  else break;
                }
              }
          detail.scrollTo(rc,cc);
          detail.updateUI();
          LAST_TC_INITIAL=p[0];
          }
        // After a partner change with nothing repriced yet, every row is repriced once.
        if (resetSleva_P && !b)
          {
          i=detail.totalRows();
          rc=detail.rowCurrent();
          cc=detail.colCurrent();
          for (r=0;r<i;r++)
            if ((detail.getRowFlags(r) & 4)==0)
              {
              if (!detail.scrollTo(r,cc) || !rekalkSLEVA_CENA()) break;
              b=true;
              }
          detail.scrollTo(rc,cc);
          detail.updateUI();
          }
        resetSleva_P=false;
        endAction();
        }
        catch (Exception e)
        { _loading=false; endAction(); System.out.println(e); }

        }
      // The first code is remembered even while loading, so the next change compares against the
      // loaded list.
      if (p!=null && p.length>0 && p[0]!=null)
        LAST_TC_INITIAL=p[0];
      }

    protected boolean resetSleva_P,typ_ceny_valid;
    private String TYP_CEN_LIST,LAST_TC_INITIAL;
    boolean _loading;

    /**
     * CMZJ, KC, DEV and KCDPH are locked for rows typed "=" or with a type marked "r".
     */
    public boolean iOnEditCell(cBrowse browse,Component object)
      {
      if (!super.iOnEditCell(browse,object)) return false;
      String B=browse.cols[browse.modelId()].name;
      if (",CMZJ,KC,DEV,KCDPH,".indexOf(","+B+",")!=-1)
        {
        String TYP=browse.getNamedColText("TYP_CENY");
        return !("=".equals(TYP) || "r".equals(typy_cen.get(TYP)));
        }
      return true;
      }

    public void iSetObject(cBrowse browse)
      {
      }

    public void iDrawRowHeader(Graphics g,int row,int yp) { detail.iDrawRowHeader(g,row,yp); }

    /**
     * True when POCET_ZJ × ZJ_VJ exceeds AKT_POCET, read from raw cells, e.g. 4 × 6 = 24 > 20.
     */
    boolean rowNotSklade(int row)
      {
      return (cApplet.string2double(detail.getTableText(row,iPOCET_ZJ))*cApplet.string2double(detail.getTableText(row,iZJ_VJ))) >
             cApplet.string2double(detail.getTableText(row,iAKT_POCET));
      }

    /**
     * Zero CMZJ is painted in red text, and so is POCET_ZJ of a row with flag bit 2 set that
     * exceeds stock; the background comes from the grid itself.
     */
    public Color iGetBkColor(boolean s,int col,int row)
      {
      int mc=detail.modelId(col);
      if (mc==iCMZJ)
        {
        if (cApplet.string2double(detail.getTableText(row,iCMZJ))==0)
          detail.paintedTextColor=Color.red;
        }
      else if (mc==iPOCET_ZJ)
          {
           if ((detail.getRowFlags(row) & 2)!=0 && rowNotSklade(row))
             detail.paintedTextColor=Color.red;
          }
      return detail.iGetBkColor(s,col,row);
      }

    public boolean iOnMouseClicked(MouseEvent e) { return detail.iOnMouseClicked(e); }
    public boolean iOnMouseDblClicked(MouseEvent e) { return detail.iOnMouseDblClicked(e); }

    /**
     * POCET_ZJ captured on entering a row, used by warnMinus; onNew and onLoad reset it to 0 and
     * lastScrollRow to −1.
     */
    double OLDPOCET_ZJ;
    int lastScrollRow;

    /**
     * Records POCET_ZJ and the row number only when the target row differs from the last one, then
     * lets the grid scroll.
     */
    public boolean iOnScrollTo(int row,int col)
      {
      if (lastScrollRow!=row)
        { OLDPOCET_ZJ=cApplet.string2double(detail.getNamedColText("POCET_ZJ")); lastScrollRow=row; }
      return detail.iOnScrollTo(row,col);
      }


    /**
     * Each over-stock row gets POCET_ZJ = AKT_POCET / ZJ_VJ, unrounded, e.g. 20 / 6 = 3.333….
     * allRows skips the question, otherwise only selected rows are checked; the cursor returns to
     * its row afterwards.
     */
    public void cutToAktPocet(boolean allRows)
      {
      if (allRows || applet.yesNoText("Oříznout vydávaná množství podle stavu skladu?"))
        {
        int rc=detail.rowCurrent(),row;
        int[] rs=detail.getSelectedRows();
        if (allRows)
          for (int r=0;r<detail.totalRows();r++)
            {
            row=r;
            if (rowNotSklade(row))
              {
              detail.scrollTo(row,detail.colCurrent());
              detail.setNamedColText("POCET_ZJ",Double.toString(
                cApplet.string2double(detail.getTableText(row,iAKT_POCET)) /
                cApplet.string2double(detail.getTableText(row,iZJ_VJ))));
              }
            }
        else if (rs!=null)
          for (int r=0;r<rs.length;r++)
            {
            row=rs[r];
            if (rowNotSklade(row))
              {
              detail.scrollTo(row,detail.colCurrent());
              detail.setNamedColText("POCET_ZJ",Double.toString(
                cApplet.string2double(detail.getTableText(row,iAKT_POCET)) /
                cApplet.string2double(detail.getTableText(row,iZJ_VJ))));
              }
            }

        detail.scrollTo(rc,detail.colCurrent());
        }
      }

  void faktura()
    {
    // When a VF document is linked, it is opened through wro with the fields separated by the
    // '\007' character. Otherwise the SV_VF action runs with this form set as the explicit active
    // form.
    sql.SqlImme("SELECT ROK2,PREFIX2,CDOK2 FROM RE01 WHERE ROK1="+ROK+" AND DDOK1='"+DDOK+"' AND PREFIX1='"+PREFIX+"' AND CDOK1="+CDOK+" AND DDOK2='VF'",3);
    int n=sql.SqlImmeNextInt();
    if (n!=0)
      {
      String p=sql.SqlImmeNext();
      int k=sql.SqlImmeNextInt();
      wro("VF"+'\007'+
        "input=Y"+'\007'+
        "ROK="+n+'\007'+
        "DDOK="+"VF"+'\007'+
        "PREFIX="+p+'\007'+
        "CDOK="+k);
      }
     else
      {
      cEvalRelDoc.explicitActiveForm=form;
      applet.pf("SV_VF");
      }
    }

  /**
   * Sums the quantity expression `what` over OD order lines, grouped per item, unit, price, centre
   * and the remaining grouped fields. withPrices adds CENA_MJ and the summed line value, mapped to
   * CMZJ and DEV, so the select columns must stay aligned with pole. allowPartial keeps items with
   * any stock; otherwise the whole sum must fit within AKT_POCET.
   */
  boolean importREZRows(String where_sql,boolean withPrices,boolean allowPartial,String what)
    {
    if (!editable()) return false;
    try
    {
    String pstr1=withPrices ? "A.CENA_MJ,SUM(A.CENA_MJ*(A.POCET_MJ-A.DODANO))," : "";
    String[] pole=withPrices ? new String[] { "CENIK","ZJ","POCET_ZJ","ZJ_VJ","CMZJ","DEV","STRED","KJ","SLEVA_P","PRIR_P" } :
    new String[] { "CENIK","ZJ","POCET_ZJ","ZJ_VJ","STRED","KJ","SLEVA_P","PRIR_P" };

    where_sql=
      "SELECT A.CENIK,A.MJ,SUM("+what+"),A.ZJ_VJ,"+pstr1+"A.STRED,A.KJ,A.SLEVA_P,A.PRIR_P FROM OB02 A,OB01 B,SK00 C WHERE "+
      "A.DDOK='OD' AND A.CENIK=C.CENIK AND A.SKLAD=C.SKLAD AND "+what+">0 AND "+
      "A.ROK=B.ROK AND A.DDOK=B.DDOK AND A.PREFIX=B.PREFIX AND A.CDOK=B.CDOK AND "+where_sql+
      " GROUP BY A.CENIK,A.MJ,A.ZJ_VJ,A.CENA_MJ,A.STRED,A.KJ,A.SLEVA_P,A.PRIR_P HAVING "+
      (allowPartial ? "MAX(C.AKT_POCET)>0" : "SUM("+what+")<=MAX(C.AKT_POCET)");
    noWarnMinus=true;
    boolean b=importRows(sql,detail,where_sql,pole);
    noWarnMinus=false;
    return b;
    }
    catch (Exception e)
    {
    // Any failure resets noWarnMinus and returns false.
    noWarnMinus=false;
    return false;
    }
    }

    /**
     * Restricts to the form's partner and warehouse, plus centre and KJ when given, and imports
     * the undelivered quantity POCET_MJ−DODANO.
     */
    boolean importREZRows(String STRED,String KJ,boolean withPrices,boolean allowPartial)
      {
      String where_sql=" B.PARTNER='"+sqlText(getFormText("PARTNER"))+"' AND A.SKLAD='"+sqlText(getFormText("PREFIX"))+"'";
      if (!nullStr(STRED)) where_sql=cApplet.strcat(where_sql," AND ","A.STRED='"+sqlText(STRED)+"'");
      if (!nullStr(KJ)) where_sql=cApplet.strcat(where_sql," AND ","A.KJ='"+sqlText(KJ)+"'");
      return importREZRows(where_sql,withPrices,allowPartial,"A.POCET_MJ-A.DODANO");
      }

    /**
     * Imports from one order document; the caller supplies the quantity expression.
     */
    public boolean importREZRows(int ROK,String DDOK,String PREF,int CISLO,boolean withPrices,boolean allowPartial,String what)
      {
      if (!editable()) return false;
      return importREZRows("A.ROK="+ROK+" AND A.DDOK='"+sqlText(DDOK)+"' AND A.PREFIX='"+sqlText(PREF)+"' AND A.CDOK="+CISLO,withPrices,allowPartial,what);
      }

    /**
     * Chooses the source table by DDOK; FA12 and FA02 lines get ZJ_VJ 1, and any other DDOK
     * returns false. The six selected columns map to CENIK, ZJ, POCET_ZJ, ZJ_VJ, CMZJ and DEV.
     */
    boolean importDDOKRows(int ROK,String DDOK,String PREF,int CISLO)
      {
      if (!editable()) return false;
      String cmd=buildIdCondition(ROK,DDOK,PREF,CISLO);
      if ("SP".equals(DDOK))
        cmd="SELECT CENIK,ZJ,POCET_ZJ,ZJ_VJ,CMZJ,DEV FROM SK02 WHERE "+cmd;
       else
      if ("SV".equals(DDOK))
        cmd="SELECT CENIK,ZJ,POCET_ZJ,ZJ_VJ,CMZJ,DEV FROM SK12 WHERE "+cmd;
       else
      if ("DF".equals(DDOK))
        cmd="SELECT CENIK,MJ,POCET_MJ,1,CENA_MJ,CENA_C FROM FA12 WHERE "+cmd;
       else
      if ("VF".equals(DDOK))
        cmd="SELECT CENIK,MJ,POCET_MJ,1,CENA_MJ,CENA_C FROM FA02 WHERE "+cmd;
       else
      if ("OD".equals(DDOK) || "OV".equals(DDOK))
        cmd="SELECT CENIK,MJ,POCET_MJ,ZJ_VJ,CENA_MJ,CENA_C FROM OB02 WHERE "+cmd;
       else
        return false;
      try
        {
        noWarnMinus=true;
        boolean b=importRows(sql,detail,cmd,new String[] { "CENIK","ZJ","POCET_ZJ","ZJ_VJ","CMZJ","DEV" });
        noWarnMinus=false;
        return b;
        }
      catch (Exception e) { noWarnMinus=false; return false; }
      }

    public void onSaveOk(FastX f)
      {
      super.onSaveOk(f);
      if (fakturaOnSave && ROK!=0)
        {
        fakturaOnSave=false;
        faktura();
        }
      }

    /**
     * Imports a barcode data set into the selected form. A cSVEval form has noWarnMinus raised
     * during the import and reset on both paths, with errors rethrown. A cSPEval form imports
     * without it. Any other form gets an error, and the message is also returned.
     */
    public static class MobileImporter implements DataReader.Listener
      {
      public String performTask (String params) throws Exception
        {
        cForm F = cApplet.instance().selectedForm();
        if (F==null)
          { cApplet.errText("Otevřete formulář skladové výdejky"); return "Otevřete formulář skladové výdejky"; }
        if (F.uniEval instanceof cSVEval)
          {
          cSVEval Eval=(cSVEval)F.uniEval;
          Eval.noWarnMinus = true;
          try {
            new SKBarcodeImporter(Eval.sql).importFile(Eval.detail,"CENIK","POCET_ZJ",null,null,params,null,null);
            Eval.noWarnMinus = false;
            return "ok";
          } catch( Exception ex ) {
            Eval.noWarnMinus = false;
            throw ex;
          }
          }
        if (F.uniEval instanceof cSPEval)
          {
          cSPEval Eval=(cSPEval)F.uniEval;
          (new SKBarcodeImporter(cSPEval.sql())).importFile(Eval.detail,"CENIK","POCET_ZJ",null,null,params,null,null);
          return "ok";
          }
        cApplet.errText("Otevřete formulář skladové výdejky"); return "Otevřete formulář skladové výdejky";
        }
      }
   }
