/*
 * UI tests of cash, bank and accounting documents against data that openItems seeds before each
 * test: partner P1 with two open receivables on account 311 in KČ, pairing number 777 for 121 and
 * 778 for 50. The helpers document, line and f2 open a document with a prefix and today's date,
 * add and fill a browse line, and fire a cell's pick action, which is how the UC31 selection is
 * opened to paste open items. Amounts are compared as the formatted cell text, so expected strings
 * carry the column's decimals. The year and today values of TestApp date every row.
 */
package juno;

import static org.junit.jupiter.api.Assertions.*;

import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cForm;

import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Cash, bank and accounting documents (J69–J74, J100): PO, BA, AV, the settlement invoice, pasting open items, UD/ID. */
class CashBankTest extends TestApp {
    @BeforeEach
    void openItems() throws Exception {
        // an issued invoice of P1 with pairing number 777: its receivable of 121 is open
        sql("INSERT INTO NZA46(KOD,NAZEV,BAN_SPOJ) VALUES('P1','Odběratel','123/0100')");
        sql("INSERT INTO NZII6(KOD,MENA) VALUES('B1','KČ')");
        // Invoice VF 1 books 121 on both sides, 311 and 602, with pairing number 777.
        sql("INSERT INTO UC02(ROK,DDOK,PREFIX,CDOK,M_D,UCET,PARTNER,PARC,KC,DEV,MENA) VALUES(?,'VF','01',1,'M','311','P1','777',121,121,'KČ'),"
            + "(?,'VF','01',1,'D','602','P1','777',121,121,'KČ')", year, year);
        sql("INSERT INTO UC31(PARTNER,PARC,UCET) VALUES('P1','777','311'),('P1','778','311')");
        // A second receivable of 50 under pairing number 778 makes two open items for P1.
        sql("INSERT INTO UC02(ROK,DDOK,PREFIX,CDOK,M_D,UCET,PARTNER,PARC,KC,DEV,MENA) VALUES(?,'VF','01',2,'M','311','P1','778',50,50,'KČ')", year);
    }

    static String cellText(cBrowse b, String col) throws Exception { return edt(() -> b.getNamedColText(col)); }

    /** A new document of the command with the prefix and today's date. */
    cForm document(String cmd, String prefix) throws Exception {
        cForm f = command(app, cmd);
        assertTrue(fill(f, "PREFIX", prefix));
        assertTrue(fill(f, "DAT_UP", today));
        return f;
    }

    /** A new line of the document's browse with a value in its column. */
    static cBrowse line(cForm f, String browse, String col, String value) throws Exception {
        menu(f, 1);
        cBrowse b = (cBrowse) f.getControl(browse);
        cell(b, col, value);
        return b;
    }

    /** The user presses F2 in the column's cell of the current row. */
    static void f2(cBrowse b, String col) throws Exception {
        edt(() -> {
            // The column index is converted from model to view before selecting, so the cell stays
            // right if columns were moved; the pick action is then invoked directly on the table.
            b.getTable().changeSelection(b.rowCurrent(), b.getTable().convertColumnIndexToView(b.colID(col)), false, false);
            b.getTable().getActionMap().get("pick").actionPerformed(new java.awt.event.ActionEvent(b.getTable(), 0, "pick"));
            return null;
        });
    }

    @Test
    void cashReceiptWithAVatCodeComputesItsAmounts() throws Exception {
        cForm f = command(app, "dok:PO");
        // A prefix unknown to the document is refused with a message; a valid one sets currency KČ
        // and rate 1.
        assertFalse(fill(f, "PREFIX", "XX"));
        assertEquals("Neplatný prefix.", last());
        assertTrue(fill(f, "PREFIX", "P1"));
        assertEquals("KČ", text(f, "MENA"));
        assertEquals("1", text(f, "KURZ"));
        assertTrue(fill(f, "DAT_UP", today));
        assertEquals("P", text(f, "V_P"));
        // Choosing the other direction name switches V_P to V and CR_DB to Debet; the test
        // switches back before adding lines.
        assertTrue(fill(f, "N_V_P", "Výdej"));
        assertEquals("V", text(f, "V_P"));
        assertEquals("Debet", text(f, "CR_DB"));
        assertTrue(fill(f, "N_V_P", "Příjem"));
        cBrowse rows = line(f, "PO02", "DPOP", "N21");
        assertEquals("Neplatný kód pokladní operace.", last());
        // An unknown operation code is refused; T21 fills the VAT rate 21 and both VAT codes.
        cell(rows, "DPOP", "T21");
        assertEquals("21", cellText(rows, "DPHP"));
        assertEquals("OZ21", cellText(rows, "DPHKODZ"));
        assertEquals("OD21", cellText(rows, "DPHKODD"));
        // The expected 210.06 equals 1210 × 0.1736 rounded to cents, whereas 1210 × 21 / 121 would
        // give exactly 210.00; DEV copies KC at rate 1.
        cell(rows, "KC", "1210");
        assertEquals("1210.00", cellText(rows, "DEV"));
        assertEquals("210.06", cellText(rows, "KCDPH"));
        // A VAT amount differing from the computed one only warns: 250 is saved as typed.
        cell(rows, "KCDPH", "250");
        assertTrue(last().startsWith("DPH se liší od vypočtené hodnoty"), last());
        assertTrue(save(f));
        assertEquals(List.of(year + ",PO,P1,1,P,KČ"), query("SELECT ROK,DDOK,PREFIX,CDOK,V_P,MENA FROM PO01"));
        assertEquals(List.of("T21,21,1210,1210,250"), query("SELECT DPOP,DPHP,KC,DEV,KCDPH FROM PO02 WHERE CDOK=1"));

        edt(() -> f.close(true));
        cBrowseForm list = (cBrowseForm) command(app, "dbr:PO");
        assertEquals(1, list.browse.totalRows());
        menu(list, 32);
        cForm po = selected();
        // The reloaded receipt reads back as Příjem with Kredit.
        assertEquals(List.of("1", "Příjem", "Kredit"), List.of(text(po, "CDOK"), text(po, "N_V_P"), text(po, "CR_DB")));
        assertEquals(1, ((cBrowse) po.getControl("PO02")).totalRows());
        // The PV browse stays empty, and a new PV document is fixed to V with its direction field
        // disabled.
        assertEquals(0, ((cBrowseForm) command(app, "dbr:PV")).browse.totalRows());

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
        // C with UF is refused; PF fills account 311 and a DEV of 300 becomes KC 300.00 at rate 1.
        cell(rows, "CR_DB", "C");
        cell(rows, "DBOP", "UF");
        assertEquals("Neplatný kód bankovní operace.", last());
        cell(rows, "DBOP", "PF");
        assertEquals("311", cellText(rows, "UCET"));
        cell(rows, "DEV", "300");
        assertEquals("300.00", cellText(rows, "KC"));
        menu(f, 1);
        // On the debit side UF fills 321, KC 120 is copied to DEV, and the partner brings its bank
        // connection.
        cell(rows, "CR_DB", "D");
        cell(rows, "DBOP", "UF");
        assertEquals("321", cellText(rows, "UCET"));
        cell(rows, "KC", "120");
        assertEquals("120.00", cellText(rows, "DEV"));
        cell(rows, "PARTNER", "P1");
        assertEquals("123/0100", cellText(rows, "BAN_SPOJ"));
        assertTrue(save(f));
        // Menu action 33 reloads the document, which shows the side totals 300.00 and 120.00.
        menu(f, 33);
        assertEquals("300.00", text(f, "V_C"));
        assertEquals("120.00", text(f, "V_D"));
        assertEquals(List.of("C,PF,311,300", "D,UF,321,120"), query("SELECT CR_DB,DBOP,UCET,KC FROM BA02 ORDER BY ORD"));
    }

    @Test
    void openItemsArePastedIntoBankLinesAndListedAsCopied() throws Exception {
        cForm f = document("dok:BA", "B1");
        cBrowse rows = line(f, "BA02", "CR_DB", "C");
        // The selection lists the two open items; the field of copied numbers stays hidden until
        // the first paste.
        f2(rows, "PARC");
        cBrowseForm uc31 = (cBrowseForm) selected();
        assertEquals("UC31", uc31.getName());
        assertEquals(2, uc31.browse.totalRows());
        JTextField copied = ((tUC31_select) uc31.uniEval).list;
        assertFalse(edt(copied::isVisible));
        // Pasting 777 fills partner, amounts 121, account 311 and operation PF, and adds the
        // number to the copied list.
        menu(uc31, 32);
        assertEquals("777", cellText(rows, "PARC"));
        assertEquals("P1", cellText(rows, "PARTNER"));
        assertEquals("121.00", cellText(rows, "DEV"));
        assertEquals("121.00", cellText(rows, "KC"));
        assertEquals("311", cellText(rows, "UCET"));
        assertEquals("PF", cellText(rows, "DBOP"));
        assertTrue(edt(copied::isVisible));
        assertEquals("777", edt(copied::getText));

        // the selection stays open: the next item goes to a new line of the same side
        edt(() -> uc31.browse.scrollTo(1, 0));
        menu(uc31, 32);
        assertEquals(2, rows.totalRows());
        assertEquals("C", cellText(rows, "CR_DB"));
        assertEquals("50.00", cellText(rows, "KC"));
        assertEquals("777, 778", edt(copied::getText));
        assertTrue(save(f));
        menu(f, 33);
        // The credit total is 121 + 50 = 171.00.
        assertEquals("171.00", text(f, "V_C"));
        assertEquals(1, ((cBrowseForm) command(app, "dbr:BA")).browse.totalRows());
        // The HP browse and document stay separate from BA: no rows, and DDOK HP.
        assertEquals(0, ((cBrowseForm) command(app, "dbr:HP")).browse.totalRows());
        assertEquals("HP", text(command(app, "dok:HP"), "DDOK"));
    }

    @Test
    void avLinesComputeAmountsAndTakePastedItemsWithANewLine() throws Exception {
        // AV takes B1 but refuses the cash prefix P1, and after the first line its prefix is
        // disabled.
        assertFalse(fill(command(app, "dok:AV"), "PREFIX", "P1"));
        assertEquals("Neplatný prefix.", last());
        cForm f = document("dok:AV", "B1");
        cBrowse rows = (cBrowse) f.getControl("BA02");
        menu(f, 1);
        assertEquals("KČ", cellText(rows, "MENA"));
        assertFalse(edt(() -> f.getControl("PREFIX").self().isEnabled()));
        cell(rows, "CR_DB", "D");
        cell(rows, "DBOP", "PF");
        assertEquals("Neplatný kód bankovní operace.", last());
        // KC = KURZ × DEV = 25.5 × 100 = 2550.00, and PUV_DEV = PUV_KURZ × DEV = 2 × 100 = 200.00.
        cell(rows, "KURZ", "25.5");
        cell(rows, "PUV_KURZ", "2");
        cell(rows, "DEV", "100");
        assertEquals("2550.00", cellText(rows, "KC"));
        assertEquals("200.00", cellText(rows, "PUV_DEV"));
        cell(rows, "DBOP", "UF");
        // Pairing number 778 brings partner P1 but keeps the UF already chosen.
        cell(rows, "PARC", "778");
        assertEquals(List.of("P1", "UF"), List.of(cellText(rows, "PARTNER"), cellText(rows, "DBOP")));
        menu(f, 1);
        cell(rows, "CR_DB", "C");
        f2(rows, "PARC");
        cBrowseForm uc31 = (cBrowseForm) selected();
        menu(uc31, 32);
        // Pasting from a credit line adds the item as row 1 with PF and leaves row 2 current; only
        // two lines are saved.
        assertEquals(3, rows.totalRows());
        assertEquals(List.of("P1", "PF"), edt(() -> List.of(rows.getNamedColText(1, "PARTNER"), rows.getNamedColText(1, "DBOP"))));
        assertEquals(2, edt(rows::rowCurrent));
        assertTrue(save(f));
        assertEquals(List.of("2"), query("SELECT COUNT(*) FROM BA02"));
    }

    @Test
    void bankLineAmountsFollowTheRatesAndThePairedItemsCurrency() throws Exception {
        // Rates are stored per 100 units: EUR 2500 gives 25.000000, USD 2000 gives 20.000000.
        sql("INSERT INTO NZ131(KOD,DATUM,KURZ,MN) VALUES('EUR',CURRENT_DATE,2500,100),('USD',CURRENT_DATE,2000,100)");
        sql("INSERT INTO UC02(ROK,DDOK,PREFIX,CDOK,M_D,UCET,PARTNER,PARC,KC,DEV,MENA) VALUES(?,'VF','01',3,'M','311','P1','U1',2000,100,'USD')", year);
        cForm f = document("dok:BA", "B1");
        cBrowse rows = line(f, "BA02", "CR_DB", "C");
        cell(rows, "DAT_PLAT", today);
        cell(rows, "MENA", "EUR");
        assertEquals("25.000000", cellText(rows, "KURZ"));
        // DEV 10 gives KC 250.00; KC 500 gives DEV 500 / 25 = 20.00; PUV_DEV 40 gives PUV_KURZ 40
        // / 20 = 2.000000.
        cell(rows, "DEV", "10");
        assertEquals("250.00", cellText(rows, "KC"));
        cell(rows, "KC", "500");
        assertEquals("20.00", cellText(rows, "DEV"));
        cell(rows, "PUV_DEV", "40");
        assertEquals("2.000000", cellText(rows, "PUV_KURZ"));

        // Pairing with U1 takes the item's currency USD, its 100 and 2000, and resets the original
        // rate to 1.
        cell(rows, "PARC", "U1");
        assertEquals("USD", cellText(rows, "MENA"));
        assertEquals("20.000000", cellText(rows, "KURZ"));
        assertEquals("100.00", cellText(rows, "DEV"));
        assertEquals("2000.00", cellText(rows, "KC"));
        assertEquals("1.000000", cellText(rows, "PUV_KURZ"));
        assertEquals("100.00", cellText(rows, "PUV_DEV"));
        // GBP has no rate, so rate, DEV and PUV_DEV stay zero even when KC is 500.
        cell(rows, "MENA", "GBP");
        cell(rows, "KC", "500");
        assertEquals(List.of("0.000000", "0.00", "0.00"), List.of(cellText(rows, "KURZ"), cellText(rows, "DEV"), cellText(rows, "PUV_DEV")));
    }

    @Test
    void cashLinePairedWithAnInvoiceTakesItsPartnerAndAmount() throws Exception {
        cForm f = document("dok:PO", "P1");
        // Without an operation code the VAT regime is missing and pairing fills nothing.
        cBrowse rows = line(f, "PO02", "PARC", "777");
        assertEquals("Režim DPH nebyl nalezen.", last());
        assertEquals("", cellText(rows, "PARTNER"));
        cell(rows, "DPOP", "T21");
        // With T21, 778 brings P1 and 50.00; VAT 8.68 equals 50 × 0.1736; an unknown number resets
        // KC to 0.00.
        cell(rows, "PARC", "778");
        assertEquals("P1", cellText(rows, "PARTNER"));
        assertEquals("50.00", cellText(rows, "KC"));
        assertEquals("8.68", cellText(rows, "KCDPH"));
        cell(rows, "PARC", "999");
        assertEquals("0.00", cellText(rows, "KC"));
    }

    @Test
    void settlementInvoiceIsMadeFromAnAdvanceLine() throws Exception {
        // The settlement invoice takes its VAT regime TZ from this parameter.
        sql("UPDATE FX_PARAM SET VAL='TZ' WHERE NAME='ECOTRON|d2d_vf_dvyuc_d_rezim'");
        sql("INSERT INTO FA01(ROK,DDOK,PREFIX,CDOK,PARTNER) VALUES(?,'VF','01',1,'P1')", year);
        cForm f = document("dok:PO", "P1");
        cBrowse rows = line(f, "PO02", "DPOP", "T21");
        cell(rows, "KC", "1210");
        assertTrue(save(f));
        // Menu action 70000 refuses a line without account, then opens ZAL_VF prefilled from the
        // line and its document.
        menu(f, 70000);
        assertEquals("Z tohoto řádku nelze vyúčtování generovat [účet není definován].", last());
        cell(rows, "UCET", "324");
        cell(rows, "PARTNER", "P1");
        menu(f, 70000);
        cForm z = selected();
        assertEquals("ZAL_VF", z.getName());
        assertEquals(List.of(year + "", "PO", "P1", "1", "P1", "324", "KČ", "1210", "TZ", "21"),
            List.of(text(z, "R"), text(z, "D"), text(z, "P"), text(z, "C"), text(z, "PARTNER"), text(z, "UCET"), text(z, "MENA"), text(z, "DEV"), text(z, "D_REZIM"), text(z, "DPHP")));
        assertTrue(fill(z, "D_REZIM", "TZ"));
        edt(() -> {
            ((JTextField) z.getControl("DPHP")).getActionMap().get("pick").actionPerformed(null);
            return null;
        });
        // The last choice list offered for DPHP holds the rates 0, 12 and 21.
        assertArrayEquals(new String[] { "0", "12", "21" }, TestApp.choices.get(TestApp.choices.size() - 1));
        assertTrue(save(z));
        cForm vf = selected();
        assertTrue(vf instanceof cDokForm);
        // The existing VF 1 makes the new invoice number 2; RE01 links the cash document to it.
        assertEquals("2", text(vf, "CDOK"));
        assertEquals(List.of("P1,1210,TZ"), query("SELECT PARTNER,DEV,D_REZIM FROM FA01 WHERE CDOK=2"));
        assertEquals(List.of("1210,21,324"), query("SELECT CENA_C,DPHP,UCET FROM FA02 WHERE CDOK=2"));
        assertEquals(List.of("PO,1,VF,01,2"), query("SELECT DDOK1,CDOK1,DDOK2,PREFIX2,CDOK2 FROM RE01"));

        cForm ba = document("dok:BA", "B1");
        line(ba, "BA02", "CR_DB", "D");
        assertTrue(save(ba));
        // A debit bank line cannot produce a settlement invoice.
        menu(ba, 70000);
        assertEquals("Z tohoto řádku nelze vyúčtování generovat [nejde o typ KREDIT].", last());
    }

    @Test
    void accountingDocumentBalancesDebitAndCreditEntries() throws Exception {
        cForm f = document("dok:ID", "U1");
        // The document starts with zero sums and PB_EDIT on the debit side.
        assertEquals(List.of("ID", "0", "0", "Má dáti"), List.of(text(f, "DDOK"), text(f, "SMD"), text(f, "SDAL"), text(f, "PB_EDIT")));
        menu(f, 1);
        cBrowse md = (cBrowse) f.getControl("UC02M"), dal = (cBrowse) f.getControl("UC02D");
        cell(md, "UCET", "311");
        cell(md, "MENA", "KČ");
        cell(md, "KC", "121");
        // In this document DEV copies KC without decimals; an unknown partner is refused.
        assertEquals("121", cellText(md, "DEV"));
        cell(md, "PARTNER", "XX");
        assertEquals("Záznam nebyl nalezen.", last());
        cell(md, "PARTNER", "P1");
        // PB_EDIT switches new lines to the credit browse.
        click(f, "PB_EDIT");
        assertEquals("Dal", text(f, "PB_EDIT"));
        menu(f, 1);
        cell(dal, "MENA", "KČ");
        cell(dal, "UCET", "311");
        // Pairing number 778 on the credit side brings P1 and 50.00; with 71 on 602 both sides
        // reach 121.
        cell(dal, "PARC", "778");
        assertEquals(List.of("P1", "50.00"), List.of(cellText(dal, "PARTNER"), cellText(dal, "KC")));
        menu(f, 1);
        cell(dal, "UCET", "602");
        cell(dal, "KC", "71");
        assertTrue(save(f));
        menu(f, 33);
        assertEquals(List.of("121", "121"), List.of(text(f, "SMD"), text(f, "SDAL")));
        assertEquals(List.of(year + ",ID,U1,1"), query("SELECT ROK,DDOK,PREFIX,CDOK FROM UC01"));
        assertEquals(List.of("D,311,50", "D,602,71", "M,311,121"), query("SELECT M_D,UCET,KC FROM UC02 WHERE DDOK='ID' ORDER BY 1,2"));

        // without the right to distribute it cannot be changed; deleted; without the accounting right not saved
        sql("DELETE FROM FX_ACM WHERE ACM_KEY='UC|ROZUC|'");
        menu(f, 33);
        assertFalse(edt(md::isEnabled));
        menu(f, 15);
        assertEquals(List.of(), query("SELECT CDOK FROM UC01 UNION ALL SELECT CDOK FROM UC02 WHERE DDOK='ID'"));
        assertEquals("", text(f, "CDOK"));
        sql("DELETE FROM FX_ACM WHERE ACM_KEY='UC|UCETNICTVI|'");
        assertFalse(save(f));
    }
}
