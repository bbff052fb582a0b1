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

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cCheckBox;
import freelance.cChoice;
import freelance.cControl;
import freelance.cEdit;
import freelance.cForm;
import freelance.plus.controls.cRichText;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Partners, the price list and the code lists, driven from the main menu as a user does. */
class PartnersTest {
    JUNO app;
    /** What the user types into the next input boxes. */
    final Deque<String> typed = new ArrayDeque<>();

    @BeforeEach
    void start() throws Exception {
        app = TestApp.start();
        cApplet.Dialogs d = cApplet.dialogs;
        cApplet.dialogs = new cApplet.Dialogs() {
            public void message(String text, String title, int type) { d.message(text, title, type); }

            public boolean confirm(String text) { return d.confirm(text); }

            public String[] input(String title, String[] labels, String[] values) {
                return typed.isEmpty() ? d.input(title, labels, values) : new String[] { typed.poll() };
            }

            public String choose(String title, String[] items) { return d.choose(title, items); }

            public File[] files(String ext, boolean save, boolean multi) { return null; }
        };
    }

    @AfterEach
    void stop() throws Exception {
        edt(() -> {
            app.dispose();
            return null;
        });
    }

    cForm selected() throws Exception { return edt(app::selectedForm); }

    static List<String> col(cBrowse b, String col) throws Exception {
        return edt(() -> {
            List<String> l = new java.util.ArrayList<>();
            for (int r = 0; r < b.totalRows(); r++) l.add(b.getNamedColText(r, col));
            return l;
        });
    }

    /** The user clicks the toolbar control of the form with that name (a button or a check box). */
    static void click(cForm f, String name) throws Exception {
        edt(() -> {
            java.awt.Component c = cForm.getComponent(f.getContentPane(), name);
            ((AbstractButton) (c instanceof cCheckBox ? ((cCheckBox) c).getControl() : c)).doClick(0);
            return null;
        });
    }

    /** A new row of the browse with the cells typed in. */
    static void row(cBrowseForm f, String... cells) throws Exception {
        menu(f, 1);
        for (int i = 0; i < cells.length; i += 2) cell(f.browse, cells[i], cells[i + 1]);
    }

    static boolean last(String message) { return TestApp.messages.get(TestApp.messages.size() - 1).equals(message); }

    cForm newPartner(cForm card, String kod, String nazev) throws Exception {
        menu(card, 14);
        fill(card, "PARTNER", kod);
        fill(card, "NAZEV", nazev);
        return card;
    }

    @Test
    void partnersAreEnteredTheBlockedHiddenAndMergedIntoOne() throws Exception {
        cBrowseForm list = (cBrowseForm) command(app, "wtx:NZA46");
        menu(list, 1);
        cForm card = selected();
        assertTrue(fill(card, "PARTNER", " p1 "));
        assertEquals("P1", text(card, "PARTNER"));
        fill(card, "NAZEV", "Alfa");
        assertTrue(save(card));
        newPartner(card, "P2", "Beta");
        edt(() -> {
            card.getControl("BLOK").setText("A");
            return null;
        });
        assertTrue(save(card));
        assertEquals(List.of("P1"), col(list.browse, "KOD"));
        click(list, "CB_BLOK");
        assertEquals(List.of("P1", "P2"), col(list.browse, "KOD"));

        sql("INSERT INTO FA01(ROK,DDOK,PREFIX,CDOK,PARTNER) VALUES(2024,'VF','01',1,'P2')");
        edt(() -> {
            list.browse.selection(new int[] { 0, 1 });
            return null;
        });
        typed.add("P1");
        click(list, "PB_JOIN");
        assertEquals(List.of("P1"), col(list.browse, "KOD"));
        assertEquals(List.of("P1"), query("SELECT PARTNER FROM FA01"));

        menu(list, 32);
        cForm opened = selected();
        assertEquals("Alfa", text(opened, "NAZEV"));
        assertFalse(edt(() -> opened.getControl("PARTNER").self().isEnabled()));
    }

    @Test
    void partnerCardChecksItsCodeAndChangesIt() throws Exception {
        sql("INSERT INTO NZA46(KOD,NAZEV,ICO) VALUES('P1','Alfa strojírny','123')");
        sql("INSERT INTO FA01(ROK,DDOK,PREFIX,CDOK,PARTNER) VALUES(2024,'VF','01',1,'P1')");
        cBrowseForm list = (cBrowseForm) command(app, "wtx:NZA46");
        menu(list, 1);
        cForm card = selected(), added = card;
        assertFalse(fill(card, "PARTNER", "P1"));
        assertTrue(last("Záznam už existuje."));
        assertFalse(fill(card, "PARTNER", "  "));
        fill(card, "PARTNER", "P2");
        fill(card, "ICO", "123");
        assertTrue(last("Zadané IČO má již firma s kódem P1."));
        TestApp.answer = false;
        assertFalse(fill(card, "NAZEV", "Strojírny"));
        assertTrue(TestApp.messages.get(TestApp.messages.size() - 1).contains("název podobný zadanému"));
        TestApp.answer = true;
        assertTrue(fill(card, "NAZEV", "Strojírny Beta"));
        edt(() -> {
            ((cChoice) added.getControl("PRODEJ")).setSelectedIndex(1);
            return null;
        });
        fill(card, "WWW", "beta.cz");
        click(card, "PB_WWW");
        assertEquals(List.of("http://beta.cz"), TestApp.opened);
        assertTrue(save(card));
        assertEquals(List.of("P2,Strojírny Beta,N"), query("SELECT KOD,NAZEV,PRODEJ FROM NZA46 WHERE KOD='P2'"));
        click(card, "PB_BIZ");
        assertTrue(last("hp: rep_biz.hp\ninput=Y\nPARTNER=P2"));

        menu(list, 32);
        card = selected();
        assertEquals("", text(card, "PRODEJ"));
        typed.add("P9");
        click(card, "PB_RECODE");
        assertEquals("P9", text(card, "PARTNER"));
        assertEquals("Alfa strojírny", text(card, "NAZEV"));
        assertEquals(List.of("P9"), query("SELECT PARTNER FROM FA01"));
        // the code is taken: nothing changes
        typed.add("P2");
        click(card, "PB_RECODE");
        assertEquals(List.of("P2", "P9"), query("SELECT KOD FROM NZA46 ORDER BY KOD"));
        menu(card, 15);
        assertEquals(List.of("P2"), query("SELECT KOD FROM NZA46"));
    }

    /** The user clicks a link of the partner's address editor. */
    static void link(cRichText ed, String href) throws Exception {
        edt(() -> {
            ed.getPane().fireHyperlinkUpdate(new HyperlinkEvent(ed.getPane(), HyperlinkEvent.EventType.ACTIVATED, null, href));
            return null;
        });
    }

    /** The text the editor shows. */
    static String shown(cRichText ed) throws Exception {
        return edt(() -> ed.getPane().getDocument().getText(0, ed.getPane().getDocument().getLength()));
    }

    static void type(cForm f, String name, String value) throws Exception {
        edt(() -> {
            ((cControl) cForm.getComponent(f.getContentPane(), name)).setText(value);
            return null;
        });
    }

    @Test
    void partnerGetsAddressesAndAContactThroughTheCardsLinks() throws Exception {
        sql("INSERT INTO NZA46(KOD,NAZEV) VALUES('P1','Alfa')");
        sql("INSERT INTO NZA46(KOD,NAZEV) VALUES('P2','Jiný')");
        cBrowseForm list = (cBrowseForm) command(app, "wtx:NZA46");
        menu(list, 32);
        cForm card = selected();
        cRichText ed = (cRichText) card.getComponent("NZA47ED");
        assertTrue(shown(ed).contains("Přidat adresu"));
        link(ed, "unieval:NZA47_adresaAdd");
        type(card, "ULICE", "Dlouhá 1");
        type(card, "MISTO", "Praha");
        type(card, "IS_SADR", "A");
        type(card, "IS_FADR", "A");
        link(ed, "unieval:NZA47_saveAdresa");
        link(ed, "unieval:NZA47_adresaAdd");
        type(card, "ULICE", "Krátká 2");
        type(card, "MISTO", "Brno");
        link(ed, "unieval:NZA47_saveAdresa");
        assertEquals(List.of("1,P1,Dlouhá 1,Praha", "2,P1,Krátká 2,Brno"), query("SELECT A_KOD,PARTNER,ULICE,MISTO FROM NZA47 ORDER BY A_KOD"));
        assertEquals(List.of("1,1"), query("SELECT S_ADR,F_ADR FROM NZA46 WHERE KOD='P1'"));

        link(ed, "unieval:NZA47_kontaktAdd@int:2");
        type(card, "JMENO", "Jan Novák");
        type(card, "EMAIL", "jan@alfa.cz");
        link(ed, "unieval:NZA47_saveKontakt");
        assertEquals(List.of("1,2,Jan Novák,jan@alfa.cz"), query("SELECT A_KOD,ADRESA,JMENO,EMAIL FROM NZA48"));
        String html = shown(ed);
        assertTrue(html.contains("Sídlo/Fakt.adr.") && html.contains("Krátká 2") && html.contains("Jan Novák"), html);

        // the billing address moves to the second one; the contact is renamed
        link(ed, "unieval:NZA47_adresaEdit@int:2");
        assertEquals("Brno", edt(() -> ((cEdit) cForm.getComponent(card.getContentPane(), "MISTO")).getText()));
        type(card, "IS_FADR", "A");
        link(ed, "unieval:NZA47_saveAdresa");
        link(ed, "unieval:NZA47_kontaktEdit@int:2,,int:1");
        type(card, "JMENO", "Jana Nováková");
        link(ed, "unieval:NZA47_saveKontakt");
        assertEquals(List.of("1,2"), query("SELECT S_ADR,F_ADR FROM NZA46 WHERE KOD='P1'"));
        assertEquals(List.of("Jana Nováková"), query("SELECT JMENO FROM NZA48"));

        link(ed, "unieval:NZA47_kontaktDel@int:1");
        link(ed, "unieval:NZA47_adresaDel@int:2");
        assertEquals(List.of("1,1,"), query("SELECT A_KOD,S_ADR,F_ADR FROM NZA47 JOIN NZA46 ON KOD=PARTNER"));
        assertEquals(List.of(), query("SELECT A_KOD FROM NZA48"));
    }
}
