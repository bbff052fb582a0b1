/*
 * Checks the rules of the issued (VF) and received (DF) invoice forms by filling header fields and
 * row cells, then reading back texts, messages and saved rows. Each test starts with partner P1.
 * header opens a new document with prefix, date, partner and VAT regime, and receivedInvoice
 * builds on it with three lines at 21, 12 and 0 percent. choose picks a rate from a cell's combo
 * list, row joins cells of the current row, and recap joins the eight recapitulation fields in a
 * fixed order, so the expected strings follow that order. The formula helpers of cDokEval and
 * cVFEval are also called directly.
 */
package juno;

import static org.junit.jupiter.api.Assertions.*;

import freelance.cBrowse;
import freelance.cForm;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The issued (VF) and received (DF) invoice rules: lines, VAT, header defaults, payments, recapitulation. */
class InvoicesTest extends TestApp {
    @BeforeEach
    void partner() throws Exception {
        sql("INSERT INTO NZA46(KOD,NAZEV) VALUES('P1','Partner')");
    }

    /** The user picks a value from the choice list of a cell of the current row. */
    static void choose(cBrowse b, String col, String value) throws Exception {
        // Starts editing the cell in the current row, converting the model column to its view
        // index. It then sets the combo item and stops editing, unless the selection already ended
        // it. If the cell will not edit, the assertion fails with the column name.
        edt(() -> {
            JTable t = b.getTable();
            assertTrue(t.editCellAt(b.rowCurrent(), t.convertColumnIndexToView(b.colID(col))), col);
            ((JComboBox<?>) t.getEditorComponent()).setSelectedItem(value);
            return !t.isEditing() || t.getCellEditor().stopCellEditing();
        });
    }

    /**
     * Joins the named cells of the current row with commas, in the order given, on the event
     * thread.
     */
    static String row(cBrowse b, String... cols) throws Exception {
        return edt(() -> {
            StringBuilder s = new StringBuilder();
            for (String c : cols) s.append(s.length() > 0 ? "," : "").append(b.getNamedColText(c));
            return s.toString();
        });
    }

    /** A new document of the kind with prefix 01, today's date, partner P1 and the VAT regime. */
    cForm header(String ddok, String rezim) throws Exception {
        cForm f = command(app, "dok:" + ddok);
        fill(f, "PREFIX", "01");
        assertTrue(fill(f, "DAT_UP", today));
        assertTrue(fill(f, "PARTNER", "P1"));
        // The regime goes through assertTrue, so a regime the form refuses fails the test here.
        assertTrue(fill(f, "D_REZIM", rezim));
        return f;
    }

    @Test
    void issuedInvoiceLinesGetAmountsTypesAccountsAndVatCodes() throws Exception {
        // Item A1 belongs to category SL, whose revenue account is 602900. It has unit hod, VAT
        // class 1 and a type-0 price of 450.
        sql("INSERT INTO NZ_158_KAT(KOD,UCET_VYN) VALUES('SL','602900')");
        sql("INSERT INTO NZ158(KOD,NAZEV,MJ_VYSKL,DPHSK,KATEGORIE) VALUES('A1','Montáž','hod',1,'SL')");
        sql("INSERT INTO NZ158_CENY(KOD,TYP_CENY,CENA_BD) VALUES('A1','0',450)");
        cForm f = header("VF", "U10");
        assertTrue(fill(f, "DR_FAKT", "VS"));
        cBrowse rows = (cBrowse) f.getControl("FA02");
        menu(f, 1);
        // A new VF row starts with the zero code O0, no second code and account 602000.
        assertEquals("O0,,602000", row(rows, "DPHKODZ", "DPHKODD", "UCET"));
        cell(rows, "TEXT", "Služba");
        // 3 units at 10 with a 20 % discount make 3 × 10 × 0.8 = 24.00. Rate 21 sets O2Z/O2D and
        // account 602200. The type reads back as 0 although 1 was typed.
        cell(rows, "TYP_RAD", "1");
        cell(rows, "POCET_MJ", "3");
        cell(rows, "CENA_MJ", "10");
        cell(rows, "SLEVA_P", "20");
        choose(rows, "DPHP", "21");
        assertEquals("0,24.00,O2Z,O2D,602200", row(rows, "TYP_RAD", "CENA_C", "DPHKODZ", "DPHKODD", "UCET"));

        menu(f, 1);
        // Typing only the total gives 1 unit at that price; rate 12 gives O1Z/O1D, and the typed
        // account stays.
        cell(rows, "CENA_C", "100");
        cell(rows, "UCET", "604000");
        choose(rows, "DPHP", "12");
        assertEquals("1.000,100.00,O1Z,O1D,604000", row(rows, "POCET_MJ", "CENA_MJ", "DPHKODZ", "DPHKODD", "UCET"));
        // With a 100 % discount the unit price comes out as 0.00.
        cell(rows, "SLEVA_P", "100");
        cell(rows, "CENA_C", "100");
        assertEquals("0.00", row(rows, "CENA_MJ"));

        menu(f, 1);
        // Choosing A1 fills type 6, the item's name and unit, rate 12 with code O1Z, the
        // category's account, and 450 as both total and unit price.
        cell(rows, "CENIK", "A1");
        assertEquals("6,Montáž,hod,12,O1Z,602900,450.00,450.00", row(rows, "TYP_RAD", "TEXT", "MJ", "DPHP", "DPHKODZ", "UCET", "CENA_C", "CENA_MJ"));
        assertTrue(save(f));
        assertEquals(List.of("24,21,O2Z", "100,12,O1Z", "450,12,O1Z"), query("SELECT CENA_C,DPHP,DPHKODZ FROM FA02 ORDER BY ORD"));
    }

    @Test
    void vatRegimeSetsTheRatesAndResetsIncompatibleLines() throws Exception {
        // U15 has rates 10 and 21 with N codes. The first row, at 12, fits neither rate; the
        // second, at 21, fits the second rate.
        sql("INSERT INTO NZII10(KOD,I_O,DPH1_PROC,DPH2_PROC,KODDPH0,KODZDPH1,KODDDPH1,KODZDPH2,KODDDPH2) VALUES('U15','O',10,21,'N0','N1Z','N1D','N2Z','N2D')");
        cForm f = header("VF", "U10");
        cBrowse rows = (cBrowse) f.getControl("FA02");
        menu(f, 1);
        choose(rows, "DPHP", "12");
        menu(f, 1);
        choose(rows, "DPHP", "21");
        assertTrue(fill(f, "D_REZIM", "U15"));
        assertTrue(TestApp.messages.contains("Řádky s nekompatibilní sazbou DPH byly změněny na nulovou sazbu a označeny."));
        // The incompatible first row drops to rate 0 but keeps its old codes and stays selected as
        // the mark. The second row takes N2Z/N2D.
        assertEquals("0,O1Z,O1D", edt(() -> rows.getNamedColText(0, "DPHP") + "," + rows.getNamedColText(0, "DPHKODZ") + "," + rows.getNamedColText(0, "DPHKODD")));
        assertEquals("21,N2Z,N2D", edt(() -> rows.getNamedColText(1, "DPHP") + "," + rows.getNamedColText(1, "DPHKODZ") + "," + rows.getNamedColText(1, "DPHKODD")));
        assertArrayEquals(new int[] { 0 }, edt(rows::getSelectedRows));
        choose(rows, "DPHP", "10");
        assertEquals("N1Z,N1D", row(rows, "DPHKODZ", "DPHKODD"));

        // a regime of received invoices, or none known, gives no VAT codes
        TestApp.messages.clear();
        // P10 is a received-invoice regime: adding a row then reports that no regime was found. XX
        // has been refused, naming NZII10, by the time the partner is filled.
        fill(f, "D_REZIM", "P10");
        menu(f, 1);
        assertTrue(TestApp.messages.contains("Režim DPH nebyl nalezen."));
        fill(f, "D_REZIM", "XX");
        assertTrue(fill(f, "PARTNER", "P1"));
        assertTrue(TestApp.messages.contains("Hodnota XX není v číselníku NZII10."), TestApp.messages.toString());
    }

    @Test
    void newIssuedInvoiceTakesTheDefaultsOfTheCompanyPartnerAndPaymentTerms() throws Exception {
        // P2 pays by transfer in 30 days, and its address 5 has contact 7, Jan Novák. PN is barred
        // from sales; PV is only warned, and the warning shows its note.
        sql("INSERT INTO NZA46(KOD,NAZEV,SPLAT,UHRADA) VALUES('P2','Stálý',30,'Převodem')");
        sql("INSERT INTO NZA46(KOD,NAZEV,PRODEJ) VALUES('PN','Neplatič','N')");
        sql("INSERT INTO NZA46(KOD,NAZEV,PRODEJ,POZN) VALUES('PV','Opatrně','V','jen za hotové')");
        sql("INSERT INTO NZA47(A_KOD,PARTNER,KONTAKT) VALUES(5,'P2',7)");
        sql("INSERT INTO NZA48(A_KOD,JMENO) VALUES(7,'Jan Novák')");
        cForm f = command(app, "dok:VF");
        assertEquals("0,2N,1234567890/0100", text(f, "TYP_CENY") + "," + text(f, "ZAOK") + "," + text(f, "BAN_SPOJ"));
        fill(f, "PREFIX", "01");
        assertTrue(fill(f, "DAT_VYS", "1.3.2024"));
        // Transfer with no partner gives 14 days: 1.3.2024 becomes 15.3.2024. P2's 30 days then
        // give 31.3.2024, and address 5 fills the contact person.
        assertTrue(fill(f, "ZPUS_UHR", "Převodem"));
        assertEquals("15.3.2024", text(f, "DAT_SPLA"));
        fill(f, "ADRESA", "5");
        assertTrue(fill(f, "PARTNER", "P2"));
        assertEquals("31.3.2024,Jan Novák", text(f, "DAT_SPLA") + "," + text(f, "OSOBA"));
        // Cash makes the due date equal to the issue date. An earlier due date is accepted with a
        // warning.
        assertTrue(fill(f, "ZPUS_UHR", "Hotově"));
        assertEquals("1.3.2024", text(f, "DAT_SPLA"));
        assertTrue(fill(f, "DAT_SPLA", "28.2.2024"));
        assertTrue(TestApp.messages.contains("Datum splatnosti předchází datu vystavení."));
        // The date of supply is copied into DAT_UP.
        assertTrue(fill(f, "DAT_PLN", "2.3.2024"));
        assertEquals("2.3.2024", text(f, "DAT_UP"));

        assertFalse(fill(f, "PARTNER", "PN"));
        assertTrue(TestApp.messages.contains("Partnerovi je prodej zakázán."));
        assertTrue(fill(f, "PARTNER", "PV"));
        assertTrue(TestApp.messages.contains("Prodej s upozorněním: jen za hotové"));
        // An unknown code confirmed with Enter is refused, and the field keeps PV.
        enter(f, "PARTNER", "XX");
        assertEquals("Hodnota XX není v číselníku NZA46.,PV", last() + "," + text(f, "PARTNER"));
        // typed and saved without leaving the edit: looked up first, refused and not saved
        edt(() -> f.getComponent("PARTNER").requestFocusInWindow());
        edt(() -> { ((javax.swing.JTextField) f.getComponent("PARTNER")).setText("XX"); return null; });
        MessagesDevicesTest.click(f.toolbar, "Uložit");
        assertEquals("Hodnota XX není v číselníku NZA46.,PV,[]", last() + "," + text(f, "PARTNER") + "," + query("SELECT PARTNER FROM FA01"));
        // With a valid partner the same save goes through.
        enter(f, "PARTNER", "P1");
        assertTrue(save(f), messages.toString());
        assertEquals(List.of("P1"), query("SELECT PARTNER FROM FA01"));
    }

    @Test
    void dueDateAndRoundingFollowTheTermsAndParameters() throws Exception {
        sql("INSERT INTO NZA46(KOD,NAZEV,SPLAT,UHRADA) VALUES('P2','Stálý',30,'Převodem')");
        // P1 has no terms, so a transfer gets 14 days. P2's 30 days give 31.3. Card, offset and a
        // lowercase hotově all give 0 days.
        assertEquals("15.3.2024", cVFEval.getDAT_SPLA("1.3.2024", "P1", "Převodem"));
        assertEquals("31.3.2024", cVFEval.getDAT_SPLA("1.3.2024", "P2", "Převodem"));
        assertEquals("1.3.2024", cVFEval.getDAT_SPLA("1.3.2024", "P2", "Platební kartou"));
        assertEquals(0, cVFEval.getSPLAT("P2", "hotově"));
        assertEquals("1.3.2024", cVFEval.getDAT_SPLA("1.3.2024", "P1", "Zápočtem"));
        // With the rounding parameter set to 1, the form reports 5K once a date is filled.
        sql("UPDATE FX_PARAM SET VAL='1' WHERE NAME='ECOTRON|fa_zaokrouhleni'");
        cForm f = command(app, "dok:VF");
        assertTrue(fill(f, "DAT_UP", today));
        assertEquals("5K", edt(() -> ((cVFEval) f.uniEval).PARAM_ZAOK()));
        // dph_zaklad gives the tax on a base: 13.9 at 12 % is 1.668, rounded to 1.67.
        // zaklad_celkem gives the base inside a total: 1000 / 1.21 = 826.446 is shown as 826.4.
        // Zaklad_DPH gives the base of a tax: 2.5 / 0.21 = 11.9.
        assertEquals(21.0, cDokEval.dph_zaklad(100, 21));
        assertEquals(1.67, cDokEval.dph_zaklad(13.9, 12));
        assertEquals(826.4, cDokEval.zaklad_celkem(1000, 21));
        assertEquals(892.9, cDokEval.zaklad_celkem(1000, 12));
        assertEquals(11.9, cDokEval.Zaklad_DPH(2.5, 21));
    }

    /** A new received invoice (its rate 1 by default) with lines of 1000 at 21 %, 500 at 12 % and 200 at 0 %. */
    cForm receivedInvoice(String rezim) throws Exception {
        cForm f = header("DF", rezim);
        cBrowse rows = (cBrowse) f.getControl("FA12");
        String[][] lines = { { "1000", "21" }, { "500", "12" }, { "200", "0" } };
        for (String[] l : lines) {
            // Each pass adds a row, types its total and picks its rate.
            menu(f, 1);
            cell(rows, "CENA_C", l[0]);
            choose(rows, "DPHP", l[1]);
        }
        return f;
    }

    static String recap(cForm f) throws Exception {
        StringBuilder s = new StringBuilder();
        // The zero-rate total comes first, then base, tax and total of group 1 (12 % under P10),
        // then those of group 2 (21 %), then the document total DEV.
        for (String n : new String[] { "CELK0", "ZDPH1", "DDPH1", "CELK1", "ZDPH2", "DDPH2", "CELK2", "DEV" })
            s.append(s.length() > 0 ? "," : "").append(text(f, n));
        return s.toString();
    }

    @Test
    void receivedInvoiceLinesGetTypesAccountsAndVatCodes() throws Exception {
        // A new DF row starts with code P0 and account 518000.
        cForm f = header("DF", "P10");
        assertTrue(fill(f, "DR_FAKT", "PS"));
        cBrowse rows = (cBrowse) f.getControl("FA12");
        menu(f, 1);
        assertEquals("P0,518000", row(rows, "DPHKODZ", "UCET"));
        // A1 is not inserted in this test, and type 7 stays. 2 × 200 less 10 % gives 360.00, and
        // rate 21 gives P2Z/P2D with account 518200.
        cell(rows, "TYP_RAD", "7");
        cell(rows, "CENIK", "A1");
        cell(rows, "POCET_MJ", "2");
        cell(rows, "CENA_MJ", "200");
        cell(rows, "SLEVA_P", "10");
        choose(rows, "DPHP", "21");
        assertEquals("7,360.00,P2Z,P2D,518200", row(rows, "TYP_RAD", "CENA_C", "DPHKODZ", "DPHKODD", "UCET"));
        menu(f, 1);
        // Type 1 with only a total reads back as 0, with 1 unit at 50.00; an item code then sets
        // type 6.
        cell(rows, "TYP_RAD", "1");
        cell(rows, "CENA_C", "50");
        assertEquals("0,1.000,50.00", row(rows, "TYP_RAD", "POCET_MJ", "CENA_MJ"));
        cell(rows, "CENIK", "B2");
        assertEquals("6", row(rows, "TYP_RAD"));
    }

    @Test
    void vatRegimeOfReceivedInvoiceLabelsAndClosesItsRateGroups() throws Exception {
        // P0 has rate 0 in group 1 and 15 in group 2, with codes only for the zero rate and group
        // 2.
        sql("INSERT INTO NZII10(KOD,I_O,DPH1_PROC,DPH2_PROC,KODDPH0,KODZDPH2,KODDDPH2) VALUES('P0','I',0,15,'Z0','Z2Z','Z2D')");
        cForm f = receivedInvoice("P10");
        // P0 relabels the groups as 0 % and 15 %. It also zeroes and disables group 1, and resets
        // the 21 and 12 rows to rate 0.
        assertEquals("Základ 12%,DPH 21%", text(f, "S_ZDPH1") + "," + text(f, "S_DDPH2"));
        click(f, "PB_REKAP");
        assertTrue(fill(f, "D_REZIM", "P0"));
        assertEquals("Základ 0%,Celkem 15%", text(f, "S_ZDPH1") + "," + text(f, "S_CELK2"));
        assertEquals("0,0,0,false", text(f, "ZDPH1") + "," + text(f, "DDPH1") + "," + text(f, "CELK1") + "," + edt(() -> f.getControl("ZDPH1").self().isEnabled()));
        assertTrue(TestApp.messages.contains("Řádky s nekompatibilní sazbou DPH byly změněny na nulovou sazbu a označeny."));
        cBrowse rows = (cBrowse) f.getControl("FA12");
        assertEquals("0,0,0", edt(() -> rows.getNamedColText(0, "DPHP") + "," + rows.getNamedColText(1, "DPHP") + "," + rows.getNamedColText(2, "DPHP")));
    }

    @Test
    void recapitulationSumsTheLinesAndAWrongOneIsRefusedOnSave() throws Exception {
        cForm f = receivedInvoice("P10");
        cBrowse rows = (cBrowse) f.getControl("FA12");
        // A fourth row of 99 is added and menu 2 applied; the totals below leave it out.
        menu(f, 1);
        cell(rows, "CENA_C", "99");
        menu(f, 2);
        click(f, "PB_REKAP");
        // 500 at 12 % gives 60 and 560, and 1000 at 21 % gives 210 and 1210, so DEV = 200 + 560 +
        // 1210 = 1970.
        assertEquals("200,500,60,560,1000,210,1210,1970", recap(f));
        // A typed group-2 total of 1000 splits into 826.4 and 173.6, and DEV becomes 1760. Saving
        // compares it with the rows' base of 1000 and refuses by 1000 − 826.4 = 173.6, writing no
        // header.
        assertTrue(fill(f, "CELK2", "1000"));
        assertEquals("200,500,60,560,826.4,173.6,1000,1760", recap(f));
        assertFalse(save(f));
        assertTrue(TestApp.messages.contains("Nesouhlasí částka v běžné sazbě DPH o 173.6."), TestApp.messages.toString());
        assertEquals(List.of(), query("SELECT CDOK FROM FA11"));
        // A base of 1000.5 gives tax 210.105, rounded to 210.11, and a total of 1210.61. A typed
        // tax of 61 makes group 1 total 561 and DEV = 200 + 561 + 1210.61 = 1971.61, which is
        // saved as typed.
        assertTrue(fill(f, "ZDPH2", "1000.5"));
        assertEquals("1000.5,210.11,1210.61", text(f, "ZDPH2") + "," + text(f, "DDPH2") + "," + text(f, "CELK2"));
        assertTrue(fill(f, "DDPH1", "61"));
        assertEquals("561,1971.61", text(f, "CELK1") + "," + text(f, "DEV"));
        assertTrue(save(f));
        assertEquals(List.of("1,200,500,61,1000.5,1971.61"), query("SELECT CDOK,CELK0,ZDPH1,DDPH1,ZDPH2,DEV FROM FA11"));

        // With ZPUS_DPH 1 the row amounts count as totals including tax: 500 splits into 446.45
        // and 53.55, 1000 into 826.4 and 173.6, and DEV is 1700.
        fill(f, "ZPUS_DPH", "1");
        click(f, "PB_REKAP");
        assertEquals("200,446.45,53.55,500,826.4,173.6,1000,1700", recap(f));
        assertTrue(save(f));
        // A zero-rate total of 202 against rows of 200 is refused by 200 − 202 = −2.0.
        fill(f, "CELK0", "202");
        assertFalse(save(f));
        assertTrue(TestApp.messages.contains("Nesouhlasí částka ve skupině bez DPH o -2.0."), TestApp.messages.toString());
    }

    @Test
    void reverseChargeTotalIsTheBases() throws Exception {
        cForm f = receivedInvoice("P25");
        // Under P25 the tax is still shown per group, but DEV is only the bases: 200 + 500 + 1000
        // = 1700.
        click(f, "PB_REKAP");
        assertEquals("200,500,60,560,1000,210,1210,1700", recap(f));
    }

    @Test
    void secondReceivedInvoiceOfThePartnerAndPairingNumberIsWarnedOf() throws Exception {
        sql("INSERT INTO FA11(ROK,DDOK,PREFIX,CDOK,PARTNER,PARC,DAT_UP) VALUES(?,'DF','01',1,'P1','F-100',CURRENT_DATE)", year);
        cForm f = header("DF", "P10");
        // The same partner and pairing number warn, naming the earlier document; a new number and
        // then another partner do not.
        assertTrue(fill(f, "PARC", "F-100"));
        String warning = "Faktura s tímto párovacím číslem a kódem partnera již existuje pod číslem " + year + "/DF/01/1.";
        assertTrue(TestApp.messages.contains(warning), TestApp.messages.toString());
        TestApp.messages.clear();
        fill(f, "PARC", "F-101");
        sql("INSERT INTO NZA46(KOD,NAZEV) VALUES('P2','Jiný')");
        assertTrue(fill(f, "PARTNER", "P2"));
        assertFalse(TestApp.messages.contains(warning));
        edt(() -> {
            f.checkModifyOnCancel = false;
            return f.close(false);
        });

        // Opening DF 1 itself and switching its partner away and back to P1 must not warn about
        // the document itself.
        freelance.cBrowseForm list = (freelance.cBrowseForm) command(app, "dbr:DF");
        assertEquals(1, list.browse.totalRows());
        menu(list, 32);
        cForm g = selected();
        assertEquals("1", text(g, "CDOK"));
        assertTrue(fill(g, "PARTNER", "P2"));
        assertTrue(fill(g, "PARTNER", "P1"));
        assertFalse(TestApp.messages.contains(warning), TestApp.messages.toString());
    }

    /** The payments tab of the invoice shows the entries of its partner and pairing number; menu 32 opens one. */
    void paymentsAreShownAndOpened(String ddok, String account, int tab) throws Exception {
        // Only entry 7 has the given account together with P1 and F-1. Entry 8 has another
        // account, and entry 9 has pairing number F-2.
        sql("INSERT INTO UC02(ROK,DDOK,PREFIX,CDOK,M_D,UCET,PARTNER,PARC,KC) VALUES(?,'ID','U',7,'D',?,'P1','F-1',50),"
            + "(?,'ID','U',8,'D','602000','P1','F-1',50),(?,'ID','U',9,'D',?,'P1','F-2',50)", year, account, year, year, account);
        cForm f = header(ddok, ddok.equals("VF") ? "U10" : "P10");
        fill(f, "PARC", "F-1");
        menu(f, 1);
        cell((cBrowse) f.getControl(ddok.equals("VF") ? "FA02" : "FA12"), "TEXT", "Služba");
        assertTrue(save(f));
        cBrowse uc02 = (cBrowse) f.getControl("UC02");
        tab(f, tab);
        assertEquals(1, uc02.totalRows());
        assertEquals("ID,7,50", row(uc02, "DDOK", "CDOK", "KC"));
        // The event queue is drained before and after the menu opens, so menu 32 acts with the
        // payment table focused and opens entry 7 as an accounting document.
        edt(() -> uc02.getTable().requestFocusInWindow());
        edt(() -> null);
        edt(() -> { f.getJMenuBar().getMenu(0).doClick(0); return null; }); // the open menu takes the focus for a while
        edt(() -> null);
        menu(f, 32);
        cForm ud = selected();
        assertTrue(ud.uniEval instanceof cUCEval);
        assertEquals(7, ((cDokEval) ud.uniEval).CDOK);
    }

    @Test
    void issuedInvoiceShowsItsPayments() throws Exception { paymentsAreShownAndOpened("VF", "311000", 1); }

    @Test
    void receivedInvoiceShowsItsPayments() throws Exception { paymentsAreShownAndOpened("DF", "321000", 2); }
}
