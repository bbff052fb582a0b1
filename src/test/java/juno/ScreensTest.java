/*
 * Inherits the running app and the helpers of TestApp, and @BeforeEach only checks that the app is
 * connected. Tests open screens by command strings (wtx:, wfx:, dok:, dbr:) or by links, act
 * through numbered menu entries, cell and fill, then compare the database through query. query
 * joins the columns of a row with commas, and a null column is written as empty.
 */
package juno;

import static org.junit.jupiter.api.Assertions.*;

import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cForm;

import java.time.LocalDate;
import java.util.List;

import javax.swing.event.HyperlinkEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The screens of the stand-in framework, driven through the commands, controls and menus a user uses. */
class ScreensTest extends TestApp {
    @BeforeEach
    void connected() {
        assertTrue(app.connected());
    }

    /**
     * Inserts a FA01 row of type VF, prefix 01, binding rok, cdok, partner and date in that order.
     */
    void invoice(int rok, int cdok, String partner, LocalDate date) throws Exception {
        sql("INSERT INTO FA01(ROK,DDOK,PREFIX,CDOK,PARTNER,DAT_UP) VALUES(?,'VF','01',?,?,?)", rok, cdok, partner, java.sql.Date.valueOf(date));
    }

    @Test
    void warehousesAreAddedEditedDeletedAndSaved() throws Exception {
        cBrowseForm f = (cBrowseForm) command(app, "wtx:NZ151");
        cBrowse b = f.browse;
        // Entry 1 appends a row, and cell writes into the current row by column name, so the
        // second KOD goes into a new row.
        menu(f, 1);
        cell(b, "KOD", "S1");
        cell(b, "NAZEV", "Hlavní");
        cell(b, "DAT_UZAV", "31.12.2023");
        menu(f, 1);
        cell(b, "KOD", "S2");
        assertTrue(save(f));
        // S2 has only its key, so its other columns come back empty; 31.12.2023 is stored as
        // 2023-12-31.
        assertEquals(List.of("S1,Hlavní,2023-12-31", "S2,,"), query("SELECT KOD,NAZEV,DAT_UZAV FROM NZ151 ORDER BY KOD"));

        // Row 0 (S1) is made current before its name is edited; row 1 (S2) is made current so that
        // entry 2 deletes it, and one save writes both changes.
        edt(() -> b.scrollTo(0, 0));
        cell(b, "NAZEV", "Centrální");
        edt(() -> b.scrollTo(1, 0));
        menu(f, 2);
        assertTrue(save(f));
        assertEquals(List.of("S1,Centrální,2023-12-31"), query("SELECT KOD,NAZEV,DAT_UZAV FROM NZ151"));
    }

    @Test
    void closingDateIsReadOnlyWithoutTheRight() throws Exception {
        sql("INSERT INTO NZ151(KOD,NAZEV) VALUES('S1','Hlavní')");
        // Deleting the FX_ACM row with this key takes the right away from juno, who otherwise
        // holds it, as ServerTest shows.
        sql("DELETE FROM FX_ACM WHERE ACM_KEY='SK|UZ|'");
        cBrowseForm f = (cBrowseForm) command(app, "wtx:NZ151");
        assertEquals(1, f.browse.totalRows());
        assertFalse(editable(f.browse, "DAT_UZAV"));
        assertTrue(editable(f.browse, "NAZEV"));
    }

    @Test
    void assetSettingsAreLoadedAndSaved() throws Exception {
        sql("INSERT INTO EM00(ROK,MES) VALUES(2023,12)");
        cForm f = command(app, "wfx:EM00");
        assertEquals("2023", text(f, "ROK"));
        assertEquals("12", text(f, "MES"));
        fill(f, "ROK", "2024");
        fill(f, "MES", "6");
        assertTrue(save(f));
        assertEquals(List.of("2024,6"), query("SELECT ROK,MES FROM EM00"));
    }

    @Test
    void complaintIsCreatedOpenedPrintedAndDeleted() throws Exception {
        cBrowseForm list = (cBrowseForm) command(app, "wtx:REKLAMACE");
        // Entry 14 opens a form for a new complaint, and selected() returns that form.
        menu(list, 14);
        cForm f = selected();
        assertEquals("REKLAMACE", f.getName());
        fill(f, "ROK", "2024");
        fill(f, "PARTNER", "P1");
        menu(f, 1);
        cBrowse rows = (cBrowse) f.getControl("REKL02");
        cell(rows, "CENIK", "A1");
        cell(rows, "POCET_MJ", "2");
        cell(rows, "CENA_MJ", "50");
        assertTrue(save(f));
        assertEquals(List.of("2024,1,P1"), query("SELECT ROK,DOKLAD,PARTNER FROM REKLAMACE"));
        // CENA_C is computed on save as 2 × 50 = 100, and the first complaint of 2024 gets DOKLAD
        // 1.
        assertEquals(List.of("2024,1,A1,2,50,100"), query("SELECT ROK,DOKLAD,CENIK,POCET_MJ,CENA_MJ,CENA_C FROM REKL02"));
        // the reply ROK,DOKLAD reloads the complaint, its key now locked
        assertEquals("1", text(f, "DOKLAD"));
        assertFalse(edt(() -> f.getControl("DOKLAD").self().isEnabled()));
        edt(() -> f.close(true));

        // After entry 33 on the list, entry 32 opens the stored complaint in a form other than the
        // closed f, with its partner and its single line.
        menu(list, 33);
        menu(list, 32);
        cForm opened = selected();
        assertNotSame(f, opened);
        assertEquals("P1", text(opened, "PARTNER"));
        assertEquals(1, ((cBrowse) opened.getControl("REKL02")).totalRows());

        // Entry 100002 is recorded as a "wro:" message carrying the report name and its parameters
        // input, ROK and DOKLAD.
        menu(list, 100002);
        assertTrue(TestApp.messages.contains("wro: REKLAMACE\ninput=Y\nROK=2024\nDOKLAD=1"), TestApp.messages.toString());

        // Entry 15 deletes the complaint together with its lines, so both tables end up empty.
        menu(opened, 15);
        assertEquals(List.of(), query("SELECT ROK FROM REKLAMACE UNION ALL SELECT ROK FROM REKL02"));
    }

    @Test
    void failedSaveLeavesNothingAndKeepsTheNumber() throws Exception {
        cForm f = command(app, "wtx:REKLAMACE");
        menu(f, 14);
        f = selected();
        fill(f, "ROK", "2024");
        menu(f, 1);
        cBrowse rows = (cBrowse) f.getControl("REKL02");
        // A non-numeric price makes the save fail; nothing is written and DOKLAD stays empty, so
        // the retry still gets number 1.
        cell(rows, "CENA_MJ", "abc");
        assertFalse(save(f));
        assertTrue(TestApp.messages.contains("Chybné číslo: abc"), TestApp.messages.toString());
        assertEquals(List.of(), query("SELECT ROK FROM REKLAMACE UNION ALL SELECT ROK FROM REKL02"));
        assertEquals("", text(f, "DOKLAD"));
        cell(rows, "CENA_MJ", "5");
        assertTrue(save(f));
        assertEquals(List.of("2024,1,5"), query("SELECT A.ROK,A.DOKLAD,B.CENA_MJ FROM REKLAMACE A JOIN REKL02 B ON B.DOKLAD=A.DOKLAD"));
    }

    @Test
    void newIssuedInvoiceIsNumberedAndSavedWithItsLines() throws Exception {
        sql("INSERT INTO NZA46(KOD,NAZEV) VALUES('P1','Odběratel')");
        sql("INSERT INTO NZII10(KOD,I_O,DPH1_PROC,DPH2_PROC,KODDPH0,KODZDPH1,KODDDPH1,KODZDPH2,KODDDPH2) VALUES('T','O',12,21,'Z0','Z1','D1','Z2','D2')");
        // The existing VF number 1 of this year makes the new invoice number 2.
        invoice(year, 1, "P0", LocalDate.now());
        cForm f = command(app, "dok:VF");
        assertTrue(f instanceof cDokForm);
        assertEquals("VF", text(f, "DDOK"));
        fill(f, "PREFIX", "01");
        fill(f, "D_REZIM", "T");
        // fill returns whether the value was accepted; ROK is then derived from the year of
        // DAT_UP.
        assertTrue(fill(f, "DAT_UP", ctDateTime.todayStr()));
        assertEquals(Integer.toString(year), text(f, "ROK"));
        assertTrue(fill(f, "PARTNER", "P1"));
        menu(f, 1);
        cBrowse rows = (cBrowse) f.getControl("FA02");
        cell(rows, "TEXT", "Služba");
        cell(rows, "POCET_MJ", "2");
        cell(rows, "CENA_MJ", "100");
        // 2 × 100 is shown with two decimals before saving, while the database later holds 200.
        assertEquals("200.00", edt(() -> rows.getNamedColText("CENA_C")));
        assertTrue(save(f));
        assertEquals(List.of(year + ",VF,01,2,P1"), query("SELECT ROK,DDOK,PREFIX,CDOK,PARTNER FROM FA01 WHERE CDOK>1"));
        assertEquals(List.of(year + ",VF,01,2,Služba,200,,Z0"), query("SELECT ROK,DDOK,PREFIX,CDOK,TEXT,CENA_C,DPHP,DPHKODZ FROM FA02"));
        assertEquals("2", text(f, "CDOK"));
        // The number is also written back into the form's cDokEval, not only into its CDOK
        // control.
        assertEquals(2, ((cDokEval) f.uniEval).CDOK);
    }

    @Test
    void documentBrowseHasTheCommanderOfItsBrowseAndOpensADocument() throws Exception {
        invoice(year, 5, "P1", LocalDate.now());
        // One invoice of this year (5) and one of last year (3); the browse first lists only this
        // year's.
        invoice(year - 1, 3, "P2", LocalDate.of(year - 1, 1, 15));
        cForm f = command(app, "dbr:VF");
        cDokBrowse d = (cDokBrowse) f;
        assertEquals("FA01", d.browse.getName());
        assertEquals(List.of("5"), col(d.browse, "CDOK"));

        edt(() -> {
            // The first child of the tree root is the "Rok" node with one child per year;
            // selecting last year's child refilters the browse to invoice 3.
            TreeNode rok = ((TreeNode) d.tree.getModel().getRoot()).getChildAt(0);
            assertEquals("Rok", rok.toString());
            for (int i = 0; i < rok.getChildCount(); i++)
                if (rok.getChildAt(i).toString().equals(Integer.toString(year - 1)))
                    d.tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) rok.getChildAt(i)).getPath()));
            return null;
        });
        assertEquals(List.of("3"), col(d.browse, "CDOK"));

        // Entry 32 opens the current row of the document browse in a cDokForm.
        menu(d, 32);
        cForm dok = selected();
        assertTrue(dok instanceof cDokForm);
        assertEquals("3", text(dok, "CDOK"));
        assertEquals("P2", text(dok, "PARTNER"));
    }

    /** The user clicks a link of the program's HTML pane. */
    void link(String href) throws Exception {
        edt(() -> {
            freelance.HtmlPane p = app.createAppHtmlPane();
            // The href goes in as the event's description with a null URL, so the pane handles it
            // as a program command.
            p.hyperlinkUpdate(new HyperlinkEvent(p, HyperlinkEvent.EventType.ACTIVATED, null, href));
            return null;
        });
    }

    @Test
    void dialogCommandAndLinkOpenDocuments() throws Exception {
        invoice(year, 7, "P1", LocalDate.now());
        invoice(year, 8, "P2", LocalDate.now());
        // The link gives ROK;DDOK;PREFIX;CDOK and opens that document; the dokBrowse link below
        // opens a VF browse limited by the condition after @@, here to partner P2.
        link("juno_dok:" + year + ";VF;01;7");
        cForm dok = selected();
        assertTrue(dok instanceof cDokForm);
        assertEquals("7", text(dok, "CDOK"));

        link("dokBrowse:VF@@A.PARTNER='P2'~Partner P2");
        cDokBrowse b = (cDokBrowse) selected();
        assertEquals(List.of("8"), col(b.browse, "CDOK"));
    }

    @Test
    void contextMenuOfTheFocusedFormOpensItsLink() throws Exception {
        invoice(year, 7, "P1", LocalDate.now());
        // The HTML stored under HTMenu|lm_NZ151 becomes the content of the context menu that
        // cLocMenu.open shows for the focused NZ151 form.
        cApplet.resources.set("HTMenu|lm_NZ151", "<a href=\"juno_dok:" + year + ";VF;01;7\">Faktura 7</a>");
        command(app, "wtx:NZ151");
        cLocMenu lm = edt(cLocMenu::open);
        assertNotNull(lm);
        assertTrue(edt(() -> lm.RTobject.getText()).contains("Faktura 7"));
        edt(() -> {
            // Activating the menu's link closes the menu and opens invoice 7.
            lm.RTobject.hyperlinkUpdate(new HyperlinkEvent(lm.RTobject, HyperlinkEvent.EventType.ACTIVATED, null, "juno_dok:" + year + ";VF;01;7"));
            return null;
        });
        assertTrue(edt(lm::isClosed));
        cForm dok = selected();
        assertTrue(dok instanceof cDokForm);
        assertEquals("7", text(dok, "CDOK"));
    }
}
