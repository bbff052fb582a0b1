package juno;

import static juno.ScreensTest.cell;
import static juno.ScreensTest.fill;
import static juno.ScreensTest.save;
import static juno.ScreensTest.text;
import static juno.TestApp.command;
import static juno.TestApp.edt;
import static juno.TestApp.menu;
import static juno.TestApp.query;
import static juno.TestApp.sql;
import static org.junit.jupiter.api.Assertions.*;

import fastx.ctDateTime;

import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cForm;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Cash, bank and accounting documents (J69–J74, J100): PO, BA, AV, the settlement invoice, pasting open items, UD/ID. */
class CashBankTest {
    JUNO app;
    final int year = LocalDate.now().getYear();
    final String today = ctDateTime.todayStr();

    @BeforeEach
    void start() throws Exception {
        app = TestApp.start();
        // an issued invoice of P1 with pairing number 777: its receivable of 121 is open
        sql("INSERT INTO NZA46(KOD,NAZEV,BAN_SPOJ) VALUES('P1','Odběratel','123/0100')");
        sql("INSERT INTO UC02(ROK,DDOK,PREFIX,CDOK,M_D,UCET,PARTNER,PARC,KC,DEV,MENA) VALUES(?,'VF','01',1,'M','311','P1','777',121,121,'KČ'),"
            + "(?,'VF','01',1,'D','602','P1','777',121,121,'KČ')", year, year);
        sql("INSERT INTO UC31(PARTNER,PARC,UCET) VALUES('P1','777','311'),('P1','778','311')");
        sql("INSERT INTO UC02(ROK,DDOK,PREFIX,CDOK,M_D,UCET,PARTNER,PARC,KC,DEV,MENA) VALUES(?,'VF','01',2,'M','311','P1','778',50,50,'KČ')", year);
    }

    @AfterEach
    void stop() throws Exception {
        edt(() -> {
            app.dispose();
            return null;
        });
    }

    cForm selected() throws Exception { return edt(app::selectedForm); }

    static String cellText(cBrowse b, String col) throws Exception { return edt(() -> b.getNamedColText(col)); }

    static String last() { return TestApp.messages.get(TestApp.messages.size() - 1); }

    /** A new document of the command with the prefix and today's date. */
    cForm document(String cmd, String prefix) throws Exception {
        cForm f = command(app, cmd);
        assertTrue(fill(f, "PREFIX", prefix));
        assertTrue(fill(f, "DAT_UP", today));
        return f;
    }

    /** The user presses F2 in the column's cell of the current row. */
    static void f2(cBrowse b, String col) throws Exception {
        edt(() -> {
            b.getTable().changeSelection(b.rowCurrent(), b.getTable().convertColumnIndexToView(b.colID(col)), false, false);
            b.getTable().getActionMap().get("pick").actionPerformed(new java.awt.event.ActionEvent(b.getTable(), 0, "pick"));
            return null;
        });
    }

    @Test
    void cashReceiptWithAVatCodeComputesItsAmounts() throws Exception {
        cForm f = command(app, "dok:PO");
        assertFalse(fill(f, "PREFIX", "XX"));
        assertEquals("Neplatný prefix.", last());
        assertTrue(fill(f, "PREFIX", "P1"));
        assertEquals("KČ", text(f, "MENA"));
        assertEquals("1", text(f, "KURZ"));
        assertTrue(fill(f, "DAT_UP", today));
        assertEquals("P", text(f, "V_P"));
        assertTrue(fill(f, "N_V_P", "Výdej"));
        assertEquals("V", text(f, "V_P"));
        assertEquals("Debet", text(f, "CR_DB"));
        assertTrue(fill(f, "N_V_P", "Příjem"));
        menu(f, 1);
        cBrowse rows = (cBrowse) f.getControl("PO02");
        cell(rows, "DPOP", "N21");
        assertEquals(List.of("Neplatný kód pokladní operace."), TestApp.messages.subList(TestApp.messages.size() - 1, TestApp.messages.size()));
        cell(rows, "DPOP", "T21");
        assertEquals("21", cellText(rows, "DPHP"));
        assertEquals("OZ21", cellText(rows, "DPHKODZ"));
        assertEquals("OD21", cellText(rows, "DPHKODD"));
        cell(rows, "KC", "1210");
        assertEquals("1210.00", cellText(rows, "DEV"));
        assertEquals("210.06", cellText(rows, "KCDPH"));
        cell(rows, "KCDPH", "250");
        assertTrue(last().startsWith("DPH se liší od vypočtené hodnoty"), last());
        assertTrue(save(f));
        assertEquals(List.of(year + ",PO,P1,1,P,KČ"), query("SELECT ROK,DDOK,PREFIX,CDOK,V_P,MENA FROM PO01"));
        assertEquals(List.of("T21,21,1210,1210,250"), query("SELECT DPOP,DPHP,KC,DEV,KCDPH FROM PO02 WHERE CDOK=1"));

        cForm pv = command(app, "dok:PV");
        assertEquals("V", text(pv, "V_P"));
        assertFalse(edt(() -> pv.getControl("N_V_P").self().isEnabled()));
    }

    @Test
    void bankStatementLinesTakeTheirAccountsAndShowTheTotals() throws Exception {
        cForm f = command(app, "dok:BA");
        assertFalse(fill(f, "PREFIX", "XX"));
        assertEquals("Neplatný prefix.", last());
        f = document("dok:BA", "B1");
        cBrowse rows = (cBrowse) f.getControl("BA02");
        menu(f, 1);
        assertEquals("KČ", cellText(rows, "MENA"));
        assertEquals("1.000000", cellText(rows, "KURZ"));
        cell(rows, "CR_DB", "C");
        cell(rows, "DBOP", "UF");
        assertEquals("Neplatný kód bankovní operace.", last());
        cell(rows, "DBOP", "PF");
        assertEquals("311", cellText(rows, "UCET"));
        cell(rows, "DEV", "300");
        assertEquals("300.00", cellText(rows, "KC"));
        menu(f, 1);
        cell(rows, "CR_DB", "D");
        cell(rows, "DBOP", "UF");
        assertEquals("321", cellText(rows, "UCET"));
        cell(rows, "KC", "120");
        assertEquals("120.00", cellText(rows, "DEV"));
        cell(rows, "PARTNER", "P1");
        assertEquals("123/0100", cellText(rows, "BAN_SPOJ"));
        assertTrue(save(f));
        menu(f, 33);
        assertEquals("300.00", text(f, "V_C"));
        assertEquals("120.00", text(f, "V_D"));
        assertEquals(List.of("C,PF,311,300", "D,UF,321,120"), query("SELECT CR_DB,DBOP,UCET,KC FROM BA02 ORDER BY ORD"));
    }
}
