/*
 * Drives the partner card, the price list and several code lists end to end through the menus,
 * buttons and cells a user would touch, then checks the outcome both on screen and in the database
 * tables. Each test seeds rows with sql, opens a form with command, acts on it and asserts with
 * query, col, text or the last message. The static helpers row, link, shown, type and shownCol run
 * their Swing work inside edt so that reads and writes happen on the event thread.
 */
package juno;

import static org.junit.jupiter.api.Assertions.*;

import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cChoice;
import freelance.cControl;
import freelance.cEdit;
import freelance.cForm;
import freelance.plus.controls.cRichText;

import java.util.List;

import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.Test;

/** Partners, the price list and the code lists, driven from the main menu as a user does. */
class PartnersTest extends TestApp {
    /** A new row of the browse with the cells typed in. */
    static void row(cBrowseForm f, String... cells) throws Exception {
        // Cells come in name/value pairs after the menu step, so an odd count fails with an index
        // error on the missing value.
        menu(f, 1);
        for (int i = 0; i < cells.length; i += 2) cell(f.browse, cells[i], cells[i + 1]);
    }

    /**
     * Only types the code and name on the given card and returns that same card; nothing is saved
     * here.
     */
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
        // The code typed as " p1 " is accepted and stored trimmed and upper-cased, as the next
        // assertion shows.
        assertTrue(fill(card, "PARTNER", " p1 "));
        assertEquals("P1", text(card, "PARTNER"));
        fill(card, "NAZEV", "Alfa");
        assertTrue(save(card));
        // After a successful save the card no longer counts as modified.
        assertFalse(edt(card::modified));
        newPartner(card, "P2", "Beta");
        // Writes the text straight into the control; saving with BLOK set to A makes P2 a blocked
        // partner.
        type(card, "BLOK", "A");
        assertTrue(save(card));
        // Blocked partners stay out of the list until the CB_BLOK tick is clicked.
        assertEquals(List.of("P1"), col(list.browse, "KOD"));
        click(list, "CB_BLOK");
        assertEquals(List.of("P1", "P2"), col(list.browse, "KOD"));
        // the blocked partner's code is red in the first three columns
        assertEquals(List.of(false, true, false), edt(() -> {
            // Cells (0,0), (1,0) and (1,3) are checked; only (1,0), the code of P2 on the second
            // row, must be drawn red.
            javax.swing.JTable t = list.browse.getTable();
            List<Boolean> red = new java.util.ArrayList<>();
            for (int[] c : new int[][] { { 0, 0 }, { 1, 0 }, { 1, 3 } })
                red.add(t.prepareRenderer(t.getCellRenderer(c[0], c[1]), c[0], c[1]).getForeground() == java.awt.Color.red);
            return red;
        }));

        // An invoice that refers to P2, so the merge has to repoint it.
        sql("INSERT INTO FA01(ROK,DDOK,PREFIX,CDOK,PARTNER) VALUES(2024,'VF','01',1,'P2')");
        edt(() -> {
            // Both partners are selected, which is what the join works on.
            list.browse.selection(new int[] { 0, 1 });
            return null;
        });
        // The queued answer names P1 as the code that survives the merge.
        inputs.add(new String[] { "P1" });
        click(list, "PB_JOIN");
        assertEquals(List.of("P1"), col(list.browse, "KOD"));
        // The invoice now refers to P1 and P2 is gone from the list.
        assertEquals(List.of("P1"), query("SELECT PARTNER FROM FA01"));

        menu(list, 32);
        cForm opened = selected();
        assertEquals("Alfa", text(opened, "NAZEV"));
        // On an existing partner the code field is disabled; changing it goes through the recode
        // button instead.
        assertFalse(edt(() -> opened.getControl("PARTNER").self().isEnabled()));
    }

    @Test
    void partnerCardChecksItsCodeAndChangesIt() throws Exception {
        sql("INSERT INTO NZA46(KOD,NAZEV,ICO) VALUES('P1','Alfa strojírny','123')");
        sql("INSERT INTO FA01(ROK,DDOK,PREFIX,CDOK,PARTNER) VALUES(2024,'VF','01',1,'P1')");
        cBrowseForm list = (cBrowseForm) command(app, "wtx:NZA46");
        menu(list, 1);
        // The second name is needed because card is reassigned later and the lambda below may only
        // capture an effectively final variable.
        cForm card = selected(), added = card;
        // P1 already exists, so the code is refused with the "already exists" message.
        assertFalse(fill(card, "PARTNER", "P1"));
        assertTrue(last("Záznam už existuje."));
        // A blank code is refused as well.
        assertFalse(fill(card, "PARTNER", "  "));
        fill(card, "PARTNER", "P2");
        // Entering an ICO that P1 already has only warns and names the partner that holds it.
        fill(card, "ICO", "123");
        assertTrue(last("Zadané IČO má již firma s kódem P1."));
        // With the answer set to false, the similar-name question is declined and the name is
        // refused; "Strojírny" resembles "Alfa strojírny".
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
        // The button runs the rep_biz.hp script and passes input=Y and the partner's code.
        click(card, "PB_BIZ");
        assertTrue(last("hp: rep_biz.hp\ninput=Y\nPARTNER=P2"));

        menu(list, 32);
        card = selected();
        // P1 was saved without PRODEJ, so the choice shows empty.
        assertEquals("", text(card, "PRODEJ"));
        // The queued answer is the new code; the card, and the invoice that refers to P1, move to
        // P9 together.
        inputs.add(new String[] { "P9" });
        click(card, "PB_RECODE");
        assertEquals("P9", text(card, "PARTNER"));
        assertEquals("Alfa strojírny", text(card, "NAZEV"));
        assertEquals(List.of("P9"), query("SELECT PARTNER FROM FA01"));
        // the code is taken: nothing changes
        inputs.add(new String[] { "P2" });
        click(card, "PB_RECODE");
        // P2 and P9 are both still there, so the refused recode did not touch either partner.
        assertEquals(List.of("P2", "P9"), query("SELECT KOD FROM NZA46 ORDER BY KOD"));
        menu(card, 15);
        // After this menu step on the card, only P2 is left in the table.
        assertEquals(List.of("P2"), query("SELECT KOD FROM NZA46"));
    }

    @Test
    void mergingAndRecodingNeedTheirRight() throws Exception {
        sql("INSERT INTO NZA46(KOD,NAZEV) VALUES('P1','Alfa')");
        // Deleting this access row takes away the right to recode and merge.
        sql("DELETE FROM FX_ACM WHERE ACM_KEY='NZ|NZA46_RECODE'");
        cBrowseForm list = (cBrowseForm) command(app, "wtx:NZA46");
        // Without the right, the join button is not built at all, so the lookup returns null.
        assertNull(cForm.getComponent(list.getContentPane(), "PB_JOIN"));
        menu(list, 32);
        cForm card = selected();
        assertFalse(edt(() -> card.getControl("PB_RECODE").self().isEnabled()));
    }

    /** The user clicks a link of the partner's address editor. */
    static void link(cRichText ed, String href) throws Exception {
        edt(() -> {
            // The link is passed as the event's description with a null URL, which is where the
            // editor's listener reads the unieval command.
            ed.getPane().fireHyperlinkUpdate(new HyperlinkEvent(ed.getPane(), HyperlinkEvent.EventType.ACTIVATED, null, href));
            return null;
        });
    }

    /** The text the editor shows. */
    static String shown(cRichText ed) throws Exception {
        // Reads the whole document text, from offset 0 to its length.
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
        // DD is blocked, so the country picker below must hide it.
        sql("INSERT INTO NZ105(KOD,BLOK) VALUES('CZ',NULL),('DD','A')");
        cBrowseForm list = (cBrowseForm) command(app, "wtx:NZA46");
        menu(list, 32);
        cForm card = selected();
        cRichText ed = (cRichText) card.getComponent("NZA47ED");
        assertTrue(shown(ed).contains("Přidat adresu"));
        // Opens the form for a new address; the save link below stores it.
        link(ed, "unieval:NZA47_adresaAdd");
        type(card, "ULICE", "Dlouhá 1");
        type(card, "MISTO", "Praha");
        // F2 on the country picks a code of its code list, which hides the blocked ones
        edt(() -> {
            ((cEdit) cForm.getComponent(card.getContentPane(), "ZEME")).getActionMap().get("pick").actionPerformed(null);
            return null;
        });
        cBrowseForm countries = (cBrowseForm) selected();
        assertEquals(List.of("CZ"), col(countries.browse, "KOD"));
        // This menu step on the country list picks CZ into ZEME, which the query below confirms.
        menu(countries, 32);
        // A marks the address as both the seat and the billing address, so both S_ADR and F_ADR
        // point to address 1.
        type(card, "IS_SADR", "A");
        type(card, "IS_FADR", "A");
        link(ed, "unieval:NZA47_saveAdresa");
        link(ed, "unieval:NZA47_adresaAdd");
        type(card, "ULICE", "Krátká 2");
        type(card, "MISTO", "Brno");
        link(ed, "unieval:NZA47_saveAdresa");
        // Addresses are numbered 1 and 2 per partner; the second has no country, so ZEME is empty.
        assertEquals(List.of("1,P1,Dlouhá 1,Praha,CZ", "2,P1,Krátká 2,Brno,"), query("SELECT A_KOD,PARTNER,ULICE,MISTO,ZEME FROM NZA47 ORDER BY A_KOD"));
        assertEquals(List.of("1,1"), query("SELECT S_ADR,F_ADR FROM NZA46 WHERE KOD='P1'"));

        // The int:2 argument ties the new contact to address 2, which shows as ADRESA=2.
        link(ed, "unieval:NZA47_kontaktAdd@int:2");
        type(card, "JMENO", "Jan Novák");
        type(card, "EMAIL", "jan@alfa.cz");
        link(ed, "unieval:NZA47_saveKontakt");
        assertEquals(List.of("1,2,Jan Novák,jan@alfa.cz"), query("SELECT A_KOD,ADRESA,JMENO,EMAIL FROM NZA48"));
        String html = shown(ed);
        // The shown text is passed as the failure message so that a mismatch prints the whole
        // view.
        assertTrue(html.contains("Sídlo/Fakt.adr.") && html.contains("Krátká 2") && html.contains("Jan Novák"), html);

        // the billing address moves to the second one; the contact is renamed
        link(ed, "unieval:NZA47_adresaEdit@int:2");
        assertEquals("Brno", edt(() -> ((cEdit) cForm.getComponent(card.getContentPane(), "MISTO")).getText()));
        // Marking address 2 as billing moves F_ADR to 2 while S_ADR stays at 1.
        type(card, "IS_FADR", "A");
        link(ed, "unieval:NZA47_saveAdresa");
        // The arguments match the contact stored with ADRESA 2 and A_KOD 1.
        link(ed, "unieval:NZA47_kontaktEdit@int:2,,int:1");
        type(card, "JMENO", "Jana Nováková");
        link(ed, "unieval:NZA47_saveKontakt");
        assertEquals(List.of("1,2"), query("SELECT S_ADR,F_ADR FROM NZA46 WHERE KOD='P1'"));
        assertEquals(List.of("Jana Nováková"), query("SELECT JMENO FROM NZA48"));
        // a stored value with quotes comes back whole into the edit form
        link(ed, "unieval:NZA47_kontaktEdit@int:2,,int:1");
        type(card, "JMENO", "Jana \"Janička\" Nováková");
        link(ed, "unieval:NZA47_saveKontakt");
        // Reopening the contact after the save checks that the quotes survive being written into
        // the view and read back.
        link(ed, "unieval:NZA47_kontaktEdit@int:2,,int:1");
        assertEquals("Jana \"Janička\" Nováková", edt(() -> ((cEdit) cForm.getComponent(card.getContentPane(), "JMENO")).getText()));

        // Deleting address 2 clears F_ADR, which referred to it, but leaves S_ADR at 1; removing
        // the contact empties NZA48.
        link(ed, "unieval:NZA47_kontaktDel@int:1");
        link(ed, "unieval:NZA47_adresaDel@int:2");
        assertEquals(List.of("1,1,"), query("SELECT A_KOD,S_ADR,F_ADR FROM NZA47 JOIN NZA46 ON KOD=PARTNER"));
        assertEquals(List.of(), query("SELECT A_KOD FROM NZA48"));
    }

    @Test
    void priceListComputesVatPricesFiltersAndRefusesTakenCodes() throws Exception {
        // Barcode 999 of price list B1 and supplier P1 for item A2 are set up for the clash and
        // filter checks below.
        sql("INSERT INTO NZ158_CK(CENIK,CKOD) VALUES('B1','999')");
        sql("INSERT INTO NZ158_DOD(KOD,PARTNER) VALUES('A2','P1')");
        cBrowseForm f = (cBrowseForm) command(app, "wtx:NZ158");
        // With DPHSK 2 a net price of 100 gives 121.00, so that rate is 21%; typing 242 gross
        // gives 200.00 net.
        row(f, "KOD", "A1", "NAZEV", "Šroub", "DPHSK", "2", "CENA_BD", "100");
        assertEquals("121.00", edt(() -> f.browse.getNamedColText("CENA_SD")));
        cell(f.browse, "CENA_SD", "242");
        assertEquals("200.00", edt(() -> f.browse.getNamedColText("CENA_BD")));
        row(f, "KOD", "A2", "BLOK", "A");
        assertTrue(save(f));
        // A second A1 is refused with the "code already in the price list" message.
        row(f, "KOD", "A1");
        assertTrue(last("Tento kód 'A1' již v ceníku existuje."));
        // A code equal to a registered barcode is refused and the cell is left empty.
        cell(f.browse, "KOD", "999");
        assertTrue(last("V registru čárových kódů existuje záznam <br>[čár. kód / ceník]=[999 / B1],<br>kde se čár. kod shoduje s editovanou položkou '999'."));
        assertEquals("", edt(() -> f.browse.getNamedColText("KOD")));
        menu(f, 2);

        menu(f, 33);
        // A2 was saved blocked, so it appears only after SHOWACT is clicked.
        assertEquals(List.of("A1"), col(f.browse, "KOD"));
        click(f, "SHOWACT");
        assertEquals(List.of("A1", "A2"), col(f.browse, "KOD"));
        // a mouse press on the other row's cell shows that row's photo
        ImageToolbar photo = find(f, ImageToolbar.class, t -> true);
        edt(() -> {
            // Editing a cell between the two adjusting flags mimics a mouse press; the photo must
            // follow to A2 in row 1.
            f.browse.getTable().getSelectionModel().setValueIsAdjusting(true);
            f.browse.getTable().editCellAt(1, 1, null);
            f.browse.getTable().getSelectionModel().setValueIsAdjusting(false);
            return null;
        });
        assertTrue(edt(photo.tb.URL::getText).endsWith("nz158_A2.jpg"));
        type(f, "PARTNER", "P1");
        // The supplier filter keeps only the item that P1 supplies, A2.
        click(f, "SHOWDOD");
        assertEquals(List.of("A2"), col(f.browse, "KOD"));
    }

    @Test
    void priceListItemGetsPriceRows() throws Exception {
        // DPHSK 1 makes 100 net come out as 112.00 gross, a rate of 12%.
        sql("INSERT INTO NZ158(KOD,DPHSK) VALUES('A1',1)");
        sql("INSERT INTO NZ158(KOD,DPHSK) VALUES('A2',2)");
        sql("INSERT INTO NZ158_CENY(KOD,TYP_CENY,CENA_BD) VALUES('A2','X',5)");
        // the photo of the first row shows when the list opens
        assertTrue(edt(find(command(app, "wtx:NZ158"), ImageToolbar.class, t -> true).tb.URL::getText).endsWith("nz158_A1.jpg"));
        cBrowseForm f = (cBrowseForm) command(app, "wtx:NZ158_DET");
        // The detail follows the selected item A1, which has no price rows yet; A2's row stays
        // out.
        assertEquals(0, f.browse.totalRows());
        row(f, "TYP_CENY", "PC", "CENA_BD", "100");
        assertEquals("A1", edt(() -> f.browse.getNamedColText("KOD")));
        assertEquals("112.00", edt(() -> f.browse.getNamedColText("CENA_SD")));
        assertTrue(save(f));
        // The stored row keeps both prices, 100 net and 112 gross.
        assertEquals(List.of("A1,PC,100,112"), query("SELECT KOD,TYP_CENY,CENA_BD,CENA_SD FROM NZ158_CENY WHERE KOD='A1'"));
    }

    @Test
    void barcodesAreUniqueAndApartFromOtherItemsCodes() throws Exception {
        sql("INSERT INTO NZ158(KOD,NAZEV) VALUES('A2','Matice')");
        cBrowseForm f = (cBrowseForm) command(app, "wtx:NZ158_CK");
        // The barcode is trimmed of its spaces.
        row(f, "CENIK", "A1", "CKOD", " 8590001 ");
        assertEquals("8590001", edt(() -> f.browse.getNamedColText("CKOD")));
        // A1 is accepted as a barcode because no item has that code here, unlike A2 below.
        row(f, "CENIK", "A1", "CKOD", "A1");
        assertTrue(save(f));
        row(f, "CENIK", "A1", "CKOD", "8590001");
        assertTrue(last("Čárový kód '8590001' je již použit.(2)"));
        cell(f.browse, "CKOD", "A2");
        assertTrue(last("Čárový kód 'A2' se shoduje s ceníkovou položkou A2/Matice."));
        menu(f, 2);
        // Moves to the second saved row, whose barcode A1 is then changed to one that is already
        // taken.
        edt(() -> f.browse.scrollTo(1, 0));
        cell(f.browse, "CKOD", "8590001");
        assertTrue(last("Čárový kód '8590001' je již použit.(1)"));
        // ROWID order is insertion order; both saved rows are unchanged after the refused edits.
        assertEquals(List.of("A1,8590001", "A1,A1"), query("SELECT CENIK,CKOD FROM NZ158_CK ORDER BY ROWID"));
    }

    @Test
    void storageLocationGetsItsCodeAsAUniqueBarcode() throws Exception {
        cBrowseForm f = (cBrowseForm) command(app, "wtx:NZ151U");
        row(f, "KOD", "U1");
        row(f, "KOD", "U2");
        assertTrue(save(f));
        // Each location's barcode defaults to its own code.
        assertEquals(List.of("U1,U1", "U2,U2"), query("SELECT KOD,CAR_KOD FROM NZ151U ORDER BY KOD"));
        cell(f.browse, "CAR_KOD", "U1");
        // A taken barcode is refused and the cell goes back to U2.
        assertTrue(last("Čárový kód musí být jedinečný, Tento čárový kód ( U1 ) je již použit u umístění 'U1'."));
        assertEquals("U2", edt(() -> f.browse.getNamedColText("CAR_KOD")));
    }

    @Test
    void exchangeRatesAreListedForADate() throws Exception {
        sql("INSERT INTO NZ131(KOD,DATUM,KURZ,MN) VALUES('EUR',DATE '2024-03-01',25.1,1),('USD',DATE '2024-03-01',23,1),('EUR',DATE '2024-03-04',25.2,1)");
        cBrowseForm f = (cBrowseForm) command(app, "wtx:NZ131");
        // Before a date is entered, the list shows all three rates.
        assertEquals(3, f.browse.totalRows());
        edt(() -> {
            cEdit d = (cEdit) cForm.getComponent(f.getContentPane(), "DATUM");
            // Focus comes first, then the text, then the action that applies the date, as when a
            // user types it.
            d.dispatchEvent(new java.awt.event.FocusEvent(d, java.awt.event.FocusEvent.FOCUS_GAINED));
            d.setText("1.3.2024");
            d.postActionEvent();
            return null;
        });
        // Only the two rates dated 1 March remain.
        assertEquals(List.of("EUR", "USD"), col(f.browse, "KOD"));
        click(f, "PB_IMPORT");
        // The import button runs the imp_kurz.hp script.
        assertTrue(last("hp: imp_kurz.hp"));
    }

    @Test
    void vatRegimesAreFilteredByDirectionPartnerTaxDeductionAndBlock() throws Exception {
        sql("INSERT INTO NZII10(KOD,I_O,TUZ,DPH1_PROC,DPH2_PROC,NEODP,BLOK) VALUES"
            + "('V1','O','T',12,21,'A',NULL),('V2','I',NULL,12,21,'A','N'),('V3','O','E',12,21,'A',NULL),"
            + "('V4','O','T',0,0,'A',NULL),('V5','O','T',12,21,'N',NULL),('V6','O','T',12,21,'A','A')");
        cBrowseForm f = (cBrowseForm) command(app, "wtx:NZII10");
        // By default only V1 and V2 are listed; V3 to V6 each differ from V1 in a single column
        // that a filter tests.
        assertEquals(List.of("V1", "V2"), col(f.browse, "KOD"));
        type(f, "CH_I_O", "Výstup");
        // Choosing output direction drops V2, the only input regime.
        assertEquals(List.of("V1"), col(f.browse, "KOD"));
        // the tick applies with the next choice, which sets the browse's where anew
        click(f, "SHOWACT");
        type(f, "CH_I_O", "Vše");
        type(f, "CH_I_O", "Výstup");
        assertEquals(List.of("V1", "V6"), col(f.browse, "KOD"));
        type(f, "CH_DAN", "Pouze bez daně");
        type(f, "CH_PARTNER", "Vše");
        // Only-without-tax together with every partner type leaves V4, the regime with zero rates.
        assertEquals(List.of("V4"), col(f.browse, "KOD"));
        type(f, "CH_DAN", "Vše");
        type(f, "CH_ODPOCET", "Bez uplatnění");
        // The deduction filter picks V5, the only row with NEODP N.
        assertEquals(List.of("V5"), col(f.browse, "KOD"));
    }

    @Test
    void codeListsHideTheBlockedOnes() throws Exception {
        sql("INSERT INTO NZ105(KOD,BLOK) VALUES('CZ',NULL),('DD','A'),('SK','N')");
        sql("INSERT INTO NZ_KARTY(KOD,ZABLOK) VALUES('K1','A'),('K2',NULL)");
        cBrowseForm f = (cBrowseForm) command(app, "wtx:NZ105");
        // BLOK A hides a row, while N or NULL shows it.
        assertEquals(List.of("CZ", "SK"), col(f.browse, "KOD"));
        click(f, "SHOWACT");
        assertEquals(List.of("CZ", "DD", "SK"), col(f.browse, "KOD"));
        cBrowseForm k = (cBrowseForm) command(app, "wtx:NZ_KARTY");
        // The cards list hides rows by its own ZABLOK column.
        assertEquals(List.of("K2"), col(k.browse, "KOD"));
        click(k, "SHOWACT");
        assertEquals(List.of("K1", "K2"), col(k.browse, "KOD"));
    }

    @Test
    void personsGetTheirCodeAsAUniqueCardBarcodeAndTheBlockedAreHidden() throws Exception {
        sql("INSERT INTO NZ401(KOD,PRIJMENI,BLOK) VALUES('O0','Starý','A')");
        cBrowseForm f = (cBrowseForm) command(app, "wtx:NZ401");
        // O0 is blocked, so the list opens empty.
        assertEquals(0, f.browse.totalRows());
        row(f, "KOD", "O1", "PRIJMENI", "Novák", "JMENO", "Jan");
        row(f, "KOD", "O2");
        assertTrue(save(f));
        // Each new person's card barcode defaults to the person's code.
        assertEquals(List.of("O1,O1", "O2,O2"), query("SELECT KOD,CKOD FROM NZ401 WHERE BLOK IS NULL ORDER BY KOD"));
        row(f, "KOD", "O3");
        // A new row may not take a card barcode that O1 already uses.
        cell(f.browse, "CKOD", "O1");
        assertTrue(last("Čárový kód musí být jedinečný, Tento čárový kód ( O1 ) je již použit u uživatele 'O1'."));
        menu(f, 2);
        // The same uniqueness check applies when an existing row is edited.
        cell(f.browse, "CKOD", "O1");
        assertTrue(last("Čárový kód musí být jedinečný, Tento čárový kód ( O1 ) je již použit u uživatele 'O1'."));
        menu(f, 33);
        edt(() -> {
            // Row 0 is O1, because the blocked O0 is still hidden.
            f.browse.selection(new int[] { 0 });
            return null;
        });
        menu(f, 27);
        cForm labels = selected();
        // The labels form receives the selected code, the surname and name joined by a space, and
        // the source table.
        assertEquals("O1|Novák Jan|NZ401", text(labels, "LIST_KODY") + "|" + text(labels, "LIST_NAZVY") + "|" + text(labels, "FROM_TABLE"));
        click(f, "SHOWACT");
        assertEquals(List.of("O0", "O1", "O2"), col(f.browse, "KOD"));
    }

    static boolean shownCol(cBrowse b, String col) throws Exception {
        // A column removed from the view maps to -1, so false means the column is hidden.
        return edt(() -> b.getTable().convertColumnIndexToView(b.colID(col)) >= 0);
    }

    @Test
    void bankAccountBalanceNeedsItsRightAndHomebankingIsOffered() throws Exception {
        cBrowseForm f = (cBrowseForm) command(app, "wtx:NZII6");
        assertTrue(shownCol(f.browse, "AKT_STAV"));
        row(f, "KOD", "B1", "POC_STAV", "1000");
        // A new account's current balance starts at its opening balance of 1000.
        assertEquals("1000", edt(() -> f.browse.getNamedColText("AKT_STAV")));
        assertTrue(save(f));
        cell(f.browse, "POC_STAV", "500");
        // Changing the opening balance after the save does not change the current balance shown.
        assertEquals("1000", edt(() -> f.browse.getNamedColText("AKT_STAV")));
        // The homebanking button is absent while the ECOTRON|homebanking parameter is not set to
        // A.
        assertNull(cForm.getComponent(f.getContentPane(), "PB_HB"));

        // Deleting the right hides both balance columns, and setting the parameter to A adds the
        // homebanking buttons.
        sql("DELETE FROM FX_ACM WHERE ACM_KEY='BA|STAV|'");
        sql("UPDATE FX_PARAM SET VAL='A' WHERE NAME='ECOTRON|homebanking'");
        cBrowseForm g = (cBrowseForm) command(app, "wtx:NZII6");
        assertFalse(shownCol(g.browse, "AKT_STAV") || shownCol(g.browse, "POC_STAV"));
        click(g, "PB_HB");
        // Both buttons run their script with the code of the current account, B1.
        assertTrue(last("hp: hb_import.hp\nKOD=B1"));
        click(g, "PB_HBP");
        assertTrue(last("hp: hb_param.hp\nKOD=B1"));
    }

    @Test
    void cashRegisterBalanceNeedsItsRight() throws Exception {
        cBrowseForm f = (cBrowseForm) command(app, "wtx:PO00");
        row(f, "PREFIX", "P1", "POC_STAV", "300");
        assertEquals("300", edt(() -> f.browse.getNamedColText("AKT_STAV")));
        assertTrue(save(f));
        // Without the right, the cash register still lists P1 but hides both of its balance
        // columns.
        sql("DELETE FROM FX_ACM WHERE ACM_KEY='PO|STAV|'");
        cBrowseForm g = (cBrowseForm) command(app, "wtx:PO00");
        assertEquals(List.of("P1"), col(g.browse, "PREFIX"));
        assertFalse(shownCol(g.browse, "AKT_STAV") || shownCol(g.browse, "POC_STAV"));
    }
}
