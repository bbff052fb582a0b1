/*
 * Logs in once for the class and shares that JUNO instance across all its tests; @AfterAll
 * destroys the Messenger and disposes the app on the event thread. exec writes fixture rows
 * straight through the JDBC connection of cApplet.fastX(), while rows reads back through
 * cApplet.sql() as juno code does. That lets macro SQL (##, #if, #nullvalue, #=, @@{...}) be
 * checked against plain inserts. Other tests call static juno methods and check their static
 * result fields, TestApp.messages and TestApp.choices.
 */
package juno;

import static org.junit.jupiter.api.Assertions.*;

import fastx.FastXSql;

import freelance.cApplet;
import freelance.cEdit;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The server stand-in as the juno code reads it: SQL with macros, parameters, rights, stored procedures, messages. */
class ServerTest {
    static JUNO app;
    /**
     * Both lists are TestApp's own, so clearing them here clears what the app records.
     */
    static final List<String> messages = TestApp.messages;
    static final List<String[]> choices = TestApp.choices;

    @BeforeAll
    static void login() throws Exception {
        app = TestApp.start();
        TestApp.answer = false;
        assertTrue(app.connected());
    }

    @AfterAll
    static void close() throws Exception {
        Messenger.destroy();
        SwingUtilities.invokeAndWait(() -> app.dispose());
    }

    static void exec(String... sql) throws Exception {
        // The statements run in order on one Statement, and the first that fails stops the rest;
        // try-with-resources closes the Statement either way.
        try (Statement st = cApplet.fastX().connection().createStatement()) {
            for (String s : sql) st.execute(s);
        }
    }

    /** The rows of a juno statement, read as the juno code reads them. */
    static List<String> rows(String sql, int cols) {
        FastXSql q = cApplet.sql();
        q.SqlImmeRows(sql, cols, -1);
        List<String> r = new ArrayList<>();
        // Each pass reads the current row's cols values in order with SqlImmeNext, joins them with
        // "|" and advances with fetchNext; an empty value leaves an empty field, as in "Bez
        // kódu||N|3".
        while (q.result()) {
            String[] x = new String[cols];
            for (int i = 0; i < cols; i++) x[i] = q.SqlImmeNext();
            r.add(String.join("|", x));
            q.fetchNext();
        }
        // ok() is checked after the loop, so a statement that fails and yields no rows still fails
        // the test, with the SQL as the message.
        assertTrue(q.ok(), sql);
        return r;
    }

    @Test
    void stockIssuePriceComesFromTheItemsPriceType() throws Exception {
        exec("INSERT INTO NZ158(KOD,NAZEV,TYP_CENY,MJ_VYSKL) VALUES('P1','Šroub','MO','KS')",
             "INSERT INTO NZ158_CENY(KOD,TYP_CENY,CENA_BD,CENA_SD) VALUES('P1','MO',100.50,121.60),('P1','VO',80,96.8)",
             "INSERT INTO NZ_158_TYPC(KOD,DLE_SK,RABAT) VALUES('MO','N',0)");
        // The price comes from the NZ158_CENY row of the item's own TYP_CENY MO (100.50), not from
        // VO, and unit KS equals MJ_VYSKL, so the unit ratio is 1.
        assertTrue(cSVEval.SV_kalkCena("01", "P1", "", false, "KS", false));
        assertEquals("MO", cSVEval.SV_kalkCenaTYP_CENY);
        assertEquals(100.5, cSVEval.SV_kalkCena_CMZJ, 1e-9);
        assertEquals(1.0, cSVEval.SV_kalkCena_ZJ_VJ, 1e-9);
    }

    @Test
    void stockPricedTypeAddsMarginAndHighVatToStockCost() throws Exception {
        exec("INSERT INTO NZ158(KOD,NAZEV,DPHSK,MJ_VYSKL) VALUES('P2','Matice',2,'KS')",
             "INSERT INTO NZ_158_TYPC(KOD,DLE_SK,RABAT) VALUES('SK','A',10)",
             "INSERT INTO SK00(SKLAD,CENIK,AKT_POCET,AKT_CENA) VALUES('01','P2',4,400)");
        assertTrue(cSVEval.SV_kalkCena("01", "P2", "SK", true, null, true));
        // 400/4 = 100, +10 % margin, +21 % VAT (ECOTRON|dph_hi)
        assertEquals(133.1, cSVEval.SV_kalkCena_CMZJ, 1e-9);
    }

    @Test
    void unitTheItemDoesNotHaveIsRefused() throws Exception {
        exec("INSERT INTO NZ158(KOD,NAZEV,TYP_CENY,MJ_VYSKL) VALUES('P3','Podložka','MO','KS')");
        messages.clear();
        // BAL is not the item's unit KS, so the call returns false and adds exactly one message.
        assertFalse(cSVEval.SV_kalkCena("01", "P3", "", false, "BAL", false));
        assertEquals(1, messages.size());
    }

    @Test
    void exchangeRateOfTheDayAskedNeedsNoQuestion() throws Exception {
        exec("INSERT INTO NZ131(KOD,DATUM,KURZ,MN) VALUES('EUR',DATE '2024-02-29',25.1,1),('EUR',DATE '2024-03-01',25.2,1),"
             + "('EUR',DATE '2024-03-04',25.3,1),('JPY',DATE '2024-03-01',16.5,100)");
        messages.clear();
        // 1.3.2024 matches the 2024-03-01 row exactly, giving 25.2 rather than the neighbouring
        // 25.1 or 25.3; JPY is 16.5 per 100, so 0.165; an empty message list shows no question was
        // asked.
        assertEquals(25.2, cDokEval.getAktKurz("EUR", "1.3.2024"), 1e-9);
        assertEquals(0.165, cDokEval.getAktKurz("JPY", "01.03.2024"), 1e-9);
        assertEquals(List.of(), messages);
        // KČ gives 1 even though no NZ131 row exists for it.
        assertEquals(1.0, cDokEval.getAktKurz("KČ", "1.3.2024"), 1e-9);
    }

    @Test
    void onlyWarehousesNotClosedAfterTodayAreOffered() throws Exception {
        exec("INSERT INTO NZ151(KOD,NAZEV,DAT_UZAV) VALUES('W1','Hlavní',NULL),('W2','Zavřený',CURRENT_DATE+1),('W3','Starý',CURRENT_DATE-1)");
        choices.clear();
        // The condition limits the offer to the W rows inserted here; W2, with DAT_UZAV tomorrow,
        // is left out, while W1 (null) and W3 (yesterday) are kept.
        tSK00.choosePrimarySklad("KOD LIKE 'W%'");
        assertEquals(1, choices.size());
        List<String> offered = Arrays.asList(choices.get(0));
        assertTrue(offered.containsAll(List.of("W1 - Hlavní", "W3 - Starý")), offered.toString());
        assertFalse(offered.contains("W2 - Zavřený"), offered.toString());
    }

    @Test
    void inventoryYearsComeNewestFirst() throws Exception {
        exec("INSERT INTO INVENT00(A_KOD,DATUM) VALUES(1,DATE '2023-05-01'),(2,DATE '2024-02-01'),(3,DATE '2024-06-30')");
        freelance.cBrowseForm f = (freelance.cBrowseForm) TestApp.command(app, "wtx:INVENT00");
        freelance.cChoice rok = ((tINVENTURA) f.browse.uniEval).ROK;
        // "Vše" comes first, then the distinct years descending; the two 2024 dates give a single
        // 2024.
        assertEquals(List.of("Vše", "2024", "2023"), TestApp.edt(() -> List.of(rok.getItemAt(0), rok.getItemAt(1), rok.getItemAt(2))));
        TestApp.edt(() -> { rok.setSelectedItem("2023"); return null; });
        // Choosing 2023 leaves only the stocktake with A_KOD 1.
        assertEquals(1, f.browse.totalRows());
        TestApp.edt(() -> { f.doDefaultCloseAction(); return null; });
    }

    @Test
    void concatenatedNameKeepsAMissingFirstName() throws Exception {
        // JMENO is null, yet ## still yields "Nováková " with its space, and #upper matches 'eva'
        // against 'EVA'.
        exec("INSERT INTO NZ401(KOD,PRIJMENI,JMENO,STRED,OSCIS,SYSTNAME) VALUES('E1','Nováková',NULL,'S1','7','eva')");
        // fDochazka:131
        assertEquals(List.of("E1|Nováková |S1|7"),
                     rows("SELECT KOD,PRIJMENI ## ' ' ## JMENO,STRED,OSCIS FROM NZ401 WHERE #upper[SYSTNAME]='EVA'", 4));
    }

    @Test
    void debitAndCreditAreSummedApart() throws Exception {
        // Debit rows M give 100 + 50 = 150 and the credit row D gives 120.
        exec("INSERT INTO UC02(ROK,DDOK,PREFIX,CDOK,M_D,KC) VALUES(2024,'UD','01',5,'M',100),(2024,'UD','01',5,'M',50),(2024,'UD','01',5,'D',120)");
        // cUCEval:130
        assertEquals(List.of("150|120"), rows("SELECT SUM(#if[M_D,'M',KC,0]),SUM(#if[M_D,'D',KC,0]) FROM UC02 WHERE ROK=2024 AND DDOK='UD' AND PREFIX='01' AND CDOK=5", 2));
    }

    @Test
    void itemWithoutBarcodeIsStillFoundForLabels() throws Exception {
        // L1 has no NZ158_CK row, yet #= still returns it with an empty CKOD, and #nullvalue turns
        // its null NETISK_CK into 'N'.
        exec("INSERT INTO NZ158(KOD,NAZEV,MIN_BAL) VALUES('L1','Bez kódu',3)", "INSERT INTO NZ158_CK(CENIK,CKOD) VALUES('L9','859')");
        // fSTITKY:233
        assertEquals(List.of("Bez kódu||N|3"),
                     rows("SELECT A.NAZEV,B.CKOD,#nullvalue[A.NETISK_CK,'N'],A.MIN_BAL FROM NZ158 A, NZ158_CK B WHERE #=[A.KOD,B.CENIK] AND A.KOD='L1'", 4));
    }

    @Test
    void searchConditionTakesValuesAndRanges() throws Exception {
        // ROK excludes the 2023 row, the prefix list 01;02 excludes (03,3), and 1..2;7 keeps CDOK
        // 1, 2 and 7, giving three rows ordered by CDOK.
        exec("INSERT INTO SK11(ROK,DDOK,PREFIX,CDOK) VALUES(2024,'SV','01',1),(2024,'SV','02',2),(2024,'SV','03',3),(2024,'SV','01',7),(2023,'SV','01',2)");
        // the condition cDokBrowseEval:228-232 builds from "2024", "SV", "01;02", "1..2;7"
        assertEquals(List.of("01|1", "02|2", "01|7"),
                     rows("SELECT PREFIX,CDOK FROM SK11 A WHERE 1=1 AND @@{[N~A.ROK~2024]} AND @@{[C~A.DDOK~SV]} AND @@{[C~A.PREFIX~01;02]}"
                          + " AND @@{[N~A.CDOK~1..2;7]} ORDER BY CDOK", 2));
    }

    @Test
    void rightsAreThoseOfTheLoggedInUser() {
        assertTrue(cJunoEval.acmGranted("SK|UZ|"));
        assertFalse(cJunoEval.acmGranted("DOCH|FONDY_PRACOVNIK|"));
    }

    @Test
    void messageToActiveUsersReachesThemOnce() throws Exception {
        Messenger.NewMessage m = new Messenger.NewMessage();
        m.TO = new cEdit();
        m.SUBJ = new cEdit();
        // The @ACTIVE recipient includes the logged-in juno, so the message comes back to this
        // same session.
        m.TO.setText("@ACTIVE - Aktivní uživatelé");
        m.SUBJ.setText("Porada v 10");
        assertTrue(m.onCustomSave());
        Messenger messenger = Messenger.initialize();
        // The empty task waits until the events queued by initialize have run before readMsg is
        // called.
        SwingUtilities.invokeAndWait(() -> {});
        SwingUtilities.invokeAndWait(() -> messenger.readMsg());
        assertEquals("Messenger - nová zpráva: Porada v 10", cApplet.statusDock.getText2());
        // The status text is reset so that a second delivery of the same message would show up in
        // it.
        cApplet.statusDock.setText2("-");
        SwingUtilities.invokeAndWait(() -> messenger.readMsg());
        assertEquals("-", cApplet.statusDock.getText2());
    }
}
