/*
 * UI tests of the VF document browse and what it opens: tree and menu filters, the search by
 * identification, the relations form, group actions on selected rows, the central register and
 * creation of documents from other data. Each test seeds FA01 through invoice and related tables
 * through sql, opens the browse by a dbr: command, and drives it with menu actions, node
 * selections and row selections. Results are checked both as the CDOK column of the browse and as
 * rows read back with query.
 */
package juno;

import static org.junit.jupiter.api.Assertions.*;

import freelance.cBrowse;
import freelance.cForm;

import java.awt.Component;
import java.awt.Window;
import java.time.LocalDate;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/** The document browses and what they reach (J34–J44): filters and tree, search, relations, group actions, the register. */
class DocumentBrowsesTest extends TestApp {
    void invoice(int rok, int cdok, String partner, String parc, LocalDate date, double kc) throws Exception {
        // Every invoice gets DDOK VF and prefix 01, so tests differ only by year, number, partner,
        // pairing number, date and amount.
        sql("INSERT INTO FA01(ROK,DDOK,PREFIX,CDOK,PARTNER,PARC,DAT_UP,KC) VALUES(?,'VF','01',?,?,?,?,?)", rok, cdok, partner, parc, java.sql.Date.valueOf(date), kc);
    }

    /** The user chooses the node of the browse's tree with the path of labels. */
    static void node(cDokBrowse d, String... path) throws Exception {
        edt(() -> {
            // Walks down from the root matching each label against toString of the children; the
            // last match wins, and a missing label fails with that label as message.
            TreeNode n = (TreeNode) d.tree.getModel().getRoot();
            for (String s : path) {
                TreeNode f = null;
                for (int i = 0; i < n.getChildCount(); i++)
                    if (n.getChildAt(i).toString().equals(s)) f = n.getChildAt(i);
                assertNotNull(f, s);
                n = f;
            }
            d.tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) n).getPath()));
            return null;
        });
    }

    @Test
    void filtersOfTheTreeAndMenusNarrowTheBrowse() throws Exception {
        // Three invoices of this year, one of the previous; UC01 gives 2 state 7 and 3 state 8,
        // and only 3 is left unpaid with 50.
        invoice(year, 1, "P1", "1", LocalDate.of(year, 1, 10), 100);
        invoice(year, 2, "P1", "2", LocalDate.of(year, 3, 5), 100);
        invoice(year, 3, "P2", "3", LocalDate.of(year, 3, 6), 100);
        invoice(year - 1, 4, "P2", "4", LocalDate.of(year - 1, 3, 6), 100);
        sql("INSERT INTO UC01(ROK,DDOK,PREFIX,CDOK,STAV) VALUES(?,'VF','01',2,7),(?,'VF','01',3,8)", year, year);
        sql("UPDATE FA01 SET NEZAPLA=CASE WHEN CDOK=3 THEN 50 ELSE 0 END");
        cDokBrowse d = (cDokBrowse) command(app, "dbr:VF");
        assertEquals(List.of("1", "2", "3"), col(d.browse, "CDOK"));
        // March keeps 2 and 3, and the label lists year and month.
        node(d, "Měsíc", "Březen");
        assertEquals(List.of("2", "3"), col(d.browse, "CDOK"));
        assertEquals("Rok=" + year + "  Měsíc=3  ", edt(() -> d.label.getText()));
        menu(d, 1003);  // Nezaúčtované: below 7 or without state
        menu(d, 1000);  // Letošní rok (the month is kept)
        // Both March invoices have states 7 or 8, so the unposted node is empty and the posted one
        // shows both.
        node(d, "Stav", "Nezaúčtované");
        assertEquals(List.of(), col(d.browse, "CDOK"));
        node(d, "Stav", "Zaúčtované");
        assertEquals(List.of("2", "3"), col(d.browse, "CDOK"));
        node(d, "Podmínka", "Nezaplacené");
        assertEquals(List.of("3"), col(d.browse, "CDOK"));
        assertTrue(edt(() -> d.label.getText()).endsWith("Nezaplacené"));
        node(d, "Podmínka", "Bez podmínky");
        node(d, "Stav", "Všechny");
        node(d, "Měsíc", "Celý rok");
        // The previous year alone shows invoice 4; Dnes then shows none, as it is dated in March.
        node(d, "Rok", Integer.toString(year - 1));
        assertEquals(List.of("4"), col(d.browse, "CDOK"));
        node(d, "Měsíc", "Dnes");
        assertEquals(List.of(), col(d.browse, "CDOK"));
        // The invoice dated today shows up under Dnes with the unposted state, although the year
        // chosen last was the previous one.
        invoice(year, 5, "P1", "5", LocalDate.now(), 100);
        node(d, "Stav", "Nezaúčtované");
        assertEquals(List.of("5"), col(d.browse, "CDOK"));
    }

    @Test
    void documentsAreFoundByTheirIdentification() throws Exception {
        for (int i = 1; i <= 5; i++) invoice(year, i, "P1", "", LocalDate.of(year, 2, 1), 0);
        invoice(year - 1, 9, "P1", "", LocalDate.of(year - 1, 2, 1), 0);
        cDokBrowse d = (cDokBrowse) command(app, "dbr:VF");
        // Queued answers: both years, kind VF, an empty field and numbers "1..2;9", a range plus a
        // list, find 1, 2 and 9 across the years.
        inputs.add(new String[] { year - 1 + ";" + year, "VF", "", "1..2;9" });
        menu(d, 4);
        assertTrue(TestApp.messages.contains("Hledání dokladů přes identifikaci"));
        // Sorted, so the check does not depend on browse order.
        assertEquals(List.of("1", "2", "9"), col(d.browse, "CDOK").stream().sorted().toList());
        menu(d, 4); // cancelled: the result stays
        assertEquals(3, d.browse.totalRows());
    }

    @Test
    void relationsShowParentsAndChildrenAndOpenThem() throws Exception {
        invoice(year, 1, "P1", "", LocalDate.now(), 0);
        invoice(year, 2, "P1", "", LocalDate.now(), 0);
        // OB 7 is a parent of VF 1, and VF 2 a child of VF 1 marked SOFT 'S'.
        sql("INSERT INTO RE01(ROK1,DDOK1,PREFIX1,CDOK1,ROK2,DDOK2,PREFIX2,CDOK2,SOFT) VALUES(?,'OB','01',7,?,'VF','01',1,NULL),(?,'VF','01',1,?,'VF','01',2,'S')",
            year, year, year, year);
        cDokBrowse d = (cDokBrowse) command(app, "dbr:VF");
        menu(d, 1004);
        cForm re = selected();
        assertEquals("RE", re.getName());
        cBrowse p = (cBrowse) re.getControl("RE01_P"), c = (cBrowse) re.getControl("RE01_C");
        assertEquals(List.of("OB"), col(p, "DDOK"));
        assertEquals(List.of("2"), col(c, "CDOK"));
        assertEquals(List.of("S"), col(c, "SOFT"));

        // Switching the form to document 2 with PB_ORIG shows 1 as parent and no children.
        fill(re, "CDOK", "2");
        edt(() -> {
            ((JButton) re.getControl("PB_ORIG")).doClick(0);
            return null;
        });
        assertEquals(List.of("1"), col(p, "CDOK"));
        assertEquals(0, c.totalRows());

        edt(() -> p.getTable().requestFocusInWindow());
        // An empty edt call lets the focus request settle before the menu action opens the parent,
        // closing the relations form.
        edt(() -> null);
        menu(re, 32);
        cForm dok = selected();
        assertTrue(dok instanceof cDokForm);
        assertEquals("1", text(dok, "CDOK"));
        assertTrue(edt(re::isClosed));
    }

    @Test
    void selectedDocumentsAreDeletedTogether() throws Exception {
        for (int i = 1; i <= 3; i++) invoice(year, i, "P1", "", LocalDate.now(), 0);
        sql("INSERT INTO FA02(ROK,DDOK,PREFIX,CDOK,TEXT) VALUES(?,'VF','01',1,'a'),(?,'VF','01',3,'b')", year, year);
        cDokBrowse d = (cDokBrowse) command(app, "dbr:VF");
        select(d.browse, 0, 2);
        // Declining the question keeps all three; accepting deletes 1 and 3 with their FA02 lines.
        TestApp.answer = false;
        menu(d, 100004);
        assertEquals(3, d.browse.totalRows());
        TestApp.answer = true;
        menu(d, 100004);
        assertEquals(List.of("2"), col(d.browse, "CDOK"));
        assertEquals(List.of("2"), query("SELECT CDOK FROM FA01"));
        assertEquals(List.of(), query("SELECT CDOK FROM FA02"));
    }

    @Test
    void unpaidAmountsAreRecomputedFromThePayments() throws Exception {
        invoice(year, 1, "P1", "2024001", LocalDate.now(), 1000);
        invoice(year, 2, "P2", "2024002", LocalDate.now(), 500);
        // Only account 311 is marked JEODB 'A'.
        sql("INSERT INTO NZ107(KOD,JEODB) VALUES('311','A'),('221','N')");
        sql("INSERT INTO UC02(ROK,DDOK,PREFIX,CDOK,M_D,UCET,PARTNER,PARC,KC) VALUES"
            + "(?,'VF','01',1,'M','311','P1','2024001',1000),(?,'BA','01',1,'D','311','P1','2024001',300),"
            + "(?,'BA','01',2,'D','311','P1','2024001',100),(?,'BA','01',2,'M','221','P1','2024001',400)", year, year, year, year);
        cDokBrowse d = (cDokBrowse) command(app, "dbr:VF");
        select(d.browse, 0, 1);
        menu(d, 100005);
        assertTrue(TestApp.messages.contains("Hotovo."));
        assertEquals(List.of("1,600", "2,500"), query("SELECT CDOK,NEZAPLA FROM FA01 ORDER BY CDOK"));
        // The browse shows the new amounts without being reopened.
        assertEquals(List.of("600", "500"), col(d.browse, "NEZAPLA"));
    }

    @Test
    void customActionOfTheFormSendsTheDocument() throws Exception {
        invoice(year, 7, "P1", "", LocalDate.now(), 0);
        cForm dok = edt(() -> cDokForm.edit(year, "VF", "01", 7));
        // Menu action 100017 sends a report with the document key and its partner.
        menu(dok, 100017);
        assertTrue(TestApp.messages.contains("hp: part_karta.hp\nROK=" + year + "\nDDOK=VF\nPREFIX=01\nCDOK=7\nPARTNER=P1"), TestApp.messages.toString());
    }

    @Test
    void centralRegisterShowsAccountingAndPrimaryViews() throws Exception {
        invoice(year, 7, "P1", "", LocalDate.now(), 0);
        // UC01 holds VF 7 and SV 3, so the accounting view lists both kinds.
        sql("INSERT INTO UC01(ROK,DDOK,PREFIX,CDOK,STAV,DAT_UP) VALUES(?,'VF','01',7,7,?),(?,'SV','01',3,NULL,?)",
            year, java.sql.Date.valueOf(LocalDate.now()), year, java.sql.Date.valueOf(LocalDate.now()));
        cDokBrowse d = (cDokBrowse) command(app, "dbr:uc01");
        assertTrue(d instanceof cCEDBrowse);
        assertEquals("Náhled=účetní  Rok=" + year + "  ", edt(() -> d.label.getText()));
        assertEquals(List.of("SV", "VF"), col(d.browse, "DDOK"));
        node(d, "Druh dokladu", "Faktury vydané");
        assertEquals(List.of("7"), col(d.browse, "CDOK"));
        // The primary view switches the browse to FA01, which has a PARTNER column, and opening a
        // row brings up the document itself.
        node(d, "Náhled", "Prvotní doklady");
        assertEquals("FA01", d.browse.getName());
        assertEquals(List.of("P1"), col(d.browse, "PARTNER"));
        assertTrue(edt(() -> d.label.getText()).startsWith("Náhled=prvotní doklady  Rok=" + year));
        menu(d, 32);
        cForm dok = selected();
        assertTrue(dok instanceof cDokForm);
        assertEquals("7", text(dok, "CDOK"));
        // each kind of the tree has its primary view
        sql("INSERT INTO FA11(ROK,DDOK,PREFIX,CDOK,PARTNER,DAT_UP) VALUES(?,'DF','01',4,'P2',?)", year, java.sql.Date.valueOf(LocalDate.now()));
        // The received-invoices node uses FA11, shown by partner P2 of the DF row.
        node(d, "Druh dokladu", "Faktury došlé");
        assertEquals(List.of("P2"), col(d.browse, "PARTNER"));
    }

    @Test
    void bankAndCashLinesOpenTheInvoiceByPartnerAndPairingNumber() throws Exception {
        invoice(year, 5, "P1", "777", LocalDate.now(), 0);
        sql("INSERT INTO BA01(ROK,DDOK,PREFIX,CDOK,DAT_UP) VALUES(?,'BA','01',1,?)", year, java.sql.Date.valueOf(LocalDate.now()));
        sql("INSERT INTO BA02(ROK,DDOK,PREFIX,CDOK,ORD,CR_DB,PARTNER,PARC,KC) VALUES(?,'BA','01',1,20,'C','P1','777',50)", year);
        sql("INSERT INTO PO01(ROK,DDOK,PREFIX,CDOK,V_P,DAT_UP) VALUES(?,'PP','01',1,'P',?)", year, java.sql.Date.valueOf(LocalDate.now()));
        sql("INSERT INTO PO02(ROK,DDOK,PREFIX,CDOK,ORD,PARTNER,PARC,KC) VALUES(?,'PP','01',1,20,'P1','777',50)", year);
        // In both combined views, choosing the PARC cell makes menu action 32 open invoice 5,
        // matched by P1 and 777, instead of the bank or cash document.
        for (String view : new String[] { "dbr:BA01BA02", "dbr:PO01PO02" }) {
            cDokBrowse b = (cDokBrowse) command(app, view);
            assertEquals(1, b.browse.totalRows());
            edt(() -> {
                b.browse.getTable().changeSelection(0, b.browse.getTable().convertColumnIndexToView(b.browse.colID("PARC")), false, false);
                return null;
            });
            menu(b, 32);
            cForm dok = selected();
            assertTrue(dok instanceof cDokForm, view);
            assertEquals("5", text(dok, "CDOK"));
            edt(() -> dok.close(true));
        }
    }

    @Test
    void click2PostButtonOffersSendingAndImport() throws Exception {
        cDokBrowse d = (cDokBrowse) command(app, "dbr:VF");
        // The Click2POST button is found by its tooltip; its send item is then searched in all
        // windows, keeping the first match.
        edt(() -> {
            for (Component c : d.toolbar.getComponents())
                if ("Click2POST - elektronická výměna dokladů".equals(((javax.swing.JComponent) c).getToolTipText())) ((JButton) c).doClick(0);
            return null;
        });
        edt(() -> {
            AbstractButton send = null;
            for (Window w : Window.getWindows()) send = send != null ? send : find(w, AbstractButton.class, b -> "Odeslat vybrané doklady...".equals(b.getText()));
            assertNotNull(send);
            send.doClick(0);
            return null;
        });
        assertEquals("CLICK2POST", selected().getName());
        // The sending form remembers the browse it was started from.
        assertSame(d, cDokBrowseEval.click2postSource);
    }

    @Test
    void relatedInvoiceIsCreatedFromTheMarkedOnes() throws Exception {
        invoice(year, 1, "P1", "", LocalDate.now(), 100);
        invoice(year, 2, "P2", "", LocalDate.now(), 200);
        sql("INSERT INTO FA02(ROK,DDOK,PREFIX,CDOK,ORD,TEXT) VALUES(?,'VF','01',2,20,'Služba')", year);
        cDokBrowse d = (cDokBrowse) command(app, "dbr:VF");
        // Only row 1, invoice 2 of P2 with one line, is marked before the local menu's VF_VF link
        // is activated.
        select(d.browse, 1);
        cLocMenu lm = edt(cLocMenu::open);
        edt(() -> {
            lm.RTobject.hyperlinkUpdate(new javax.swing.event.HyperlinkEvent(lm.RTobject, javax.swing.event.HyperlinkEvent.EventType.ACTIVATED, null, "wfx:VF_VF"));
            return null;
        });
        cForm f = selected();
        assertEquals("VF_VF", f.getName());
        fill(f, "PREFIX", "02");
        assertTrue(save(f));
        // The new invoice under prefix 02 gets number 1 and copies partner, amount and line; RE01
        // links VF 01 2 to it.
        assertEquals(List.of(year + ",02,1,P2,200"), query("SELECT ROK,PREFIX,CDOK,PARTNER,KC FROM FA01 WHERE PREFIX='02'"));
        assertEquals(List.of("02,Služba"), query("SELECT PREFIX,TEXT FROM FA02 WHERE PREFIX='02'"));
        assertEquals(List.of("VF,01,2,VF,02,1"), query("SELECT DDOK1,PREFIX1,CDOK1,DDOK2,PREFIX2,CDOK2 FROM RE01"));
        cForm dok = selected();
        assertTrue(dok instanceof cDokForm);
        assertEquals("02", text(dok, "PREFIX"));
        assertEquals("1", text(dok, "CDOK"));
    }

    @Test
    void documentIsFilledFromText() throws Exception {
        sql("INSERT INTO NZA46(KOD,NAZEV,ICO) VALUES('P1','Dodavatel','12345678')");
        edt(() -> {
            // HEADER and ROW blocks fill the document: the supplier's name and ICO select partner
            // P1, header values are taken only for the listed PREFIX and POZN, so FORM stays
            // empty, and row values for TEXT and POCET_MJ.
            cDokForm.openDokWithData("VF", "HEADER{\n\tDODAVATEL_NAZEV=Dodavatel\n\tDODAVATEL_ICO=12345678\n\tPREFIX=01\n\tPOZN=z textu\n\tFORM=X\n}\n"
                + "ROW{\n\tTEXT=Služba\n\tPOCET_MJ=2\n}\nROW{\n\tTEXT=Zboží\n}", "PREFIX,POZN", "TEXT,POCET_MJ");
            return null;
        });
        cForm f = selected();
        assertEquals("P1", text(f, "PARTNER"));
        assertEquals("z textu", text(f, "POZN"));
        assertEquals("", text(f, "FORM"));
        cBrowse rows = (cBrowse) f.getControl("FA02");
        assertEquals(List.of("Služba", "Zboží"), col(rows, "TEXT"));
        // The second ROW has no POCET_MJ, so only the first row's count is checked.
        assertEquals("2", edt(() -> rows.getNamedColText(0, "POCET_MJ")));
    }
}
