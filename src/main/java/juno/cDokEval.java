package juno;

import fastx.FastX;
import fastx.FastXSql;
import fastx.ctDateTime;

import freelance.CardView;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cControl;
import freelance.cForm;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.cWFXForm;
import freelance.iBrowseDeleter;
import freelance.iBrowseEditor;
import freelance.plus.transfers.Base64;
import freelance.plus.transfers.DataTransfers;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

public class cDokEval extends cUniEval
                      implements iBrowseEditor, iBrowseDeleter, CardView.Client {
  public static boolean enableAllUHRADY=true;
  public static String publicUHRADY_LIST="Hotově,Platební kartou,Kartou";
  public String dateForKurz="DAT_UP";

  public int    ROK;    // rok
  public int    CDOK;   // cislo dokladu
  public String DDOK;   // typ dokladu
  public String PREFIX; // prefix dokladu

  protected cBrowse detail; // detailni browse dokladu
  public    cForm   mainForm; // [hlavni] editacni formular
  protected boolean zaknih,zauct,uzam,denyAutoDetailLoad; // flagy, zda je doklad v nejakem stavu
  protected int     nofp,nofc,nofbc; // indikatory vazeb na jine doklady
  private   boolean zoomed;
  String    saveAsNewColumns;
  int       iAUTO;
  protected boolean editableAddRows=false;
  protected String  origTitle;

  public boolean isNew() {
    return ROK==0;
  }

  public String getDDok() {
    if (mainForm instanceof cDokForm) return ((cDokForm)mainForm).ddok;
    return "";
  }

  public static String masterTable(String ddok) {
    return cDokForm.mapDDOK2Table(ddok);
  }

  private static String sqlStr(String s) {
    if (s==null || s.indexOf('\'')==-1) return s;
    StringBuffer sb=new StringBuffer(s.length()+8);
    for (int i=0; i<s.length(); i++) {
      char c=s.charAt(i);
      if (c=='\'') sb.append('\'');
      sb.append(c);
    }
    return sb.toString();
  }

  public static String buildIdCondition(int rok,String ddok,String prefix,int cdok) {
    String cond="";
    if (rok!=0) cond+="ROK="+rok;
    if (!nullStr(ddok)) {
      if (!nullStr(cond)) cond+=" AND ";
      cond+="DDOK='"+sqlStr(ddok)+"'";
    }
    if (!nullStr(prefix)) {
      if (!nullStr(cond)) cond+=" AND ";
      cond+="PREFIX='"+sqlStr(prefix)+"'";
    }
    if (cdok!=0) {
      if (!nullStr(cond)) cond+=" AND ";
      cond+="CDOK="+cdok;
    }
    if (!nullStr(cond)) cond="("+cond+")";
    return cond;
  }

  public String getIdCond(String tableAlias) {
    return "("+tableAlias+"ROK="+Integer.toString(ROK)+" AND "+
               tableAlias+"DDOK='"+sqlStr(DDOK)+"' AND "+tableAlias+"PREFIX='"+sqlStr(PREFIX)+"' AND "+
               tableAlias+"CDOK="+Integer.toString(CDOK)+")";
  }

  public String getId() {
    return ""+ROK+'/'+DDOK+'/'+PREFIX+'/'+CDOK;
  }

  public String getIdCond() { return getIdCond(""); }

  public void newDok() {
    ROK=0;
    DDOK=getDDok();
    PREFIX=null;
    CDOK=0;
    form.loadForm(false);
  }
  
  protected String val_stred,val_kj;
  cControl CTL_STRED,CTL_KJ;
  protected void storeStredKj() {
    if (CTL_STRED!=null) val_stred=defStr(CTL_STRED.getText());
    if (CTL_KJ!=null)    val_kj   =defStr(CTL_KJ   .getText());
  }
  
  protected boolean onChangeStred() {
    if (CTL_STRED!=null) {
      String stred=CTL_STRED.getText();
      int i; 
      if ((detail!=null) && ((i=detail.colID("STRED"))!=-1) && (detail.totalRows()>0))
        if (cApplet.yesNoText("Přejete si změnit toto středisko i v položkách dokladu?")) {
          int tr=detail.totalRows();
          for (int r=0; r<tr; r++) {
            if (val_stred.equals(detail.getTableText(r,i))) 
               if (!detail.setColText(r,i,stred)) return false;
          }
          detail.getTable().repaint();
        }
      val_stred=defStr(stred);
    }
    return true;
  }

  protected boolean onChangeKj() {
    if (CTL_KJ!=null) {
      String kj=CTL_KJ.getText();
      int i; 
      if ((detail!=null) && ((i=detail.colID("KJ"))!=-1) && (detail.totalRows()>0))
        if (cApplet.yesNoText("Přejete si změnit tuto kalkulační jednici i v položkách dokladu?")) {
          int tr=detail.totalRows();
          for (int r=0; r<tr; r++) {
            if (val_kj.equals(detail.getTableText(r,i))) 
               if (!detail.setColText(r,i,kj)) return false;
          }
          detail.getTable().repaint();
        }
      val_kj=defStr(kj);
    }
    return true;
  }

  public void onNew() {
    if (inForm()) {
      uzam=zauct=zaknih=false;
      nofbc=nofc=nofp=0;
      mainForm.enableAll(true);
      form.getControl("ROK").setEnabled(true);
      form.getControl("PREFIX").setEnabled(true);
      form.getControl("CDOK").setEnabled(true);
      setText("DDOK",getDDok());
      if (detail!=null) detail.clear();
      mxOrd=0;
      getEdit("PREFIX").evalRelation();
      evalPREFIX();
      form.setTitle(origTitle);
      storeStredKj();
    } else {
      setInt("ROK",ROK);
      setText("DDOK",DDOK);
      setText("PREFIX",PREFIX);
      setInt("CDOK",CDOK);
      setInt("ORD",maxOrd());
      setText("AUTO",null);
    }
  }
  int mxOrd; // max. ORD v detailu dokladu
  int maxOrd() {
    if (mxOrd<1) {
      int tr=browse.totalRows();
      for (int r=0; r<tr; r++) {
        int i=cApplet.string2int(browse.getNamedColText(r,"ORD"));
        if (i>mxOrd) mxOrd=i;
      }
    }
    return mxOrd+=20;
  }

  public void onLoad() {
    if (inForm()) {
      ((cWFXForm)form).refreshWithCondition(getIdCond());
      sql.SqlImme("SELECT STAV,NOFP,NOFC,NOFBC FROM UC01 WHERE "+buildIdCondition(ROK,DDOK,PREFIX,CDOK),4);
      uzam=zauct=zaknih=false;
      mxOrd=nofc=nofbc=nofp=0;
      if (sql.result()) {
        String stav=sql.SqlImmeNext();
        switch (nullStr(stav)?' ':stav.charAt(0)) {
          case '2':
          case '4':
          case '6':
          case '8': zaknih=true;
        }
        switch (nullStr(stav)?' ':stav.charAt(0)) {
          case '7':
          case '8': zauct=true;
        }
        switch (nullStr(stav)?' ':stav.charAt(0)) {
          case '3':
          case '4': uzam=true;
        }
        nofp=sql.SqlImmeNextInt();
        nofc=sql.SqlImmeNextInt();
        nofbc=sql.SqlImmeNextInt();
      }
      form.enableAll(editable());
      if (editableAddRows && (detail!=null)) {
        detail.setEnabled(true); 
        enableChildDDOKItems();
      }
      form.getControl("ROK").setEnabled(false);
      form.getControl("PREFIX").setEnabled(false);
      form.getControl("CDOK").setEnabled(false);
      if ((detail!=null)&&(!denyAutoDetailLoad)) {
        int r=detail.rowCurrent();
        detail.refreshWithParams("ROK="+ROK+"\u0007"+"DDOK="+DDOK+"\u0007"+"PREFIX="+PREFIX+"\u0007"+"CDOK="+CDOK);
        if (r>=0) detail.scrollTo(r,detail.colCurrent());
      }
      form.setTitle(origTitle+" - "+ROK+'/'+DDOK+'/'+PREFIX+'/'+CDOK);
      storeStredKj();
    }
  }
  protected void enableChildDDOKItems() {}
  
  public void onSaveOk(FastX x) {
    int i;
    try {
      String rdp=x.readData;
      if ((i=rdp.indexOf('~'))!=-1) {
        setHtmlResult(rdp.substring(i+1,rdp.length()));
        rdp=rdp.substring(0,i);
      }
      String[] s=cApplet.strTokenize(rdp,",");
      ROK   =Integer.parseInt(s[0]);
      DDOK  =s[1];
      PREFIX=s[2];
      CDOK  =Integer.parseInt(s[3]);
    } catch (Exception e) {
      ROK=0; DDOK=PREFIX=null; CDOK=0;
    }
  }

  public void loadDok(int rok, String ddok, String prefix, int cdok) {
    ROK=rok; DDOK=ddok; PREFIX=prefix; CDOK=cdok;
    form.load();
  }

  public boolean editable() {
    if (detail!=null) {
      detail.addRowDisabledMsg=!(zaknih||zauct||uzam)?
          "Doklad je chráněn vazbou, nelze jej přímo editovat.":"Doklad je zaknihován či zaúčtován.";
      detail.deleteRowDisabledMsg=detail.addRowDisabledMsg;
    }
    boolean allowEdit=!(zaknih||zauct||uzam);
    editableAddRows=allowEdit&&(nofp!=0);
    return allowEdit&&(nofp==0)&&(nofbc==0);
  }

  public void onCreate(String objectName) {
    if (inBrowse()) {
      if (detail==null) {
        detail=browse;
        detail.setEditor(this);
        detail.setDeleter(this);
        iAUTO=detail.colID("AUTO");
      }
    } else {
      mainForm=form;
      origTitle=form.getTitle();
      getEdit("_DEL").checkModify=false; // _DEL nastavuje pouze mazani dokladu
      if (form instanceof cDokForm) {
        if (DataTransfers.WCM_available()) form.acceptDrop();
        cJunoEval.workflowButton(form.toolbar);
        cESIGN.esignButton(form.toolbar);
      }
      CardView.addToolButton(form.getToolbar());
      CTL_STRED=form.getControl("STRED");
      CTL_KJ   =form.getControl("KJ");
    }
  }

  protected void dokPrint(String d) { dokPrint(d,DDOK); }
  protected void dokPrint(String d, String ddok) {
    if (ROK!=0) {
      if (nullStr(d)) wro(ddok + "\u0007"+"input=Y"+
                                 "\u0007"+"ROK="    +ROK+
                                 "\u0007"+"DDOK="   +DDOK+
                                 "\u0007"+"PREFIX=" +PREFIX+
                                 "\u0007"+"CDOK="   +CDOK
      );
      else detail.print(d);
    }
  }

  public boolean onMenu(cMenu menu) {
    if (super.onMenu(menu)) return true;
    switch (menu.menuId) {
      case 1: {
        if (nullStr(getFormText("PREFIX"))) {
          cApplet.okBox("Nejprve zadejte prefix.","Freelance");
        } else {
          if (detail!=null && detail.isShowing()) detail.addRow();
          break;
        }
        return true;
      }
      case 6: {
        if ((detail==null) || "dok".equals(menu.getVariant())) dokCopy();
        else { detail.copyRow(); detail.edit(); }
        break;
      }
      case 8:  { skip(0); break; }
      case 9:  { skip(-1); break; }
      case 10: { skip(+1); break; }
      case 11: { skip(2); break; }
      case 14: {
        newDok();
        break;
      }
      case 15: {
        if ((ROK!=0)&&cApplet.yesNo("stdconfirm|delete")) {
          setFormText("_DEL","A");
          boolean ok=form.save();
          setFormText("_DEL","");
          if (ok) newDok();
        }
        break;
      }
      case 27: {
        dokPrint(menu.getVariant());
        break;
      }
      case 33: {
        if (cApplet.yesNoText("Přejete si obnovit data dokladu?"))
          form.refresh();
        return true;
      }
      case cDokBrowseEval.MSG_DOKRELATIONS: {
        fRE.I_ROK   =getInt("ROK");
        fRE.I_DDOK  =getText("DDOK");
        fRE.I_PREFIX=getText("PREFIX");
        fRE.I_CDOK  =getInt("CDOK");
        applet.wfx("RE").load();
        break;
      }
      case cDokBrowseEval.MSG_DOKEDITROZ: {
        if (form.checkModifyAndSave()) {
          if (ROK!=0) cDokForm.editRoz(ROK,DDOK,PREFIX,CDOK);
        }
        return true;
      }
      case cCEDBrowseEval.MSG_KNIHOVANI: {
        if (form.checkModifyAndSave()) {
          if (ROK!=0) {
            dokKnihovani(ROK,DDOK,PREFIX,CDOK,true,menu.getVariant());
            form.refresh();
          }
        }
        return true;
      }
      case cCEDBrowseEval.MSG_ODKNIHOVANI: {
        if (form.checkModifyAndSave()) {
          if (ROK!=0) {
            dokKnihovani(ROK,DDOK,PREFIX,CDOK,false,menu.getVariant());
            form.refresh();
          }
        }
        return true;
      }
      case cCEDBrowseEval.MSG_UCTOVANI: {
        if (form.checkModifyAndSave()) {
          if (ROK!=0) {
            int uroc=0,uobd=0;
            if ("UO".equals(menu.getVariant())) {
              String[] s=applet.inputParams("Zadejte požadovaný rok a období","Rok~Období","","YN~YN","");
              if (s==null) return true;
              uroc=cApplet.string2int(s[0]);
              uobd=cApplet.string2int(s[1]);
            }
            dokUctovani(ROK,DDOK,PREFIX,CDOK,uroc,uobd,true);
            form.refresh();
          }
        }
        return true;
      }
      case cCEDBrowseEval.MSG_ODUCTOVANI: {
        if (form.checkModifyAndSave()) {
          if (ROK!=0) {
            dokUctovani(ROK,DDOK,PREFIX,CDOK,false);
            form.refresh();
          }
        }
        return true;
      }
      case cCEDBrowseEval.MSG_DOKPROTOTYP: {
        if ((getInt("ROK")!=0) && applet.inputBox("Název prototypu", "Parametry")) {
          addPrototyp(getInt("ROK"),getText("DDOK"),getText("PREFIX"),getInt("CDOK"),applet.inputString());
        }
        break;
      }
      case cCEDBrowseEval.MSG_DOKMSGSEND: {
        if (ROK!=0) {
          String id=getId();
          Messenger.newMessage(null,"Doklad: "+id,
                             "Text zprávy<br>"+
                             "<hr><a href=\"appmsg:20008,"+id+"\">Otevřít doklad "+id+"</a>"
                   );
        }
        break;
      }
      case cDokBrowseEval.MSG_LOADFROMFILE: {
        cApplet.openFileDefault="*.juno";
        String fn=cApplet.openFileDlg("juno",false);
        if (fn!=null) {
          File f=new File(fn);
          int flen=(int)f.length();
          try (FileInputStream fi=new FileInputStream(f)) {
            byte[] fb=new byte[flen];
            for (int i=0; i<flen; i+=fi.read(fb,i,fb.length-i));
            newDok();
            String s=new String(fb,new InputStreamReader(System.in).getEncoding());
            form.loadFromString(s);
            setText("CDOK","");
          } catch (Exception e) { cApplet.errText(e.toString()); return false;
          }
        }
        break;
      }
      case cDokBrowseEval.MSG_STORE2FILE: {
        cApplet.openFileDefault=getId().replace('/','_')+".juno";
        String fn=cApplet.openFileDlg("juno",true);
        if (fn!=null) {
          String s=form.save2String();
          File f=new File(fn);
          try (FileOutputStream fo=new FileOutputStream(f)) {
            byte[] b=s.getBytes(new InputStreamReader(System.in).getEncoding());
            fo.write(b,0,b.length);
          } catch (Exception e) { cApplet.errText(e.toString()); return false; }
        }
        break;
      }
      case cCEDBrowseEval.MSG_DOKREP: { // akce dle varianty menu ve tvaru typ:parametry
        String v =menu.getVariant();
        int i=v.indexOf(":");
        String t=i!=-1?v.substring(0,i):"hp";
        String p=v.substring(i+1,v.length());
        String pars=par("ROK",ROK)+
                    par("DDOK",DDOK)+
                    par("PREFIX",PREFIX)+
                    par("CDOK",CDOK)+
                    ctlPar("PARTNER");
        if ("hp".equals(t))     cApplet.hp(p+pars);
        else if ("wro".equals(t)) cApplet.wro(p+pars); 
        else if ("xp".equals(t))  cApplet.xp(p+pars);
        else if ("report".equals(t))  cJunoEval.report(p,p+".xr"+pars);
        break;
      }
      default: { return form!=null?form.handleBrowseMenu(menu,(detail!=null&&detail.isShowing())?detail:null):false; }
    }
    return true;
  }

  public void move(String q) {
    if ((detail!=null) && (ROK!=0)) {
      sql.SqlImme(q,1);
      String s=sql.SqlImmeNext();
      if (!nullStr(s)) {
        CDOK=Integer.parseInt(s);
        setForm(mainForm);
        loadDok(ROK,DDOK,PREFIX,CDOK);
        endAction();
      }
    }
  }

//-------------------------------------------------------------------------------------------------

  // funkce DPH_Koef() vraci podil DPH v castce celkem, tj. DPH_Koef(19.0) vraci 0.1597.
  private static double DPH_Koef(double x) {
    return (Math.round(10000.0*(x/(100.0+x)))/10000.0);
  }

  // funkce _DPHRnd() vraci cislo zaokrouhlene na 2 mista
  private static double _DPHRnd(double x) {
    return Math.round(x*100.0)/100.0;
  }

  // funkce _DPH() vraci z dane castky DPH podle daneho koeficientu (procento)
  // je-li z==true, pocita se procentem ze zakladu, jinak koeficientem z castky celkem.
  private static double _DPH(double x,double y,boolean z) {
    return z?_DPHRnd(x*y/100):_DPHRnd(x*DPH_Koef(y));
  }

  // vraci kurz k datu
  public static double getAktKurz(String kod,String datum) {
    return getAktKurz(kod,datum,false);
  }
  public static double getAktKurz(String kod,String datum,boolean acceptOld) {
    double r=0.0;
    datum=ctDateTime.sDate2SQL(datum);
    FastXSql sql = cApplet.sql();
    if (nullStr(kod=cApplet.defStr(kod))) return 1.0;
    if (kod.equalsIgnoreCase(cJunoEval.getDefMena())) return 1.0;
    sql.SqlImme("SELECT KURZ,MN,DATUM FROM NZ131 WHERE KOD='"+sqlStr(kod)+"' AND DATUM="+
                "(SELECT MAX(DATUM) FROM NZ131 WHERE DATUM<="+datum+" AND "+
                 "KOD='"+sqlStr(kod)+"')",3);
    if (sql.result()) {
      double kurz=sql.SqlImmeNextDouble();
      double mn  =sql.SqlImmeNextDouble();
      String dat =sql.SqlImmeNext();
      if (mn!=0.0) kurz/=mn;
      if (datum.equals(ctDateTime.sDate2SQL(dat))) {
        r=kurz;
      } else {
        if (acceptOld||cApplet.yesNo("oldkurz")) r=kurz;
      }
    } else {
      cApplet.errMsg("nokurz");
    }
    return r;
  }

  // funkce round() vraci korektne zaokrouhlene na dany pocet desetinnych mist
  public static double round(double x,int decimals) {
    int i=1;
    while (decimals-->0) i*=10;
    return ((double)Math.round(x*i))/i;
  }

  // funkce Zaklad_DPH() vraci z dane castky zaklad DPH podle daneho koeficientu (procento)
  public static double Zaklad_DPH(double x,double y) {
    if (y==0.0) return 0.0;
    return (long)((x/y*10000))/100.;
  }

  // funkce DPH_Zaklad() vraci z dane castky zakladu DPH podle daneho koeficientu (procento)
  public static double DPH_Zaklad(double x,double y) {
    return _DPH(x,y,true);
  }

  // funkce dph_zaklad() vraci z dane castky zakladu DPH podle daneho koeficientu (procento)
  public static double dph_zaklad(double x,double y) {
    return round(x*y/100.0,2);
  }

  // funkce zaklad_celkem() vraci z dane castky celkem zaklad podle daneho koeficientu (procento)
  public static double zaklad_celkem(double x,double y) {
    return round(x-(x*DPH_Koef(y)),2);
  }

  // funkce Celkem_DPH() vraci z dane castky celkem podle zadaneho koeficientu (procento)
  public static double Celkem_DPH(double x,double y) {
	if (y==0.0) return 0.0;
    return Zaklad_DPH(x,y)+x;
  }

  // funkce DPH_Celkem() vraci z dane castky DPH celkem podle zadaneho koeficientu (procento)
  public static double DPH_Celkem(double x,double y) {
    return _DPH(x,y,false);
  }

  // funkce Zaklad_Celkem() vraci z dane castky zakladu celkem podle zadaneho koeficientu (procento)
  public static double Zaklad_Celkem(double x,double y) {
    return x-DPH_Celkem(x,y);
  }

  // funkce Celkem_Zaklad() vraci z dane castky celkem zaokrouhleneho zakladu podle
  // zadaneho koeficientu (procento)
  public static double Celkem_Zaklad(double x,double y) {
    return x+DPH_Zaklad(x,y);
  }

  public static double DPHLo() {
    return cApplet.getDBParamDouble("ECOTRON|dph_lo");
  }

  public static double DPHHi() {
    return cApplet.getDBParamDouble("ECOTRON|dph_hi");
  }

  public static double DPHskup2proc(int sk) {
    switch (sk) {
      case 1:  return DPHLo();
      case 2:  return DPHHi();
      default: return 0;
    }
  }

  // vraci info o rezimu plneni/prijmu (zaklad DPH1ka, DPH2ka, kody DPH,Zd,Dd1,Zd2,Dd2
  public boolean d_rezimInfo(String kod, String io) {
    sql.SqlImme("SELECT DPH1_PROC,DPH2_PROC,KODDPH0,KODZDPH1,KODDDPH1,KODZDPH2,KODDDPH2 FROM NZII10 "+
                "WHERE I_O='"+sqlStr(io)+"' AND KOD='"+sqlStr(kod)+"'",7);
    if (!sql.result()) cApplet.errMsg("uc_edrezim");
    return sql.result();
  }

  public static String getHTTPIdCond(int rok,String ddok,String prefix,int cdok) {
    return "\u0007"+"ROK="+Integer.toString(rok)+
           "\u0007"+"DDOK="+ddok+
           "\u0007"+"PREFIX="+prefix+
           "\u0007"+"CDOK="+Integer.toString(cdok);
  }

  public static boolean dokKnihovani(int rok,String ddok,String prefix,int cdok,boolean knih) {
    return dokKnihovani(rok,ddok,prefix,cdok,knih,"");
  }
  public static boolean dokKnihovani(int rok,String ddok,String prefix,int cdok,boolean knih,String v) {
    if (v==null) v="";
    FastX x=cApplet.instance().getSharedRequester();
    x.DX("ucto","_act="+(knih?"KN":"ODKN")+v+
                getHTTPIdCond(rok,ddok,prefix,cdok));
    return x.ok();
  }

  public static boolean dokUctovani(int rok,String ddok,String prefix,int cdok,boolean uct) {
    return dokUctovani(rok,ddok,prefix,cdok,0,0,uct);
  }
  public static boolean dokUctovani(int rok,String ddok,String prefix,int cdok,int uroc,int uobd,boolean uct) {
    FastX x=cApplet.instance().getSharedRequester();
    x.silent=true;
    x.DX("ucto","_act="+(uct?"UC":"ODUC")+
                getHTTPIdCond(rok,ddok,prefix,cdok)+
                "\u0007"+"UROK="+uroc+
                "\u0007"+"UOBD="+uobd);
    if (!x.ok()) {
      String rd=x.readData; if (rd!=null && rd.startsWith("Error:")) rd=rd.substring(6,rd.length());
      setHtmlResult(rd+", doklad <b>"+rok+"/"+ddok+"/"+prefix+"/"+cdok+"</b><br>",true);
    }
    return x.ok();
  }

  public static boolean addPrototyp(int rok,String ddok,String prefix,int cdok,String nazev) {
    FastX x=cApplet.instance().getSharedRequester();
    x.silent=true;
    x.DX("ucto","_act=prototyp"+
                getHTTPIdCond(rok,ddok,prefix,cdok)+"\u0007"+par("NAZEV",nazev));
    if (!x.ok()) {
      String rd=x.readData; if (rd!=null && rd.startsWith("Error:")) rd=rd.substring(6,rd.length());
      setHtmlResult(rd+", doklad <b>"+rok+"/"+ddok+"/"+prefix+"/"+cdok+"</b><br>",true);
    }
    return x.ok();
  }

  public boolean canSave() {
    if (inForm()) {
      if (!nullStr(saveAsNewColumns) && !isNew()) {
        String[] cols=cApplet.strTokenize(saveAsNewColumns,",");
        sql.SqlImme("SELECT "+saveAsNewColumns+" FROM "+cDokEval.masterTable(DDOK)+
                    " WHERE "+getIdCond(),cols.length);
        if (sql.result()) {
          int i=0;
          for (; i<cols.length; i++) {
            String wfxv = cApplet.defStr(getText(cols[i]));
            String sqlv = sql.SqlImmeNext();
            if (!wfxv.equals(sqlv)) break;
          }
          if (i<cols.length) {
            // line items will be marked saveAsNew == true
            detail.saveAsNew=true;
          }
        } else {
          if (sql.ok()) cApplet.errMsg("doknf");
          return(false);
        }
      }
      // ma-li doklad uzivatele rozuctovani (UZIV_R), uzivatel ulozeni potvrdi
      if (!isNew() && !"A".equals(getText("_DEL")) && !DDOK.equals("ID") && !(this instanceof cUCEval)) {
        sql.SqlImme("SELECT UZIV_R FROM UC01 WHERE "+getIdCond(),1);
        if (!nullStr(sql.SqlImmeNext())) return cApplet.yesNo("q_uc_rozuc");
      }
    }
    return true;
  }

  public boolean evalDAT_UP() {
    int rok=getDateTime("DAT_UP").year();
    int thisYear=ctDateTime.today().year();
    if (!(thisYear-10<=rok && thisYear+1>=rok)) {
      cApplet.errText("Chybný rok dokladu.");
      return false;
    }
    if (rok!=getInt("ROK")) {
      if (!isNew()) {
        cApplet.errMsg("datup_rok");
        return false;
      } else {
        setInt("ROK",rok);
      }
    }
    return true;
  }

  static HashMap synchronizedFields;
  public static void setSynchronization(String ddok, String f) {
    if (synchronizedFields==null) synchronizedFields=new HashMap();
    synchronizedFields.put(ddok,f);
  }

  public boolean onValidate(String editor) {
    if (super.onValidate(editor)) {
      if (inForm()) {
        if (synchronizedFields!=null && DDOK!=null && detail!=null) {
          String fields=(String)synchronizedFields.get(DDOK);
          if  (fields!=null && ((","+fields+",").indexOf(","+editor+",")!=-1)) {
            int rows=detail.totalRows();
            int col=detail.colID(editor);
            String t=getText();
            if (col>-1) for (int i=0; i<rows; i++) if (!detail.setColText(i,col,t)) return false;
            detail.getTable().repaint();
          }
        }
        if (editor.equals("PREFIX"))
          return evalPREFIX();
        else if (editor.equals("MENA"))
          return evalMENA();
        else if (editor.equals("KURZ")) {
          if (getDouble()==0.0) {
            cApplet.errMsg("itemnot0"); return false;
          }
        } else if (editor.equals("DAT_UP"))
          return evalDAT_UP();
        else if (editor.equals("PARTNER")) {
         sql.SqlImme("SELECT BLOK FROM NZA46 WHERE KOD='"+sqlStr(getText("PARTNER"))+"'",1);
         if (sql.SqlImmeNext().equals("A")) {
           cApplet.errText("Partner je zablokován, nelze k němu pořizovat doklady.");
           return false;
         }
        } else if (cApplet.strInList("UHRADA,ZPUS_UHR",editor,",")!=-1 && !"DF".equals(getText("DDOK"))) {
          String partner=getText("PARTNER");
          return nullStr(partner)?checkUHRADA(getText()):checkUHRADA(getText(),partner);
        } else if (editor.equals("STRED")) {
          return onChangeStred();
        } else if (editor.equals("KJ")) {
          return onChangeKj();
        }
      }
      return true;
    }
    else return false;
  }

  protected boolean evalMENA() {
    double x=getAktKurz(getFormText("MENA"),getText(dateForKurz));
    setDouble("KURZ",x==0.0?1.0:x);
    return true;
  }

  public boolean evalPREFIX() {
    return true;
  }

  public void dokCopy() {
    if (!cApplet.yesNoText("Přejete si vytvořit kopii tohoto dokladu?")) return;
    setForm(mainForm);
    setText("CDOK","");
    setText("ROWID","");
    CDOK=0;
    ROK=0;
    cBrowse b=detail;
    detail=null;
    onNew();
    setText("DAT_UP",ctDateTime.todayStr());
    evalDAT_UP();
    getEdit("PREFIX").modify();
    detail=b;
    detail.novelize();
    onDokCopy();
    mainForm.setTitle(mainForm.getTitle()+" - neuložená kopie");
    endAction();
  }

  public void onDokCopy() {}

  public String WCM_getBINDS() {
    return ROK!=0?"Dok:"+ROK+"/"+DDOK+"/"+PREFIX+"/"+CDOK:null;
  }

  public boolean drop(DataTransfers.cDropTarget dt) {
    return cUniEval.form_drop(this,mainForm,"CDOK",dt);
  }

  public static boolean checkPartnerKredit(String partner, String uhrada) {
    FastX.XFCALL x = applet.XFCALL(1);
    x.STRING(partner).STRING(uhrada).CALL(cJunoEval.ECOTRON_LIB+"SVC_checkKreditPartner");
    if(!x.ok()) return false;
    String msg = x.RETSTRING();
    if (!nullStr(msg)) {
      applet.warnText(msg);
    }
    return true;
  }

  public static boolean checkUHRADA(String uhrada, String partner) {
    return checkUHRADA(uhrada) && checkPartnerKredit(partner,uhrada);
  }

  public static boolean checkUHRADA(String uhrada) {
    if (!nullStr(uhrada) && !enableAllUHRADY &&
        cApplet.strInList(publicUHRADY_LIST.toUpperCase(),uhrada.toUpperCase(),",")==-1)
    {
      cApplet.errText("Nepovolený způsob úhrady. "+
                      "Dostupné hodnoty jsou "+publicUHRADY_LIST+"."
      );
      return false;
    }
    return true;
  }

  public boolean iOnEditCell(cBrowse browse, Component editor) {
    if (nofp==0) return true; // doklady bez vazby jsou OK
    return !"A".equals(browse.getText(iAUTO));
  }

  public boolean iOnDeleteRow(cBrowse browse, int row) {
    if (nofp==0) return true; // doklady bez vazby jsou OK
    return !"A".equals(browse.getTableText(row,iAUTO));
  }

  public String cardViewID() {
    return ROK!=0?"UC|"+DDOK+":"+ROK+"~"+
                            DDOK+"~"+
                            PREFIX+"~"+
                            CDOK
                 :null;
  }
  
  void refr(cBrowse b) {
    form.clear();
    loadDok(cApplet.string2int(b.getNamedColText("ROK")),
            b.getNamedColText("DDOK"),
            b.getNamedColText("PREFIX"),
            cApplet.string2int(b.getNamedColText("CDOK")));
  }
  
  void skip(int action) {
    if (!form.checkModifyAndSave("CDOK")) return;
    String table=cDokForm.mapDDOK2Table(DDOK);
    cBrowseForm t = (cBrowseForm)applet.getTypedForm(table, cDokBrowse.class, false);
    if (t==null) return;
    cBrowse b=t.browse;
    int col=b.colCurrent();
    int row=b.rowCurrent();
    switch (action) {
      case 0: if ((row>0) && b.scrollTo(0,col))
                refr(b);
              break;
      case 1: if (((row+1) < b.totalRows()) && b.scrollTo(row+1,col))
                refr(b);
              break;
      case -1:if ((row>0) && b.scrollTo(row-1,col))
                refr(b);
              break;
      case 2: if (b.scrollTo(b.totalRows()-1,col))
                refr(b);
              break;
    }
  }
  
  private String __ccolName;
  public void checkAutoRowInsertBy(String colName) {
    __ccolName=colName;
    SwingUtilities.invokeLater(new Runnable(){
      public void run() {
        int rows=detail.totalRows();
        if (rows==0 || !nullStr(detail.getNamedColText(rows-1,__ccolName))) {
          detail.addRow(); 
        } else {
          detail.scrollTo(rows-1,detail.colID(__ccolName));
        }
      }
    });
  }

  private static File lastDir;

  public static boolean FCO_uploadFile(File f, String server_file_name) {
    FastX x = cUniEval.fastX();
    x.lock(f);
    try (FileInputStream fi = new FileInputStream(f)) {
      byte b[] = new byte[(int)f.length()];
      fi.read(b);
      x.fastxNoCompressed("dx", "File=services.xr"+"\u0007"+
        "_A=GEN"+"\u0007"+
        "_F=FCO_UPLOAD"+"\u0007"+
        "FCO_NAME="+server_file_name+"\u0007"+
        "BASE64DATA="+FastX.string2WEB(new String(Base64.encode(b))));
      boolean ok=x.ok();
      x.unlock();
      return (ok);
    }catch(Exception e) {
      x.unlock();
      return(false);
    }
  }
  public static boolean FCO_uploadFile(String extensions, String server_file_name) {
    URLConnection.getFileNameMap(); // osetri nacteni
    JFileChooser fc=new JFileChooser();
    fc.setFileFilter(new FileFilter(extensions));
    fc.setMultiSelectionEnabled(false);
    if (lastDir!=null) fc.setCurrentDirectory(lastDir);
    if (fc.showOpenDialog(cApplet.instance())==JFileChooser.APPROVE_OPTION) {
      lastDir = fc.getCurrentDirectory();
      File f=fc.getSelectedFile();
      if (f!=null) return FCO_uploadFile(f, server_file_name);
    }
    return false;
  }

  public static class FileFilter extends javax.swing.filechooser.FileFilter {
    String allowed;
    public FileFilter(String flist) {
      allowed = flist!=null?","+flist+",":null;
    }
    public boolean accept(File f) {
      try {
        if (f.isDirectory() || allowed==null) return true;
        String ext=f.getCanonicalPath();
        if (ext==null) return false;
        int i=ext.lastIndexOf('.');
        ext= (i==-1)?",,":","+ext.substring(i+1,ext.length())+",";
        return allowed.indexOf(ext.toLowerCase())!=-1;
      } catch (Exception e) { System.out.println(e); return false; }
    }
    public String getDescription() { return "File(s) to process."; }
  }

  static class ImpRow {
    public String cols[];
    public ImpRow(int nofCols) {
      cols= new String[nofCols];
    }
  }

  public static boolean importRows(FastXSql xsql, cBrowse targetBrowse, String sql, String[] cols) {
    int i,colsCount=cols.length;
    Vector rows = new Vector();
    xsql.SqlImmeRows(sql,colsCount,-1);
    while (xsql.result()) {
      ImpRow o = new ImpRow(colsCount);
      for (i=0; i<colsCount; i++) o.cols[i]=xsql.SqlImmeNext();
      rows.add(o);
      xsql.fetchNext();
    }
    int rowsCount=rows.size();
    for (int r=0; r<rowsCount; r++) {
      if (!targetBrowse.addRow()) return(false); // error
      ImpRow o = (ImpRow)rows.get(r);
      for (i=0; i<colsCount; i++) targetBrowse.setNamedColText(cols[i],o.cols[i]);
    }
    return(true);
  }

  public static boolean fakturaDlePartnerPARC(String partner, String parc, boolean prijate) {
    if (!nullStr(parc) && !nullStr(partner)) {
      String q;
      if (prijate) q = "SELECT ROK,DDOK,PREFIX,CDOK FROM FA11 WHERE PARTNER='"+sqlStr(partner)+"' AND PARC='"+sqlStr(parc)+"'";
      else         q = "SELECT ROK,DDOK,PREFIX,CDOK FROM FA01 WHERE PARTNER='"+sqlStr(partner)+"' AND PARC='"+sqlStr(parc)+"'"; 
      FastXSql sql=cApplet.sql();
      sql.SqlImme(q,4);
      int rok=sql.SqlImmeNextInt();
      String ddok=sql.SqlImmeNext();
      String prefix=sql.SqlImmeNext();
      int cdok=sql.SqlImmeNextInt();
      if (cdok!=0) { 
        cDokForm.edit(rok,ddok,prefix,cdok); 
        return true;
      }
    }
    return false;
  }

  public String getHelp() {
    return "juno/doc/juno_dok_"+mainForm.getName().toLowerCase()+".htm";
  }
}
