/*
 * Drives the issued invoice (VF) through its document form, its browse and the windows opened from
 * them, and checks the database rows, field texts and messages that result. Every test starts with
 * partner P1. The teardown turns the static payment switch back on because one test turns it off.
 * Invoices are either inserted by SQL through invoice or built in the form by newInvoice. cdok and
 * stav read back the number held by the form and the invoice's register status, and direct Swing
 * access is wrapped in edt.
 */
package juno;

import static org.junit.jupiter.api.Assertions.*;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cForm;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The common document framework on the issued invoice VF: its form, its browse and the server's ucto. */
class DocumentsTest extends TestApp {
    @BeforeEach
    void partner() throws Exception {
        sql("INSERT INTO NZA46(KOD,NAZEV) VALUES('P1','Odběratel')");
    }

    @AfterEach
    void allPayments() {
        // The switch is static, so a false value left by headerChecksRefuseWrongValues would
        // refuse payment methods in every later test.
        cDokEval.enableAllUHRADY = true;
    }

    /**
     * Inserts a header and one row (ORD 20, price 100) under the test year, prefix 01 and today's
     * date. Most callers pass a null form; the printing test passes A or B.
     */
    void invoice(int cdok, String partner, String form) throws Exception {
        sql("INSERT INTO FA01(ROK,DDOK,PREFIX,CDOK,PARTNER,DAT_UP,FORM) VALUES(?,'VF','01',?,?,CURRENT_DATE,?)", year, cdok, partner, form);
        sql("INSERT INTO FA02(ROK,DDOK,PREFIX,CDOK,ORD,TEXT,CENA_C) VALUES(?,'VF','01',?,20,'Řádek',100)", year, cdok);
    }

    /** A new issued invoice with prefix 01, today's date, partner P1 and one row, saved. */
    cForm newInvoice() throws Exception {
        cForm f = command(app, "dok:VF");
        fill(f, "PREFIX", "01");
        assertTrue(fill(f, "DAT_UP", today));
        assertTrue(fill(f, "PARTNER", "P1"));
        // Menu 1 adds the row that the TEXT cell is then typed into.
        // documentIsCreatedCopiedRefreshedAndDeleted shows that menu 1 is refused until a prefix
        // is filled.
        menu(f, 1);
        cell((cBrowse) f.getControl("FA02"), "TEXT", "Služba");
        assertTrue(save(f));
        return f;
    }

    /** The user chooses the form's menu entry with the label (entries of one id differ by variant). */
    static void menuItem(cForm f, String label) throws Exception {
        // Entries sharing an id can only be told apart by label, so the first menu's items are
        // scanned by text. doClick(0) fires the action with no pressed delay, and a missing label
        // fails the test with that label.
        edt(() -> {
            for (int i = 0; i < f.getJMenuBar().getMenu(0).getItemCount(); i++)
                if (label.equals(f.getJMenuBar().getMenu(0).getItem(i).getText())) {
                    f.getJMenuBar().getMenu(0).getItem(i).doClick(0);
                    return null;
                }
            throw new AssertionError(label);
        });
    }

    /**
     * Reads the number held by the form's cDokEval evaluator; a form with any other evaluator
     * fails the cast.
     */
    static int cdok(cForm f) { return ((cDokEval) f.uniEval).CDOK; }

    String stav(int cdok) throws Exception {
        // Joins every STAV value of the invoice's register rows, so an empty string means there is
        // no row.
        return String.join("", query("SELECT STAV FROM UC01 WHERE ROK=" + year + " AND DDOK='VF' AND CDOK=" + cdok));
    }

    @Test
    void documentIsOpenedFromTheBrowseReusedAndStepped() throws Exception {
        // Three invoices numbered 1 to 3; menu 100001 on the browse opens the first one as a
        // cDokForm.
        for (int i = 1; i <= 3; i++) invoice(i, "P1", null);
        cBrowseForm list = (cBrowseForm) command(app, "dbr:VF");
        menu(list, 100001);
        cForm f = selected();
        assertTrue(f instanceof cDokForm);
        assertEquals(1, cdok(f));
        // Back on the first row, menu 32 must bring up the form already open instead of a second
        // one.
        edt(() -> list.browse.scrollTo(0, 0));
        menu(list, 32);
        assertSame(f, selected());
        // Menus 10 and 11 take the form to 2 and then 3, and 9 and 8 take it back; the check after
        // 11 shows the CDOK field follows.
        menu(f, 10);
        assertEquals(2, cdok(f));
        menu(f, 11);
        assertEquals(3, cdok(f));
        assertEquals("3", text(f, "CDOK"));
        menu(f, 9);
        assertEquals(2, cdok(f));
        menu(f, 8);
        assertEquals(1, cdok(f));

        // a ZL advance is opened as the document linked to it
        sql("INSERT INTO ZA05(IDOBJ,ROK,DDOK,PREFIX,CDOK) VALUES(9,?,'ZL','Z',4)", year);
        // The advance ZL/Z/4 in ZA05 and the link row to VF 3 in ZA02 share IDOBJ 9. Editing the
        // advance yields a form holding invoice 3.
        sql("INSERT INTO ZA02(IDOBJ,ROK,DDOK,PREFIX,CDOK) VALUES(9,?,'VF','01',3)", year);
        cDokForm z = edt(() -> cDokForm.edit(year, "ZL", "Z", 4));
        assertEquals(3, cdok(z));
    }

    @Test
    void accountingDistributionShowsTheEntriesOfTheDocument() throws Exception {
        invoice(1, "P1", null);
        // Document 1 gets three entries: debit 121 on 311, and credits of 100 and 21. Document 2
        // gets one entry that must stay out. So the debit side has 1 row, the credit side has 2,
        // and both SMD and SDAL come to 121.
        sql("INSERT INTO UC02(ROK,DDOK,PREFIX,CDOK,M_D,UCET,KC) VALUES(?,'VF','01',1,'M','311',121),(?,'VF','01',1,'D','604',100),"
            + "(?,'VF','01',1,'D','343',21),(?,'VF','01',2,'M','311',5)", year, year, year, year);
        cForm f = edt(() -> cDokForm.edit(year, "VF", "01", 1));
        menu(f, 100003);
        cForm ud = selected();
        assertEquals("ud", ud.getName());
        assertTrue(ud.uniEval instanceof cUCEval);
        assertEquals(1, ((cBrowse) ud.getControl("UC02M")).totalRows());
        assertEquals(2, ((cBrowse) ud.getControl("UC02D")).totalRows());
        assertEquals("121", text(ud, "SMD"));
        assertEquals("121", text(ud, "SDAL"));
        // Menu 100003 on the distribution window brings back the invoice form. From the browse,
        // the same menu reselects the open distribution window.
        menu(ud, 100003);
        assertSame(f, selected());

        cBrowseForm list = (cBrowseForm) command(app, "dbr:VF");
        menu(list, 100003);
        assertSame(ud, selected());
    }

    @Test
    void documentIsCreatedCopiedRefreshedAndDeleted() throws Exception {
        cForm f = command(app, "dok:VF");
        menu(f, 1);
        assertTrue(TestApp.messages.contains("Nejprve zadejte prefix."), TestApp.messages.toString());
        fill(f, "PREFIX", "01");
        menu(f, 1);
        cell((cBrowse) f.getControl("FA02"), "TEXT", "A");
        // One row, then menu 6 and another menu 1, leave three rows. The unsaved form is then
        // closed with the modify check off, so no question is asked.
        menu(f, 6);
        menu(f, 1);
        assertEquals(3, ((cBrowse) f.getControl("FA02")).totalRows());
        edt(() -> {
            f.checkModifyOnCancel = false;
            return f.close(false);
        });
        cForm g = newInvoice();
        cBrowse rows = (cBrowse) g.getControl("FA02");
        // Menu 6 duplicates the single saved row: both saved rows read Služba, at ORD 20 and 40.
        menu(g, 6);
        assertEquals(2, rows.totalRows());
        assertTrue(save(g));
        assertEquals(List.of("Služba,20", "Služba,40"), query("SELECT TEXT,ORD FROM FA02 WHERE CDOK=1 ORDER BY ROWID"));

        // The copy has no number until it is saved. Saving gives it number 2, and each document
        // keeps its two rows.
        menuItem(g, "Kopie dokladu");
        assertTrue(edt(g::getTitle).endsWith("- neuložená kopie"));
        assertEquals("", text(g, "CDOK"));
        assertTrue(save(g));
        assertEquals(2, cdok(g));
        assertEquals(List.of("1,2", "2,2"), query("SELECT CDOK,COUNT(*) FROM FA02 GROUP BY CDOK ORDER BY CDOK"));

        // The note is changed behind the form; menu 33 must reload it.
        sql("UPDATE FA01 SET POZN='jinde' WHERE CDOK=2");
        menu(g, 33);
        assertEquals("jinde", text(g, "POZN"));

        // Menu 15 deletes document 2 and its rows, so the UNION leaves only 1, and it blanks the
        // number. Menu 14 then gives a blank form still of kind VF.
        menu(g, 15);
        assertEquals(List.of("1"), query("SELECT CDOK FROM FA01 UNION SELECT CDOK FROM FA02"));
        assertEquals("", text(g, "CDOK"));
        menu(g, 14);
        assertEquals("VF", text(g, "DDOK"));
    }

    @Test
    void headerChecksRefuseWrongValues() throws Exception {
        // PB is blocked. EUR is quoted at 2500 per 100 units, so the rate shown is 2500 / 100 =
        // 25.0.
        sql("INSERT INTO NZA46(KOD,NAZEV,BLOK) VALUES('PB','Blokovaný','A')");
        sql("INSERT INTO NZ131(KOD,DATUM,KURZ,MN) VALUES('EUR',CURRENT_DATE,2500,100)");
        cForm f = command(app, "dok:VF");
        assertFalse(fill(f, "DAT_UP", "1.1." + (year - 11)));
        assertTrue(TestApp.messages.contains("Chybný rok dokladu."));
        assertFalse(fill(f, "PARTNER", "PB"));
        assertTrue(TestApp.messages.contains("Partner je zablokován, nelze k němu pořizovat doklady."));
        fill(f, "DAT_UP", today);
        assertTrue(fill(f, "MENA", "EUR"));
        assertEquals(25.0, cApplet.string2double(text(f, "KURZ")));
        // A zero rate is refused as a zero item.
        assertFalse(fill(f, "KURZ", "0"));
        assertTrue(TestApp.messages.contains("Položka nesmí být nulová."));
        // With the switch off, payment by transfer is refused while cash is still accepted.
        cDokEval.enableAllUHRADY = false;
        assertFalse(fill(f, "ZPUS_UHR", "Převodem"));
        assertTrue(fill(f, "ZPUS_UHR", "Hotově"));
        edt(() -> f.close(true));

        cForm g = newInvoice();
        assertFalse(fill(g, "DAT_UP", "1.1." + (year - 1)));
        assertTrue(TestApp.messages.contains("Uložený doklad nemůže změnit rok."));
        cBrowse rows = (cBrowse) g.getControl("FA02");
        // The row and the header both hold centre S1. Changing the header to S2 asks whether to
        // change the rows too, and the row follows to S2.
        cell(rows, "STRED", "S1");
        fill(g, "STRED", "S1");
        assertTrue(fill(g, "STRED", "S2"));
        assertTrue(TestApp.messages.contains("Přejete si změnit toto středisko i v položkách dokladu?"));
        assertEquals("S2", edt(() -> rows.getNamedColText("STRED")));
    }

    @Test
    void exchangeRateIsTheLatestOnOrBeforeTheDate() throws Exception {
        // USD is quoted at 2200 per 100 from 1 March and at 2300 per 100 from 5 March, giving
        // rates of 22.0 and 23.0.
        sql("INSERT INTO NZ131(KOD,DATUM,KURZ,MN) VALUES('USD',DATE '2024-03-01',2200,100),('USD',DATE '2024-03-05',2300,100)");
        assertEquals(1.0, cDokEval.getAktKurz("KČ", "5.3.2024"));
        assertEquals(23.0, cDokEval.getAktKurz("USD", "5.3.2024"));
        // On 4 March only the older quote exists. If the question is answered no, the result is
        // 0.0. Passing true as the third argument returns 22.0.
        TestApp.answer = false;
        assertEquals(0.0, cDokEval.getAktKurz("USD", "4.3.2024"));
        assertTrue(TestApp.messages.contains("Kurz není z data dokladu. Použít starší kurz?"));
        assertEquals(22.0, cDokEval.getAktKurz("USD", "4.3.2024", true));
        // A date before the first quote gives 0.0, and so does an unknown currency, which also has
        // its own message.
        assertEquals(0.0, cDokEval.getAktKurz("USD", "1.2.2024"));
        assertEquals(0.0, cDokEval.getAktKurz("GBP", "5.3.2024"));
        assertTrue(TestApp.messages.contains("Kurz měny nebyl nalezen."));
    }

    @Test
    void invoicesArePrintedByTheirForm() throws Exception {
        invoice(1, "P1", "A");
        invoice(2, "P1", "A");
        invoice(3, "P1", "B");
        cForm f = edt(() -> cDokForm.edit(year, "VF", "01", 1));
        // Printing from the form reports the report VF plus the invoice's form A, with the key
        // values as lines.
        menu(f, 27);
        assertTrue(TestApp.messages.contains("wro: VFA\ninput=Y\nROK=" + year + "\nDDOK=VF\nPREFIX=01\nCDOK=1"), TestApp.messages.toString());
        cBrowseForm list = (cBrowseForm) command(app, "dbr:VF");
        // Rows 0 and 1 both use form A and are printed together through DOK_ID_LIST. Rows 1 and 2
        // mix A and B and are refused.
        select(list.browse, 0, 1);
        menu(list, 100002);
        assertTrue(TestApp.messages.get(TestApp.messages.size() - 1).startsWith("wro: VFA\ninput=Y\nDOK_ID_LIST="), TestApp.messages.toString());
        select(list.browse, 1, 2);
        menu(list, 100002);
        assertTrue(TestApp.messages.contains("Hromadný tisk lze použít pouze na doklady, které mají stejný formulář."));
    }

    @Test
    void documentIsBookedPostedInAPeriodAndUndone() throws Exception {
        cForm f = newInvoice();
        menu(f, 100010);
        assertEquals("6", stav(1));
        // the register row takes the document's date, which the central register filters by
        List<String> date = query("SELECT DAT_UP FROM FA01 WHERE CDOK=1");
        assertFalse(date.get(0).isEmpty());
        assertEquals(date, query("SELECT DAT_UP FROM UC01 WHERE CDOK=1"));
        // Once booked to status 6, the invoice locks its partner field.
        assertFalse(edt(() -> f.getControl("PARTNER").self().isEnabled()));
        // Each queued input answers the period prompt with year and period. Period 13 is refused
        // in the status bar and the status stays 6; period 3 posts the invoice to 8.
        inputs.add(new String[] { Integer.toString(year), "13" });
        menuItem(f, "Zaúčtovat do období");
        assertEquals("6", stav(1));
        assertTrue(statusText().contains("Chybné období 13"), statusText());
        inputs.add(new String[] { Integer.toString(year), "3" });
        menuItem(f, "Zaúčtovat do období");
        assertEquals("8", stav(1));
        // Menus 100013 and 100011 take it back to status 5 and unlock the partner.
        menu(f, 100013);
        menu(f, 100011);
        assertEquals("5", stav(1));
        assertTrue(edt(() -> f.getControl("PARTNER").self().isEnabled()));

        invoice(2, "P1", null);
        cDokBrowse list = (cDokBrowse) command(app, "dbr:VF");
        select(list.browse, 0, 1);
        menu(list, 100010);
        // Both rows are selected again before the posting menu, which takes invoices 1 and 2 to
        // status 8.
        select(list.browse, 0, 1);
        menu(list, 100012);
        assertEquals("8", stav(1));
        assertEquals("8", stav(2));
        edt(() -> {
            list.setStav("7");
            return null;
        });
        assertEquals(2, list.browse.totalRows());
    }

    static String statusText() throws Exception {
        // Reads the first component of the status dock as a label, on the event thread.
        return edt(() -> ((javax.swing.JLabel) cApplet.statusDock.getComponent(0)).getText());
    }

    @Test
    void prototypeIsSavedCopiedAndDeleted() throws Exception {
        cForm f = newInvoice();
        // The queued input names the prototype; menu 100014 stores a row pointing at invoice 1.
        inputs.add(new String[] { "Měsíční služba" });
        menu(f, 100014);
        assertEquals(List.of("Měsíční služba," + year + ",VF,01,1"), query("SELECT NAZEV,ROK,DDOK,PREFIX,CDOK FROM DOK_PROTOTYPY"));
        edt(() -> f.close(true));

        cBrowseForm p = (cBrowseForm) command(app, "wtx:DOK_PROTOTYPY");
        assertEquals(1, p.browse.totalRows());
        // Menu 32 on the prototype browse opens an unsaved copy, which saves as number 2 with its
        // single row.
        menu(p, 32);
        cForm copy = selected();
        assertTrue(edt(copy::getTitle).endsWith("- neuložená kopie"));
        assertTrue(save(copy));
        assertEquals(2, cdok(copy));
        assertEquals(List.of("1,1", "2,1"), query("SELECT CDOK,COUNT(*) FROM FA02 GROUP BY CDOK ORDER BY CDOK"));

        edt(() -> {
            // The browse form is selected first, so that the row deletion and the save act on it.
            cApplet.instance().select(p);
            p.browse.deleteRow();
            return null;
        });
        assertTrue(save(p));
        assertEquals(List.of(), query("SELECT NAZEV FROM DOK_PROTOTYPY"));
    }

    @Test
    void documentIsExportedToAFileAndImportedAsANewOne(@TempDir File dir) throws Exception {
        cForm f = newInvoice();
        // The file field of TestApp names the target; menu 100006 must write a non-empty file.
        file = new File(dir, "faktura.juno");
        menu(f, 100006);
        assertTrue(file.length() > 0);
        // Menu 14 opens a blank form, and menu 100007 reads the file into it: the partner is back,
        // there is no number, and saving makes document 2 with the same row text.
        menu(f, 14);
        menu(f, 100007);
        assertEquals("P1", text(f, "PARTNER"));
        assertEquals("", text(f, "CDOK"));
        assertTrue(save(f));
        assertEquals(2, cdok(f));
        assertEquals(List.of("1,P1,Služba", "2,P1,Služba"), query("SELECT A.CDOK,A.PARTNER,B.TEXT FROM FA01 A JOIN FA02 B ON B.CDOK=A.CDOK ORDER BY 1"));
    }

    @Test
    void savedInvoiceHasItsTotalAndItsRegisterRowUntilDeleted() throws Exception {
        cForm f = newInvoice();
        cBrowse rows = (cBrowse) f.getControl("FA02");
        // The first row gets 600 and an added row gets 400, so the saved header holds 1000 as both
        // KC and DEV.
        cell(rows, "CENA_C", "600");
        menu(f, 1);
        cell(rows, "CENA_C", "400");
        assertTrue(save(f));
        assertEquals(List.of("1000,1000"), query("SELECT KC,DEV FROM FA01"));
        // Saving also writes a register row with status 5, today's date and the partner, and the
        // uc01 browse lists it.
        assertEquals(List.of("1,5,P1"), query("SELECT CDOK,STAV,PARTNER FROM UC01 WHERE DAT_UP=CURRENT_DATE"));
        assertEquals(List.of("1"), col(((cBrowseForm) command(app, "dbr:uc01")).browse, "CDOK"));
        menu(f, 100003);
        assertEquals("1", text(selected(), "CDOK"));
        menu(f, 15);
        assertEquals(List.of(), query("SELECT CDOK FROM UC01"));
    }

    @Test
    void savingADistributedDocumentAsksFirst() throws Exception {
        cForm f = newInvoice();
        // Setting UZIV_R on the register row makes the save ask first: answering no refuses it,
        // answering yes stores the new note.
        sql("UPDATE UC01 SET UZIV_R='juno'");
        fill(f, "POZN", "změna");
        TestApp.answer = false;
        assertFalse(save(f));
        assertTrue(TestApp.messages.contains("Doklad je rozúčtován. Pokračovat?"));
        TestApp.answer = true;
        assertTrue(save(f));
        assertEquals(List.of("změna"), query("SELECT POZN FROM FA01"));
    }
}
