package juno;

import fastx.FastX;
import fastx.Utils;
import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cControl;
import freelance.cEdit;
import freelance.cForm;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.iBrowseVisualiser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.HashMap;

import swinglance.FocusHandler;

	public class cOBEval extends cDokEval implements iKalkCena, iBrowseVisualiser
{
// kalkulace ceny
iKalkCena kalkCena = null;
// používá se v iGetBkColor
int iPOCET_MJ;
boolean showCKOD = false;
// příznak k metodě forEachFunction
int fefId;
boolean _loading;
// typy cen 
HashMap typy_cen = new HashMap();
HashMap SLEVA_MAX = new HashMap();
protected boolean typ_ceny_valid;
protected boolean resetSleva_P;
private String TYP_CEN_LIST;
private String LAST_TC_INITIAL;

/** iKalkCena implementation - CMZJ */
public boolean iKalkCena(cUniEval Eval)
	{
	if (!DDOK.equals("OD")) return (true);
	if (cSVEval.SV_kalkCena(getText("SKLAD"),getText("CENIK"),getText("TYP_CENY"),true,getText("MJ"),false))
		{
		setDouble("CENA_MJ",cSVEval.SV_kalkCena_CMZJ);
		setDouble("ZJ_VJ",cSVEval.SV_kalkCena_ZJ_VJ);
		}
  // v tomto modulu nikdy false!
	return (true);
	}

public void onCreate(String options)
	{
	String s;
	
	super.onCreate(options);
	if (inForm())
		{
		s = cApplet.getDBParamText("OD_kalkCena");
		saveAsNewColumns = "DAT_UP,PARTNER";
		if (!cApplet.nullStr(s))
			try 
				{
				kalkCena = (iKalkCena)Class.forName(s).newInstance();
				}
			catch (Exception X)
				{
				System.out.println("Error loading OB calc "+s+", using default.");
				kalkCena = this;
				}
		else kalkCena = this;
		}
	else	
		{
		iPOCET_MJ = detail.colID("POCET_MJ");
		detail.saveU2DI = true;
		detail.setVisualiser(this);
		cSVEval.CKOD_onCreate(this,showCKOD);
		}
	}

/** ceny */
public boolean evalCena()
  {
  double POCET = getDouble("POCET_MJ");
  double CENA_MJ = getDouble("CENA_MJ");
	double PRIR_P = getDouble("PRIR_P");
  
	if (PRIR_P < 0) { cApplet.errText("Záporná přirážka není povolena."); return false; }
  setDouble("CENA_C",(CENA_MJ*POCET*((100+PRIR_P)*(100-getDouble("SLEVA_P"))*(100-getFormDouble("SLEVA_P"))))/1000000);
  return true;
  }

/** jednotková cena z celkové ceny */
public boolean evalDEV()
  {
	double POCET = getDouble("POCET_MJ"), D = POCET*(100+getDouble("PRIR_P"))*(100-getDouble("SLEVA_P"))*(100-getFormDouble("SLEVA_P"))/1000000;
  if (D != 0) setDouble("CENA_MJ",getDouble("CENA_C")/D);
  return true;
  }

public boolean onValidate(String fieldName)
  {
  if (!super.onValidate(fieldName)) return false;
//
  if (("~CENA_MJ~POCET_MJ~ZJ_VJ~".indexOf("~"+fieldName+"~") != -1) || (!inForm() && fieldName.equals("SLEVA_P")) || fieldName.equals("PRIR_P")) return evalCena();
	else if (fieldName.equals("CENA_C")) return evalDEV();
	else if (fieldName.equals("MJ")) return evalZJ();
	else if (fieldName.equals("CENIK")) return evalCENIK();
	else if (fieldName.equals("CKOD")) return evalCKOD();
	else if ("SHOW_CKOD".equals(fieldName) && inForm()) {showCKOD = "A".equals(getFormText("SHOW_CKOD")); cSVEval.CKOD_check(this,showCKOD);}
//
	else if (fieldName.equals("SKLAD"))
		{
		String sklad=getText("SKLAD"), cenik=getText("CENIK");
		if (!nullStr(sklad) && !nullStr(cenik)) {
			sql.SqlImme("SELECT AKT_POCET,NEDOD_DOD,NEDOD_ODB FROM SK00 WHERE SKLAD='"+sqlStr(sklad)+"' AND CENIK='"+sqlStr(cenik)+"'",3);
			setText("AKT_POCET",sql.SqlImmeNext()); setText("NEDOD_DOD",sql.SqlImmeNext()); setText("NEDOD_ODB",sql.SqlImmeNext());
		} else {
			setText("AKT_POCET",null); setText("NEDOD_DOD",null); setText("NEDOD_ODB",null);
		}
		return evalSKLAD();
		}
	else if (fieldName.equals("KURZ")) {fefId = 0; return detail.forEach(false,true);}
	else if (fieldName.equals("PARTNER"))
		{
		if (!getEdit("ADRESA").evalRelation()) return false;
		if (!"OV".equals(DDOK))
		  {
			int rows = detail.totalRows(), row0 = detail.rowCurrent(), col0 = detail.colCurrent();
			for (int row = 0; row < rows; row++)
			  {
				if ((detail.getRowFlags(row) & 4) == 0)
					if (!detail.scrollTo(row,col0) || !rekalkSLEVA_P() || !evalCena()) break;
				}
			detail.scrollTo(row0,col0);
			detail.updateUI();
			boolean ret = checkPartnerKredit(getText("PARTNER"),getText("UHRADA"));
			if (ret) {resetSleva_P = true; resetTYP_CENY();}
			return ret;
			}
		}
	else if ("PREFIX".equals(fieldName))
		{
		if (!inBrowse() && !"OV".equals(DDOK)) {resetSleva_P = true; resetTYP_CENY();}
	  }
	else if ("TYP_CENY".equals(fieldName) && inBrowse()) return rekalkSLEVA_CENA();
	else if ("PB_BCM".equals(fieldName))
	  applet.viewdx("ob_rapid.xr"+ctlPar("ROK")+ctlPar("DDOK")+ctlPar("PREFIX")+ctlPar("CDOK"));
	else if (inBrowse() && fieldName.equals("PUV_OBJ"))
	  {setText("POCET_MJ",getText("PUV_OBJ")); return evalCena();}
	else if (fieldName.startsWith("PB_UKONOBJ"))
	  uzavritObjed(fieldName.endsWith("ALL"));
  return true;
  }

protected boolean evalMENA() {fefId = 0; return super.evalMENA() && detail.forEach(false,true);}

/** cena dle měrné jednotky */
public boolean evalZJ()
	{
	if ("OV".equals(getFormText("DDOK")))
		{
		if (!cSPEval.evaluateCENIK(getText("SKLAD"),getText("CENIK"),getFormText("PARTNER"),getFormText("DAT_UP"),getFormDouble("KURZ"),getText("MJ"))) return false;
		setDouble("ZJ_VJ",cSPEval.ecZJ_VJ);
		setDouble("CENA_MJ",cSPEval.ecCENA_SJED);
		}
	else if (!kalkCena.iKalkCena(this)) return false;
	return evalCena();
	}

/** typ řádku */
public boolean evalSKLAD()
	{
  String s1 = getText("TYP_RAD");
	boolean bCenik;
	if ((bCenik = !nullField("CENIK")) && !"4".equals(s1) && !"5".equals(s1))
		{
	  setDataText("TYP_RAD",nullField("SKLAD")?"4":"5");
		}
	if (bCenik && !nullField("SKLAD"))
		{
		int rowR = browse.rowCurrent(), rowU;
		int cols[] = new int[2]; 
		cols[0] = browse.colID("CENIK"); 
		cols[1] = browse.colID("SKLAD"); 
		String vals[] = new String[2]; 
		vals[0] = getText("CENIK"); 
		vals[1] = getText("SKLAD");
		rowU = browse.findValueInBrowse(cols,vals);
		if (rowR >= 0 && rowU < rowR)
			{
			if (cApplet.yesNoText("Tato položka již byla zapsána. Přejete si přejít na nalezený řádek?"))
				{
				setText("CENIK",null); 
				browse.deleteRow(); 
				browse.scrollTo(rowU,browse.colCurrent()); 
				return false;
				}
			}
		}
	return rekalkSLEVA_P() && evalZJ();
	}

public boolean evalCENIK()
  {
  String CENIK = getText("CENIK"), SKLAD = getText("SKLAD");
  boolean OV = DDOK.equals("OV");
	String mjCol = OV ? "MJ_NASKL":"MJ_VYSKL";
  String[] ret = sql.SqlImmeBatch("SELECT NAZEV,DPHSK,"+mjCol+" FROM NZ158 WHERE KOD='"+sqlStr(CENIK)+"'~"+"SELECT AKT_POCET,NEDOD_DOD,NEDOD_ODB FROM SK00 WHERE SKLAD='"+sqlStr(SKLAD)+"' AND CENIK='"+sqlStr(CENIK)+"'");
  sql.SqlImmeSetBatchResult(ret[0]);
  if (!sql.result()) return false;
  setText("NAZEV",sql.SqlImmeNext());
  setDouble("DPHP",DPHskup2proc(sql.SqlImmeNextInt()));
  setText("MJ",sql.SqlImmeNext());
  sql.SqlImmeSetBatchResult(ret[1]);
  setText("AKT_POCET",sql.SqlImmeNext()); setText("NEDOD_DOD",sql.SqlImmeNext()); setText("NEDOD_ODB",sql.SqlImmeNext());
	if (OV)
		{
		if (!evalSKLAD()) return false;
		if (!cSPEval.evaluateCENIK(getText("SKLAD"),CENIK,getFormText("PARTNER"),getFormText("DAT_UP"),getFormDouble("KURZ"),null)) return false;
		setDouble("ZJ_VJ",cSPEval.ecZJ_VJ);
		setDouble("CENA_MJ",cSPEval.ecCENA_SJED);
		return evalCena();
		}
	else
		{
		String ord, tc;
		if ("*".equals((ord = getFormText("TYP_CENY"))))
			{
			String[] ret2 = sql.SqlImmeBatch("SELECT CENA_BD FROM NZ158_CENY WHERE KOD='"+sqlStr(CENIK)+"' AND TYP_CENY='"+sqlStr(getFormText("PAR_TYP_CENY"))+"'~"+"SELECT TYP_CENY FROM NZ158 WHERE KOD='"+sqlStr(CENIK)+"'");
			sql.SqlImmeSetBatchResult(ret2[0]);
			if (!sql.result())
				{applet.warnText("Cena 'Dle partnera' není k dispozici, bude použita 'Dle ceníku'."); ord = "$";}
			sql.SqlImmeSetBatchResult(ret2[1]);
			}
		else sql.SqlImme("SELECT TYP_CENY FROM NZ158 WHERE KOD='"+sqlStr(CENIK)+"'",4);
		if (!sql.result()) return false;
		tc = sql.SqlImmeNext();
		if ("*".equals(ord)) tc = getFormText("PAR_TYP_CENY");
		else if (!"$".equals(ord) && !nullStr(ord)) tc = ord;
		setText("TYP_CENY",tc);
		if (!evalSKLAD()) return false;
		}
	return true;
  }

public boolean evalCKOD()
	{
	String CKOD = getText("CKOD"), s;
	if (cApplet.nullStr(CKOD) || "".equals(CKOD)) return true;
	// nejdřív se pokusi překódovat
	sql.SqlImme("SELECT CENIK,POCET,MJ FROM NZ158_CK WHERE CKOD='"+sqlStr(CKOD)+"'",3);
	if (sql.result())
		{
		setText("CENIK",sql.SqlImmeNext());
		if (!nullStr((s = sql.SqlImmeNext()))) 
			{
			setText("PUV_OBJ",s);
      if (!onValidate("PUV_OBJ")) return false;
			}
		if (!nullStr((s = sql.SqlImmeNext()))) 
			{
			setText("MJ",s);
      if (!onValidate("MJ")) return false;
			}
		}
	else
		{ // jinak přímo jako kód ceníku
		sql.SqlImme("SELECT KOD FROM NZ158 WHERE KOD='"+sqlStr(CKOD)+"'",1);
		if (!sql.result()) {Utils.okBox(cUniEval.resources.get("Texts|stderr|nofkey")+" [CKOD]",cUniEval.resources.get("Texts|base|error")); return false;}
		setText("CENIK",sql.SqlImmeNext());
		}
	checkAutoRowInsertBy("CKOD");
	return evalCENIK();
	}
	
protected boolean rekalkSLEVA_P()
	{
	if ("OV".equals(DDOK)) {detail.setNamedColText("SLEVA_P","0"); return true;}
	String CENIK = detail.getNamedColText("CENIK");
	if (cApplet.nullStr(CENIK)) return (true);
	XFunctions.XRESULT_SK_SVSLEVA R = XFunctions.SK_SVSLEVA(0,getText("SKLAD"),0,null,getFormText("PARTNER"),CENIK,"???",null);
	if (R == null) return (false);
	detail.setNamedColText("SLEVA_P",cApplet.double2string(R.SLEVA_P));
	return (true);
	}

public void onNew()
	{
	super.onNew();
	if (inForm()) {
		setText("MENA",cJunoEval.getDefMena()); setText("KURZ","1"); setText("SLEVA_P","0"); getEdit("PREFIX").doSetFocus(); 
	  setupOD(false,DDOK.equals("OD"));
		cSVEval.CKOD_onNew(this,showCKOD);
	} else if (inBrowse()) {
		int r;
		if (tSK00.primarySklad != null) {
			setText("SKLAD",tSK00.primarySklad);
			setDataText("TYP_RAD","5");
 		} else if ((r = browse.rowCurrent()) > 0) setText("SKLAD",browse.getTableText(r-1,browse.colID("SKLAD")));
		String ord;
		if ("*".equals(ord = getFormText("TYP_CENY"))) ord = getFormText("PAR_TYP_CENY");
		setText("TYP_CENY",ord);
	}
}

public boolean forEachFunction() {if (fefId == 0) evalDEV(); return true;}

public void onLoad()
	{
	Component c;
	
	super.onLoad();
	if (inForm()) 
		{
		c = FocusHandler.getFocusOwner();
		if (c == null || cUniEval.getForm(c) != form) FocusHandler.doSetFocus(getControl("PARTNER").self());
		setupOD(true,DDOK.equals("OD"));
		cSVEval.CKOD_onLoad(this,showCKOD);
		}
	}

void setupOD(boolean loaded, boolean onRezervace)
	{
	cControl typCeny = getControl("TYP_CENY");
	form.setTitle((onRezervace ? "Rezervace":"Objednávka")+(loaded ? (" - "+ROK+"/"+DDOK+"/"+PREFIX+"/"+CDOK): ""));
	if (onRezervace)
		{
		// inicializace typů cen
		if (!loaded) LAST_TC_INITIAL = null; else _loading = loaded;
		resetTYP_CENY();
		_loading = false;
		}
	typCeny.setVisible(onRezervace);
	getControl("STC").setVisible(onRezervace);
	detail.showColumns("TYP_CENY",onRezervace);
	if (detail.loadedView != null) {detail.loadedView = null; detail.defaultView();}
	}
	
boolean importDDOKRows(int ROK, String DDOK, String PREFIX, int CDOK)
	{
	String query;
	if (!editable()) return (false);
	String whereId = buildIdCondition(ROK,DDOK,PREFIX,CDOK);
	if ("SP".equals(DDOK))
		query = "SELECT CENIK,ZJ,POCET_ZJ,ZJ_VJ,CMZJ FROM SK02 WHERE "+whereId;
	else if ("SV".equals(DDOK))
		query = "SELECT CENIK,ZJ,POCET_ZJ,ZJ_VJ,CMZJ FROM SK12 WHERE "+whereId;
	else if ("OD".equals(DDOK) || "OV".equals(DDOK))
		query = "SELECT CENIK,MJ,POCET_MJ,ZJ_VJ,CENA_MJ FROM OB02 WHERE "+whereId;
	else return (false);

	return importRows(sql,detail,query,new String[]{"CENIK","MJ","PUV_OBJ","ZJ_VJ","CENA_MJ"});
	}

 /** ..menu.. */
public boolean onMenu(cMenu m)
	{
	cForm frm;
	cBrowseForm brf;
	String s;
	String[] multi;
//
	switch(m.menuId)
		{
		case 27:
			if ("barcode".equals(m.getVariant()))
				{
				tSK00.selectAndPrintBarcode("CENIK","TEXT","POCET_MJ","SK00","SKLAD",detail,this);
				return true;
				}
			break;
		case cSVEval.MSG_IMPROWS:
			if ((multi = applet.inputParams("Zadejte ID dokladu (SV,SP,OB,OV)",
					"Rok~Druh~Prefix~Číslo",Integer.toString(ctDateTime.now().year())+"~~",
					"YN~YC~YC~YN"))== null) return false;
			importDDOKRows(cApplet.string2int(multi[0]),multi[1],multi[2],cApplet.string2int(multi[3]));
			return true;
		case cSVEval.MSG_IMPROWS2:
		  if (m.getVariant().equals("FORM"))
		    {
				if ((frm = (cForm)applet.getTypedForm("FSK00",cForm.class,false)) == null) {cApplet.errText("Formulář skladové karty nebyl nalezen."); return false;}
		    	s = "SKLAD='"+sqlStr(frm.getText("SKLAD"))+"' AND CENIK='"+sqlStr(frm.getText("CENIK"))+"'";
		      }
		  else  
		    {
				if ((brf = (cBrowseForm)applet.getTypedForm("SK00",cBrowseForm.class,false)) == null) {cApplet.errText("Seznam skladových karet nebyl nalezen."); return false;}
		    	s = "SKLAD='"+sqlStr(getText("PREFIX"))+"' AND CENIK IN ('"+cApplet.strReplace(sqlStr(brf.browse.selectedValues("CENIK",",")),",","','")+"')";
		      }
		  importRows(sql,detail,"SELECT CENIK,SKLAD,MJ_VYSKL,MAX_POCET-AKT_POCET-NEDOD_DOD+NEDOD_ODB FROM SK00 WHERE "+s,new String[]{"CENIK","SKLAD","MJ","POCET_MJ"});
			return true;
		case cSVEval.MSG_SV_OD_ADV:
			fSV_OD_ADV.open(this);
		  return true;
		}
	return super.onMenu(m);
	}

protected void resetTYP_CENY()
	{
	typ_ceny_valid = false;
	initTYP_CENY();
	updateTYP_CENYlist();
	}
	
protected HashMap initTYP_CENY()
	{
	if (typ_ceny_valid) return typy_cen;
	TYP_CEN_LIST = null;
	typy_cen.clear();
	String SVDRUH = "SVDRUH";
	boolean select = false;
	if (cApplet.nullStr(SVDRUH)) return null;
	String PREFIX = getFormText("PREFIX");
	if (cApplet.nullStr(PREFIX)) return null;
	boolean def = false;
	sql.SqlImmeRows("SELECT TYP_CENY,'A' FROM NZ151 WHERE KOD='"+sqlStr(PREFIX)+"' AND TYP_CENY IS NOT NULL"+
		" UNION SELECT TYP_CENY,'B' FROM NZ178V WHERE KOD='"+SVDRUH+"' AND TYP_CENY IS NOT NULL"+
		" UNION SELECT KOD,'C' FROM NZ_158_TYPC WHERE SV_SHOW='A' ORDER BY 2",1,-1);
	while (sql.result())
		{
		String s = sql.SqlImmeNext();
		if (!def && !s.equals("="))
			{
			if (cSVEval.defaultTYP_CENY != null) tc2v(cSVEval.defaultTYP_CENY);
			def=true;
			}
		if (tc2v(s) && !select)
			{
			if ("=".equals(s)) break;
			select = true;
			}
		sql.fetchNext();
		}
	if (TYP_CEN_LIST != null)
		{
		String LIST = "'"+cApplet.strReplace(sqlStr(TYP_CEN_LIST),"~","','")+"'";
		sql.SqlImmeRows("SELECT KOD FROM NZ_158_TYPC WHERE KOD IN ("+LIST+") AND DLE_SK='A'",1,-1);
		while (sql.result())
			{
			String s = sql.SqlImmeNext();
			typy_cen.put(s,"r");
			sql.fetchNext();
			}
		}
	if (!def && cSVEval.defaultTYP_CENY != null) tc2v(cSVEval.defaultTYP_CENY);
	tc2v(getFormText("PAR_TYP_CENY"));
	tc2v("$");
	tc2v("*");
	tc2v("=");
	typ_ceny_valid = true;
	return typy_cen;
	}
	
public void updateTYP_CENYlist()
	{
	cEdit e;
	String def=null, list=null;
	String[] cenyList;
	boolean TC1Changed;
//
	if ((cenyList = cApplet.strTokenize(TYP_CEN_LIST,"~")) != null)
		for (int i = 0; i < cenyList.length; i++)
			{
		  list = cApplet.strcat(list,"~",cSVEval.getTYP_CENYname(cenyList[i]));
		  if (def == null) def = cenyList[i];
			}
	if ((e = getEdit("TYP_CENY")) != null)
		{
		e.setSelectOptions(list,TYP_CEN_LIST);
		e.setText(def);
		}
	if (detail != null) detail.setSelectOptions(detail.colID("TYP_CENY"),TYP_CEN_LIST,null);
//
	if (!_loading && detail != null)
		{
		boolean Update = false;
		try
			{
			setBrowse(detail);
			TC1Changed = cenyList != null && !cenyList[0].equals(LAST_TC_INITIAL) && LAST_TC_INITIAL != null;
			if (cenyList != null && cenyList.length > 0 && cenyList[0] != null)
				{
				int rows = detail.totalRows(), row0 = detail.rowCurrent(), col0 = detail.colCurrent();
				for (int row = 0; row < rows; row++)
				   if ((detail.getRowFlags(row) & 4) == 0)
						{
						if (!detail.scrollTo(row,col0)) break;
						if (TC1Changed)
							{
							if (!detail.setNamedColText("TYP_CENY",cSVEval.tc2Browse(this,cenyList[0])) || !rekalkSLEVA_CENA()) break;
							Update = true;
							}
						else
							{
						  String TC = detail.getNamedColText("TYP_CENY");
							if ("=".equals(TC) || "r".equals(typy_cen.get(TC)))
								{
								if (!rekalkSLEVA_CENA()) break;
								Update = true;
								}
							}
						}
				detail.scrollTo(row0,col0);
				detail.updateUI();
				LAST_TC_INITIAL = cenyList[0];
				}
			if (resetSleva_P && !Update)
				{
			  int rows = detail.totalRows(), row0 = detail.rowCurrent(), col0 = detail.colCurrent();
				for (int row = 0; row < rows; row++)
				   if ((detail.getRowFlags(row) & 4) == 0)
						{
						if (!detail.scrollTo(row,col0) || !rekalkSLEVA_CENA()) break;
						Update = true;
						}
				detail.scrollTo(row0,col0);
				detail.updateUI();
				}
			resetSleva_P = false;
			endAction();
			}
		catch (Exception X) {_loading = false; endAction(); System.out.println(X);}
		}
//
	if (cenyList != null && cenyList.length > 0 && cenyList[0] != null) LAST_TC_INITIAL = cenyList[0];
	}
	
private static String sqlStr(String s)
	{
	return s == null ? null : cApplet.strReplace(s,"'","''");
	}

boolean tc2v(String tc)
	{
	if (!cApplet.nullStr(tc))
		{
		if (typy_cen.get(tc) == null)
			{
			typy_cen.put(tc," ");
			TYP_CEN_LIST = cApplet.strcat(TYP_CEN_LIST,"~",tc);
			}
		return true;
		}
	return false;
	}

public boolean rekalkSLEVA_CENA()
	{
	return rekalkSLEVA_P() && kalkCena.iKalkCena(this) && evalCena();
	}
	
private StringBuffer actData;
private int actId = 0;

public void uzavritObjed(boolean vse)
	{
	int rows, row;
	if (CDOK == 0 || !form.checkModifyAndSave()) return;
	setBrowse(detail);
	actId = 0;
	actData = new StringBuffer();
	if (vse) 
		for (row = 0, rows = detail.totalRows(); row < rows; row++)
			actData = cApplet.strcatx(actData,",",detail.getNamedColText(row,"ROWID"));
	else actData.append(detail.getNamedColText("ROWID"));
	endAction();
	setForm(detail.getForm());
	String s = ctlPar("PARTNER")+ctlPar("ROK")+ctlPar("DDOK")+ctlPar("CDOK");
	s = applet.getSharedRequester().fastx("dx","File=ukon_obj.xr"+s+"\u0007"+"_wh="+FastX.string2WEB(actData.toString()));
	if (applet.getSharedRequester().ok()) {cApplet.okBox(s,"Výsledek"); detail.refreshData();}
	endAction();
	}

/** iBrowseVisualiser */
public void iSetObject(cBrowse Browse) {}

/** iBrowseVisualiser */
public void iDrawRowHeader(Graphics g, int Row, int RX) {detail.iDrawRowHeader(g,Row,RX);}

/** iBrowseVisualiser */
public Color iGetBkColor(boolean normal, int col, int Row)
	{
	int colId = detail.modelId(col);
	if ("OD".equals(detail.getTableText(Row,detail.colID("DDOK"))) && colId == iPOCET_MJ)
	  {
		double n = cApplet.string2double(detail.getTableText(Row,iPOCET_MJ));
		double d = 
						 cApplet.string2double(detail.getTableText(Row,detail.colID("AKT_POCET")))
					- cApplet.string2double(detail.getTableText(Row,detail.colID("NEDOD_ODB")))
					- n
					+ cApplet.string2double(detail.getTableText(Row,detail.colID("NEDOD_DOD")));
		if (d < 0.0) detail.paintedTextColor = Color.red;
		}
	return detail.iGetBkColor(normal,col,Row);
	}
	
}
