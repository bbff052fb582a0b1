/*
 * Drives a monthly attendance form for one employee: the header fields pick the employee and a
 * date range, and an embedded DOCHAZKA browse holds one row per day. onNew and validation of the
 * MESIC or PRAC fields recompute the range, narrow the browse with setPersistantWhereAndOrder and
 * refresh totals through Sumy. Vytv_doch generates the daily rows, and Kontrola_Uzaverky locks
 * editing for a closed month. The same object also colours and gates browse cells through the
 * visualiser and editor callbacks, using column indices captured in onCreate. canSave stores the
 * header fields, and onLoad restores them once after the save reloads the form.
 */
package juno;

import fastx.FastX;
import fastx.Utils;
import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.iBrowseEditor;
import freelance.iBrowseVisualiser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

public class fDochazka extends cUniEval implements iBrowseVisualiser,
iBrowseEditor {

	/**
	 * Browse that holds the daily rows; assigned only when onCreate runs with creator DOCHAZKA,
	 * and every later method assumes that has already happened.
	 */
	cBrowse DOCHAZKA;
	/**
	 * Model column indices resolved once in onCreate, then compared against modelId in iGetBkColor
	 * and iOnEditCell.
	 */
	int cskut, cpresc, cneodp, cfond;
	/**
	 * Set while Vytv_doch fills generated rows, so onValidate returns at once and a nested
	 * Vytv_doch call exits immediately.
	 */
	boolean ignValidate;
	/**
	 * One-shot flag: canSave sets it together with the S* snapshot fields, and onLoad consumes and
	 * clears it.
	 */
	boolean loadStav;
	String SPRAC;
	String SSTRED;
	String SDATUMOD;
	String SDATUMDO;
	String SMESIC;
	/**
	 * Index of the DATUM column, set by iSetObject; iGetBkColor reads weekday colouring only when
	 * it is zero or more.
	 */
	int iDATUM;

	/**
	 * Static, so the missing-holiday warning is shown at most once for all instances in the
	 * running process.
	 */
	public static boolean Kontrola_PM11_Probehla = false;

	final static Color cpod = new Color(255, 192, 192);

	final static Color cobj = new Color(255, 192, 120);

	final static Color cobjn = new Color(255, 192, 120);

	/**
	 * Runs for the form and for the browse it owns; only the DOCHAZKA browse path wires this
	 * object in as visualiser and editor.
	 */
	public void onCreate(String creator){
		super.onCreate(creator);
		if(inForm()){
			setPracMenu();
		} else if("DOCHAZKA".equals(creator)){
			DOCHAZKA = browse;
			cskut = DOCHAZKA.colID("SKUTECNOST");
			cpresc = DOCHAZKA.colID("PRESCAS");
			cneodp = DOCHAZKA.colID("FOND-SKUTECNOST");
			cfond = DOCHAZKA.colID("FOND");
			DOCHAZKA.setVisualiser(this);
			DOCHAZKA.setEditor(this);
		}
	}

	public void onNew(){
		String month = null;
		super.onNew();
		if(inForm()){
			// Pads the month to two digits, e.g. 3 becomes "03", because Nastav_od_do builds
			// dd.MM.yyyy strings from it.
			month = Utils.int2string(ctDateTime.today().month());
			if(ctDateTime.today().month() < 10){
				month = '0' + month;
			}
			if(month.equals("01")){
				setText("MESIC", "Leden");
			}
			if(month.equals("02")){
				setText("MESIC", "Únor");
			}
			if(month.equals("03")){
				setText("MESIC", "Březen");
			}
			if(month.equals("04")){
				setText("MESIC", "Duben");
			}
			if(month.equals("05")){
				setText("MESIC", "Květen");
			}
			if(month.equals("06")){
				setText("MESIC", "Červen");
			}
			if(month.equals("07")){
				setText("MESIC", "Červenec");
			}
			if(month.equals("08")){
				setText("MESIC", "Srpen");
			}
			if(month.equals("09")){
				setText("MESIC", "Září");
			}
			if(month.equals("10")){
				setText("MESIC", "Říjen");
			}
			if(month.equals("11")){
				setText("MESIC", "Listopad");
			}
			if(month.equals("12")){
				setText("MESIC", "Prosinec");
			}
			Nastav_od_do(month);
			// Fills the four header fields from the NZ401 row whose upper-cased SYSTNAME matches
			// the login, reading values in select order.
			String user = applet.USER.toUpperCase();
			sql.SqlImme("SELECT KOD,PRIJMENI ## ' ' ## JMENO,STRED,OSCIS FROM NZ401 WHERE #upper[SYSTNAME]='"
					+ user + "'", 4);
			setText("PRAC", sql.SqlImmeNext());
			setText("N_PRAC", sql.SqlImmeNext());
			setText("STRED", sql.SqlImmeNext());
			setText("OSCIS", sql.SqlImmeNext());
			sql.SqlImme("SELECT NAZEV FROM NZ153 WHERE KOD='" + sqlText(getText("STRED"))
					+ "'", 1);
			setText("N_STRED", sql.SqlImmeNext());
			refreshDochazka(getText("PRAC"));
		}
	}

	public void onLoad(){
		super.onLoad();
		if(inForm()){
			if(loadStav){
				setText("PRAC", SPRAC);
				setText("STRED", SSTRED);
				setText("DATUMOD", SDATUMOD);
				setText("DATUMDO", SDATUMDO);
				setText("MESIC", SMESIC);
				loadStav = false;
			}
		}
	}

	/**
	 * Restricts the employee lookup by access right; the first granted right in this chain wins,
	 * so reordering the branches changes who a user can see.
	 */
	void setPracMenu(){
		String condition = null;
		String user = applet.USER.toUpperCase();
		String sql = "SELECT JMENO ## ' ' ## PRIJMENI,KOD FROM NZ401";
		// administrators keep the employee selection unrestricted
		if("SYSADM".equals(user) || "SA".equals(user) || "ADMIN".equals(user)
				|| "DBA".equals(user) || "SYS".equals(user)
				|| "SYSMAN".equals(user)){
			return;
		} else if(acmGranted("DOCH|FONDY_PRACOVNIK|")){
			// An employee-only right limits the list to the user's own NZ401 row.
			condition = "#upper[SYSTNAME]='" + user + "'";
		} else if(acmGranted("DOCH|FONDY_STREDISKA|")){
			this.sql.SqlImme("SELECT STRED FROM NZ401 WHERE #upper[SYSTNAME]='"
					+ user + "'", 1);
			// Department scope uses the user's own STRED and leaves out employees whose BLOK is
			// 'A'.
			condition = "STRED='" + this.sql.SqlImmeNext()
					+ "' AND (BLOK<>'A' OR BLOK IS NULL)";
		} else if(acmGranted("DOCH|FONDY_ZAVOD|")){
			this.sql.SqlImme("SELECT STRED FROM NZ401 WHERE #upper[SYSTNAME]='"
					+ user + "'", 1);
			String stred = this.sql.SqlImmeNext();
			// Plant scope looks up the ZAVOD of the user's department and admits every department
			// that shares it.
			this.sql.SqlImme("SELECT ZAVOD FROM NZ153 WHERE KOD='" + stred
					+ "'", 1);
			condition = "STRED IN (SELECT KOD FROM NZ153 WHERE ZAVOD='"
					+ this.sql.SqlImmeNext() + "') AND (BLOK<>'A' OR BLOK IS NULL)";
		} else if(acmGranted("DOCH|FONDY_CINNOST|")){
			this.sql.SqlImme("SELECT STRED FROM NZ401 WHERE #upper[SYSTNAME]='"
					+ user + "'", 1);
			String stred = this.sql.SqlImmeNext();
			this.sql.SqlImme("SELECT CIN FROM NZ153 WHERE KOD='" + stred + "'",
					1);
			condition = "STRED IN (SELECT KOD FROM NZ153 WHERE CIN='"
					+ this.sql.SqlImmeNext() + "') AND (BLOK<>'A' OR BLOK IS NULL)";
		} else if(acmGranted("DOCH|FONDY_VSECHNY_NEBLOK")){
			condition = null;
		} else{
			condition = null;
		}
		getEdit("PRAC").setRelated("NZ401", condition, 0, "NZ401", condition, null);
	}

	/**
	 * Probes PM11 for one fixed date to detect an unfilled holiday table; it only warns and
	 * returns true in every case.
	 */
	public boolean Kontrola_PM11(){
		sql.SqlImme("SELECT DATUM FROM PM11 WHERE DATUM="
				+ ctDateTime.sDate2SQL("24-12-2007"), 1);
		if(!sql.result() && !Kontrola_PM11_Probehla){
			applet.okBox(
					"Není vyplněna tabulka se svátky PM11 !", "Chyba");
			Kontrola_PM11_Probehla = true;
		}
		return true;
	}

	/**
	 * A day is working unless PM11 lists it or its weekDay value is 1 or 7; the PM11 match is
	 * checked first, so a listed weekday is also non-working.
	 */
	public boolean Prac_den(ctDateTime den){
		sql.SqlImme("SELECT DATUM FROM PM11 WHERE DATUM="
				+ ctDateTime.date2SQL(den), 1);
		if(sql.result()){
			return false;
		} else if(den.weekDay() == 1 || den.weekDay() == 7){
			return false;
		}
		return true;
	}

	/**
	 * Always enables EDIT; VYTVOR stays enabled only while the employee has no rows in the range.
	 * The count uses the PRAC form field, and the browse filter uses the kod argument.
	 */
	void refreshDochazka(String kod){
		String datod = getFormText("DATUMOD");
		String datdo = getFormText("DATUMDO");
		sql
		.SqlImme("SELECT COUNT(*) FROM DOCHAZKA WHERE PRAC='" + sqlText(getFormText("PRAC"))
				+ "' AND DATUM BETWEEN "
				+ ctDateTime.sDate2SQL(getFormText("DATUMOD")) + " AND "
				+ ctDateTime.sDate2SQL(getFormText("DATUMDO")), 1);
		if(sql.SqlImmeNextInt() > 0){
			this.setEnabledList(true, "EDIT");
			this.setEnabledList(false, "VYTVOR");
		} else{
			this.setEnabledList(true, "EDIT");
			this.setEnabledList(true, "VYTVOR");
		}
		DOCHAZKA.setPersistantWhereAndOrder("PRAC='" + sqlText(kod)
				+ "' AND DATUM BETWEEN " + ctDateTime.sDate2SQL(datod) + " AND "
				+ ctDateTime.sDate2SQL(datdo), null);
	}

	/**
	 * Validates the header and dispatches on the edited field or button; the browse, date range
	 * and totals are refreshed as side effects.
	 */
	public boolean onValidate(String action){
		if(ignValidate){
			return true;
		}
		if(!super.onValidate(action)){
			return false;
		}
		String err = null;
		String datod = getFormText("DATUMOD");
		String datdo = getFormText("DATUMDO");
		String prac = getFormText("PRAC");
		// Missing fields accumulate into one message, e.g. both dates empty gives "Datum od Datum
		// do".
		if(nullStr(datod)){
			err = "Datum od";
		}
		if(nullStr(datdo)){
			err = (err == null ? "" : err) + " Datum do";
		}
		if(nullStr(prac)){
			err = (err == null ? "" : err) + " Zaměstnanec";
		}
		if(!nullStr(err)){
			applet.okBox(err, "Není vyplněno !");
			return false;
		}
		if(action.equals("VYTVOR")){
			Vytv_doch(prac, datod, datdo);
		}
		if(action.equals("EDIT")){
			Edit_doch(prac, datod, datdo);
		}
		if(action.equals("SKUTECNOST_OD")){
			// On working days, the sum of SKUTECNOST_OD, SKUTECNOST and PRESTAVKA is written only
			// when positive; a zero sum leaves the old value.
			if(DOCHAZKA.getNamedColText("TYPD").equals("Pracovní den")){
				double psuma = getDouble("SKUTECNOST_OD")
						+ getDouble("SKUTECNOST") + getDouble("PRESTAVKA");
				if(psuma > 0){
					setDouble("SKUTECNOST_OD+SKUTECNOST", psuma);
				}
			}
		}
		if(action.equals("PRESCAS")){
			double presc = getDouble("PRESCAS");
			// Claimed overtime must equal SKUTECNOST minus FOND to the column's two places, e.g.
			// 10.3 - 8 requires 2.3.
			double prozatim = getDouble("SKUTECNOST")
					- getDouble("FOND");
			if(cDokEval.round(prozatim, 2) != cDokEval.round(presc, 2)){
				err = " Nárokovaný přesčas není roven Skutečnost-Fond !";
			}
			if(!nullStr(err)){
				applet.okBox(err, "Nárokovaný přesčas není OK");
				return false;
			}
		}
		if(action.equals("SKUTECNOST")){
			if(DOCHAZKA.getNamedColText("TYPD").equals("Pracovní den")){
				// Shortfall is clamped at zero, e.g. FOND 8 and SKUTECNOST 6.5 store 1.5, while
				// SKUTECNOST 9 stores 0.
				double fond_skut = getDouble("FOND")
						- getDouble("SKUTECNOST");
				if(fond_skut > 0){
					setDouble("FOND-SKUTECNOST", fond_skut);
				} else{
					setDouble("FOND-SKUTECNOST", 0);
				}
				double psuma = getDouble("SKUTECNOST_OD")
						+ getDouble("SKUTECNOST") + getDouble("PRESTAVKA");
				if(psuma > 0){
					setDouble("SKUTECNOST_OD+SKUTECNOST", psuma);
				}
			}
		}
		if(action.equals("PRESTAVKA")){
			if(DOCHAZKA.getNamedColText("TYPD").equals("Pracovní den")){
				double psuma = getDouble("SKUTECNOST_OD")
						+ getDouble("SKUTECNOST") + getDouble("PRESTAVKA");
				if(psuma > 0){
					setDouble("SKUTECNOST_OD+SKUTECNOST", psuma);
				}
			}
		}
		if(action.equals("MESIC")){
			// Reloads the range for the chosen month, then computes totals and the closure check
			// only if rows already exist.
			String mesic = cApplet.defStr(getText("MESIC"));
			Nastav_od_do(mesic);
			refreshDochazka(prac);
			sql
			.SqlImme("SELECT COUNT(*) FROM DOCHAZKA WHERE PRAC='"
					+ sqlText(getFormText("PRAC")) + "' AND DATUM BETWEEN "
					+ ctDateTime.sDate2SQL(getFormText("DATUMOD")) + " AND "
					+ ctDateTime.sDate2SQL(getFormText("DATUMDO")), 1);
			if(sql.SqlImmeNextInt() > 0){
				Sumy();
				DOCHAZKA.setEnabled(true);
				Kontrola_Uzaverky(mesic, datod);
			}
		}
		if(action.equals("PRAC")){
			sql
			.SqlImme(
					"SELECT PRIJMENI ## ' ' ## JMENO,STRED,OSCIS FROM NZ401 WHERE KOD='"
					+ sqlText(prac) + "'", 3);
			setText("N_PRAC", sql.SqlImmeNext());
			setText("STRED", sql.SqlImmeNext());
			// An employee without a department aborts here, before OSCIS and the department name
			// are filled.
			if(nullStr(getText("STRED"))){
				err = " Středisko";
			}
			if(!nullStr(err)){
				applet.okBox(err, "Není vyplněno !");
				return false;
			}
			setText("OSCIS", sql.SqlImmeNext());
			sql.SqlImme("SELECT NAZEV FROM NZ153 WHERE KOD='" + sqlText(getText("STRED"))
					+ "'", 1);
			setText("N_STRED", sql.SqlImmeNext());
			String mesic = cApplet.defStr(getText("MESIC"));
			refreshDochazka(prac);
			sql
			.SqlImme("SELECT COUNT(*) FROM DOCHAZKA WHERE PRAC='" + sqlText(getFormText("PRAC"))
					+ "' AND DATUM BETWEEN "
					+ ctDateTime.sDate2SQL(getFormText("DATUMOD")) + " AND "
					+ ctDateTime.sDate2SQL(getFormText("DATUMDO")), 1);
			if(sql.SqlImmeNextInt() > 0){
				Sumy();
				Kontrola_Uzaverky(mesic, datod);
			}
		}
		return true;
	}

	/**
	 * Doubles single quotes for SQL literals, e.g. O'Neil becomes O''Neil; String.valueOf turns
	 * null into the text "null".
	 */
	private static String sqlText(String value){
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Fills the summary fields for the employee and range with one SUM query each. Each absence
	 * code (RD, OST, N, A, OCR, PV, NV) sums FOND-SKUTECNOST, and those sums add up in csuma for
	 * the overtime balance.
	 */
	public void Sumy(){
		double csuma = 0;
		sql
		.SqlImme("SELECT SUM(FOND-SKUTECNOST) FROM DOCHAZKA WHERE PRAC='"
				+ sqlText(getFormText("PRAC"))
				+ "' AND NEODD='RD' AND DATUM BETWEEN "
				+ ctDateTime.sDate2SQL(getFormText("DATUMOD")) + " AND "
				+ ctDateTime.sDate2SQL(getFormText("DATUMDO")), 1);
		double rd = sql.SqlImmeNextDouble();
		csuma = csuma + rd;
		setDouble("RD", rd);
		// Each value is written again after decimals is set to 2, so the second write uses the
		// two-place precision.
		getEdit("RD").decimals = 2;
		setDouble("RD", rd);
		sql
		.SqlImme("SELECT SUM(FOND-SKUTECNOST) FROM DOCHAZKA WHERE PRAC='"
				+ sqlText(getFormText("PRAC"))
				+ "' AND NEODD='OST' AND DATUM BETWEEN "
				+ ctDateTime.sDate2SQL(getFormText("DATUMOD")) + " AND "
				+ ctDateTime.sDate2SQL(getFormText("DATUMDO")), 1);
		double ost = sql.SqlImmeNextDouble();
		csuma = csuma + ost;
		setDouble("OST", ost);
		getEdit("OST").decimals = 2;
		setDouble("OST", ost);
		sql
		.SqlImme("SELECT SUM(FOND-SKUTECNOST) FROM DOCHAZKA WHERE PRAC='"
				+ sqlText(getFormText("PRAC"))
				+ "' AND NEODD='N' AND DATUM BETWEEN "
				+ ctDateTime.sDate2SQL(getFormText("DATUMOD")) + " AND "
				+ ctDateTime.sDate2SQL(getFormText("DATUMDO")), 1);
		double nemoc = sql.SqlImmeNextDouble();
		csuma = csuma + nemoc;
		setDouble("NEMOC", nemoc);
		getEdit("NEMOC").decimals = 2;
		setDouble("NEMOC", nemoc);
		sql
		.SqlImme("SELECT SUM(FOND-SKUTECNOST) FROM DOCHAZKA WHERE PRAC='"
				+ sqlText(getFormText("PRAC"))
				+ "' AND NEODD='A' AND DATUM BETWEEN "
				+ ctDateTime.sDate2SQL(getFormText("DATUMOD")) + " AND "
				+ ctDateTime.sDate2SQL(getFormText("DATUMDO")), 1);
		double na = sql.SqlImmeNextDouble();
		csuma = csuma + na;
		setDouble("NA", na);
		getEdit("NA").decimals = 2;
		setDouble("NA", na);
		sql
		.SqlImme("SELECT SUM(FOND-SKUTECNOST) FROM DOCHAZKA WHERE PRAC='"
				+ sqlText(getFormText("PRAC"))
				+ "' AND NEODD='OCR' AND DATUM BETWEEN "
				+ ctDateTime.sDate2SQL(getFormText("DATUMOD")) + " AND "
				+ ctDateTime.sDate2SQL(getFormText("DATUMDO")), 1);
		double ocr = sql.SqlImmeNextDouble();
		csuma = csuma + ocr;
		setDouble("OCR", ocr);
		getEdit("OCR").decimals = 2;
		setDouble("OCR", ocr);
		sql
		.SqlImme("SELECT SUM(FOND-SKUTECNOST) FROM DOCHAZKA WHERE PRAC='"
				+ sqlText(getFormText("PRAC"))
				+ "' AND NEODD='PV' AND DATUM BETWEEN "
				+ ctDateTime.sDate2SQL(getFormText("DATUMOD")) + " AND "
				+ ctDateTime.sDate2SQL(getFormText("DATUMDO")), 1);
		double pv = sql.SqlImmeNextDouble();
		csuma = csuma + pv;
		setDouble("PV", pv);
		getEdit("PV").decimals = 2;
		setDouble("PV", pv);
		sql
		.SqlImme("SELECT SUM(FOND-SKUTECNOST) FROM DOCHAZKA WHERE PRAC='"
				+ sqlText(getFormText("PRAC"))
				+ "' AND NEODD='NV' AND DATUM BETWEEN "
				+ ctDateTime.sDate2SQL(getFormText("DATUMOD")) + " AND "
				+ ctDateTime.sDate2SQL(getFormText("DATUMDO")), 1);
		double nv = sql.SqlImmeNextDouble();
		csuma = csuma + nv;
		setDouble("NV", nv);
		getEdit("NV").decimals = 2;
		setDouble("NV", nv);
		sql.SqlImme("SELECT SUM(FOND) FROM DOCHAZKA WHERE PRAC='"
				+ sqlText(getFormText("PRAC")) + "' AND DATUM BETWEEN "
				+ ctDateTime.sDate2SQL(getFormText("DATUMOD")) + " AND "
				+ ctDateTime.sDate2SQL(getFormText("DATUMDO")), 1);
		double cfond = sql.SqlImmeNextDouble();
		setDouble("CFOND", cfond);
		getEdit("CFOND").decimals = 2;
		setDouble("CFOND", cfond);
		sql.SqlImme("SELECT SUM(SKUTECNOST) FROM DOCHAZKA WHERE PRAC='"
				+ sqlText(getFormText("PRAC")) + "' AND DATUM BETWEEN "
				+ ctDateTime.sDate2SQL(getFormText("DATUMOD")) + " AND "
				+ ctDateTime.sDate2SQL(getFormText("DATUMDO")), 1);
		double cskut = sql.SqlImmeNextDouble();
		double skut_fond = cskut - cfond;
		setDouble("CSKUT", cskut);
		getEdit("CSKUT").decimals = 2;
		setDouble("CSKUT", cskut);
		sql
		.SqlImme("SELECT SUM(SKUTECNOST) FROM DOCHAZKA WHERE PRAC='"
				+ sqlText(getFormText("PRAC"))
				+ "' AND TYPD='S' AND DATUM BETWEEN "
				+ ctDateTime.sDate2SQL(getFormText("DATUMOD")) + " AND "
				+ ctDateTime.sDate2SQL(getFormText("DATUMDO")), 1);
		double csvatky = sql.SqlImmeNextDouble();
		setDouble("CSVATKY", csvatky);
		getEdit("CSVATKY").decimals = 2;
		setDouble("CSVATKY", csvatky);
		sql.SqlImme("SELECT SUM(SKUTECNOST) FROM DOCHAZKA WHERE PRAC='"
				+ sqlText(getFormText("PRAC")) + "' AND TYPD='V' AND DATUM BETWEEN "
				+ ctDateTime.sDate2SQL(getFormText("DATUMOD")) + " AND "
				+ ctDateTime.sDate2SQL(getFormText("DATUMDO")), 1);
		double csone = sql.SqlImmeNextDouble();
		setDouble("CSONE", csone);
		getEdit("CSONE").decimals = 2;
		setDouble("CSONE", csone);
		sql.SqlImme("SELECT SUM(PRESCAS) FROM DOCHAZKA WHERE PRAC='"
				+ sqlText(getFormText("PRAC")) + "' AND DATUM BETWEEN "
				+ ctDateTime.sDate2SQL(getFormText("DATUMOD")) + " AND "
				+ ctDateTime.sDate2SQL(getFormText("DATUMDO")), 1);
		double presc = sql.SqlImmeNextDouble();
		// Credited overtime is PRESCAS minus the absolute gap between (SKUTECNOST-FOND)+absences
		// and PRESCAS, floored at zero. Example: FOND 160, SKUTECNOST 170, absences 0, PRESCAS 12
		// gives a gap of |10-12|=2 and credited overtime 10.
		double rozd = skut_fond + csuma - presc;
		if(rozd < 0){
			rozd = rozd * (-1);
		}
		double presc_rozd = presc - rozd;
		if(presc_rozd < 0) presc_rozd = 0;
		setDouble("PRESC", presc_rozd);
		getEdit("PRESC").decimals = 2;
		setDouble("PRESC", presc_rozd);
		sql
		.SqlImme("SELECT SUM(FOND-SKUTECNOST) FROM DOCHAZKA WHERE PRAC='"
				+ sqlText(getFormText("PRAC")) + "' AND DATUM BETWEEN "
				+ ctDateTime.sDate2SQL(getFormText("DATUMOD")) + " AND "
				+ ctDateTime.sDate2SQL(getFormText("DATUMDO")), 1);
		double cneodp = sql.SqlImmeNextDouble();
		// A net surplus of worked hours would make the sum negative; it is shown as zero.
		if(cneodp < 0) cneodp = 0;
		setDouble("CNEODP", cneodp);
		getEdit("CNEODP").decimals = 2;
		setDouble("CNEODP", cneodp);
	}

	/**
	 * Expects a two-digit month and always uses the current year. For "03", DATUMOD is 01.03 and
	 * DATUMDO is the day before 01.04, i.e. 31.03.
	 */
	public void Nastav_od_do(String mesic){
		setText("DATUMOD", "01." + mesic + "." + ctDateTime.today().year());
		int mms = Utils.string2int(mesic);
		int amms = Utils.string2int(mesic);
		// December is not incremented, so the else branch below builds 31.12 directly rather than
		// rolling into the next year.
		if(mms < 12){
			mms++;
		}
		String dver = Utils.int2string(mms);
		if(mms < 10){
			dver = '0' + dver;
		}
		if(amms < 12){
			String dats = "01." + dver + "." + ctDateTime.today().year();
			ctDateTime dost = new ctDateTime(dats);
			setText("DATUMDO", dost.addDays(-1).getDateString());
		} else{
			String dats = "31." + dver + "." + ctDateTime.today().year();
			ctDateTime dost = new ctDateTime(dats);
			setText("DATUMDO", dost.getDateString());
		}
	}

	/**
	 * Appends one row per day from datod through datdo, filling plan and actual hours from the
	 * FONDOD and FONDH header fields on working days and zeros otherwise.
	 */
	public void Vytv_doch(String kod, String datod, String datdo){
		if(ignValidate){
			return;
		}
		if(!Kontrola_PM11()){
			return;
		}
		// Suppresses onValidate while fields are set on the new rows; every exit path below resets
		// it.
		ignValidate = true;
		ctDateTime dat = new ctDateTime(datod);
		ctDateTime dst = new ctDateTime(datdo);
		do{
			// If addRow refuses, generation stops and rows already added stay in the browse.
			if(!DOCHAZKA.addRow()){
				ignValidate = false;
				return;
			}
			DOCHAZKA.setNamedColText("PRAC", kod);
			DOCHAZKA.setNamedColText("STRED", getFormText("STRED"));
			DOCHAZKA.setNamedColText("DATUM", dat.getDateString());
			DOCHAZKA.setNamedColText("POZNAMKA", "");
			if(Prac_den(dat)){
				DOCHAZKA.setNamedColText("FOND_OD", getFormText("FONDOD"));
				DOCHAZKA.setNamedColText("FOND", getFormText("FONDH"));
				DOCHAZKA.setNamedColText("SKUTECNOST_OD", getFormText("FONDOD"));
				DOCHAZKA.setNamedColText("SKUTECNOST", getFormText("FONDH"));
				DOCHAZKA.setNamedColText("TYPD", "Pracovní den");
			} else{
				DOCHAZKA.setNamedColText("FOND_OD", Utils.double2string(0));
				DOCHAZKA.setNamedColText("FOND", Utils.double2string(0));
				DOCHAZKA.setNamedColText("SKUTECNOST_OD", Utils.double2string(0));
				DOCHAZKA.setNamedColText("SKUTECNOST", Utils.double2string(0));
				DOCHAZKA.setNamedColText("PRESTAVKA", Utils.double2string(0));
				// Non-working days start as Víkend and are relabelled Svátek when PM11 lists the
				// date.
				DOCHAZKA.setNamedColText("TYPD", "Víkend");
				sql.SqlImme("SELECT DATUM FROM PM11 WHERE DATUM="
						+ ctDateTime.date2SQL(dat), 1);
				if(sql.result()){
					DOCHAZKA.setNamedColText("TYPD", "Svátek");
				}
			}
			dat.addDays(1);
		} while(dat.daysBefore(dst) > -1);
		DOCHAZKA.scrollTo(0, 1);
		this.setEnabledList(false, "VYTVOR");
		this.setEnabledList(false, "EDIT");
		ignValidate = false;
	}

	/**
	 * A DOCHAZKA_UZAVERKA row for the month and the year of datod locks the browse and both
	 * buttons; a returned 0 is taken as an open month.
	 */
	public void Kontrola_Uzaverky(String mesic, String datod){
		ctDateTime datumodctd = new ctDateTime(datod);
		sql.SqlImme("SELECT ROK FROM DOCHAZKA_UZAVERKA WHERE MESIC='" + sqlText(mesic)
				+ "' AND ROK=" + datumodctd.year(), 1);
		if(sql.SqlImmeNextInt() == 0){
			DOCHAZKA.setEnabled(true);
		} else{
			this.setEnabledList(false, "EDIT");
			this.setEnabledList(false, "VYTVOR");
			DOCHAZKA.setEnabled(false);
		}
	}

	/**
	 * With no rows in the range, the user is asked whether to generate them; otherwise the browse
	 * is simply refiltered to the range.
	 */
	public void Edit_doch(String prac, String datod, String datdo){
		sql
		.SqlImme("SELECT COUNT(*) FROM DOCHAZKA WHERE PRAC='" + sqlText(prac)
				+ "' AND DATUM BETWEEN " + ctDateTime.sDate2SQL(datod)
				+ " AND " + ctDateTime.sDate2SQL(datdo), 1);
		if(sql.SqlImmeNextInt() == 0){
			if(applet.yesNoText("Pro tohoto zaměstnance nejsou data. Vytvořit ?")){
				DOCHAZKA.setEnabled(true);
				Vytv_doch(prac, datod, datdo);
				this.setEnabledList(false, "VYTVOR");
			}
		} else{
			DOCHAZKA.setPersistantWhereAndOrder("PRAC='" + sqlText(prac)
					+ "' AND DATUM BETWEEN " + ctDateTime.sDate2SQL(datod)
					+ " AND " + ctDateTime.sDate2SQL(datdo), null);
		}
	}

	/**
	 * Opens the rep_dochazka report in detail mode, passing the current month and employee code.
	 */
	public void Tisk(){
		hp("rep_dochazka.hp" + par("akce", "detail")
			+ par("MESIC",getText("MESIC"))
			+ par("ZAMEST",getText("PRAC")));
	}

	public boolean onMenu(cMenu mn){
		switch(mn.menuId){
			case 15:
				// Deletion is done by saving with the _DEL marker set to A; the marker is cleared
				// whatever the outcome, and the form is cleared only when the save committed.
				if(form.checkModifyAndSave("A_KOD")){
					if(applet.yesNo("stdconfirm|delete")){
						setText("_DEL", "A");
						boolean commited = form.save();
						setText("_DEL", "");
						if(commited) form.clear();
					}
				}
				return true;
			case 27:
				Tisk();
				return true;
			default:
				// Browse menu commands go to the focused browse, falling back to DOCHAZKA when
				// nothing has focus and it is visible.
				if(this.form != null && form.isBrowseMsg(mn)){
					cBrowse b = form.getFocusedBrowse(form.getFocusOwner());
					if(b == null && DOCHAZKA.isShowing()) {
						b = DOCHAZKA;
					}
					if(b != null && form.handleBrowseMenu(mn, b)) {
						return true;
					}
				}
				return super.onMenu(mn);
		}
	}

	public boolean canSave(){
		if(!super.canSave()) return false;
		// Snapshots the header fields before saving, because the reload after the save would
		// otherwise lose them; onLoad puts them back.
		SPRAC = getText("PRAC");
		SSTRED = getText("STRED");
		SDATUMOD = getText("DATUMOD");
		SDATUMDO = getText("DATUMDO");
		SMESIC = getText("MESIC");
		loadStav = true;
		return true;
	}

	public void onSaveOk(FastX fx){
		// Reapplies the range filter and recomputes totals so the summary matches the saved rows.
		DOCHAZKA.setPersistantWhereAndOrder("PRAC='" + sqlText(getFormText("PRAC"))
				+ "' AND DATUM BETWEEN " + ctDateTime.sDate2SQL(getFormText("DATUMOD"))
				+ " AND " + ctDateTime.sDate2SQL(getFormText("DATUMDO")), null);
		Sumy();
	}

	/** iBrowseVisualiser **/
	public void iSetObject(cBrowse table){
		iDATUM = table.colID("DATUM");
	}

	public void iDrawRowHeader(Graphics g, int y, int row){
		DOCHAZKA.iDrawRowHeader(g, y, row);
	}

	/**
	 * Checks run in order and the first match wins. Nonzero PRESCAS, a FOND-SKUTECNOST cell where
	 * fond exceeds actual, and every SKUTECNOST cell get their own backgrounds with black text.
	 * Other cells in non-working-day rows keep the default background but get red text.
	 */
	public Color iGetBkColor(boolean selected, int col, int row){
		Color c = DOCHAZKA.iGetBkColor(selected, col, row);
		double ppr = cApplet.string2double(DOCHAZKA.getTableText(row, cpresc));
		double fond = cApplet.string2double(DOCHAZKA.getTableText(row, cfond));
		double skut = cApplet.string2double(DOCHAZKA.getTableText(row, cskut));
		if(DOCHAZKA.modelId(col) == cpresc && ppr != 0) {
			DOCHAZKA.paintedTextColor = Color.black;
			return cobj;
		} else if(DOCHAZKA.modelId(col) == cneodp && fond > skut) {
			DOCHAZKA.paintedTextColor = Color.black;
			return cobjn;
		} else if(DOCHAZKA.modelId(col) == cskut) {
			DOCHAZKA.paintedTextColor = Color.BLACK;
			return cpod;
		} else if(iDATUM >= 0) {
			ctDateTime d = new ctDateTime(DOCHAZKA.getTableText(row, iDATUM));
			if(!Prac_den(d)){
				DOCHAZKA.paintedTextColor = Color.RED;
			}
		}
		return c;
	}

	/**
	 * PRESCAS is editable when actual hours exceed the plan, or when it already holds a nonzero
	 * value. For example, FOND 8, SKUTECNOST 7 and PRESCAS 0 lock it. Every other column is always
	 * editable.
	 */
	public boolean iOnEditCell(cBrowse table, Component comp){
		double fond = cApplet.string2double(table.getColText(cfond));
		double skut = cApplet.string2double(table.getColText(cskut));
		double ppr = cApplet.string2double(table.getColText(cpresc));
		int ccol = table.modelId();
		int cppr = table.colID("PRESCAS");
		if(skut > fond){
			if(ccol == cppr){
				return true;
			}
		} else if(ccol == cppr){
			if(ppr == 0){
				return false;
			} else{
				return true;
			}
		}
		return true;
	}
}
