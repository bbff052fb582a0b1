/*
 * Drives the stock issue form (SV) and stock receipt form (SP) the way a user would, against a
 * fresh database seeded before each test with warehouses, kinds, price types, items, prices, stock
 * cards and partners. Each test builds a document through issue, receipt or savedIssue, then
 * enters lines through line and cell. It checks the computed row values through col, num and
 * lines, the texts the program showed through messages, and the stored rows through query. The
 * rows helper picks the line browse by form name, so the same helpers serve both document types.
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

/** The stock issue SV and the stock receipt SP: pricing, stock, barcodes, the documents made from them. */
class StockDocumentsTest extends TestApp {
    /**
     * Seeds the data the expected numbers rest on: S1 holds 100 of A1 worth 600 and 3 of A2 worth
     * 12. A3 has no stock card and no price. VO caps discounts at 10 %, P2 has a 5 % discount, PZ
     * has PRODEJ 'N', and kind NA names supplier D1.
     */
    @BeforeEach
    void data() throws Exception {
        sql("INSERT INTO NZ151(KOD,NAZEV,VYP_CEN,STRED) VALUES('S1','Hlavní','P','ST1'),('S2','Pobočka','P','ST2')");
        sql("INSERT INTO NZ178V(KOD,NAZEV,TYP_CENY) VALUES('PR','Prodej','MO')");
        sql("INSERT INTO NZ178P(KOD,NAZEV,PARTNER) VALUES('NA','Nákup','D1')");
        sql("INSERT INTO NZ_158_TYPC(KOD,NAZEV,DLE_SK,RABAT,SLEVA_MAX,SV_SHOW) VALUES('MO','Maloobchod',NULL,NULL,NULL,'A'),"
            + "('VO','Velkoobchod',NULL,NULL,10,'A'),('NC','Nákup + 20 %','A',20,NULL,NULL)");
        sql("INSERT INTO NZ158(KOD,NAZEV,DPHSK,MJ_VYSKL,MJ_NASKL,TYP_CENY) VALUES('A1','Šroub',2,'KS','KS','MO'),('A2','Matice',1,'KS','BAL','MO'),"
            + "('A3','Sada',2,'KS','KS','MO')");
        sql("INSERT INTO NZ158_CENY(KOD,TYP_CENY,CENA_BD,CENA_SD) VALUES('A1','MO',10,12.1),('A1','VO',8,9.68),('A2','MO',5,5.6)");
        sql("INSERT INTO SK00(SKLAD,CENIK,AKT_POCET,AKT_CENA,MJ_VYSKL) VALUES('S1','A1',100,600,'KS'),('S1','A2',3,12,'KS')");
        sql("INSERT INTO NZA46(KOD,NAZEV,SLEVA_P,PRODEJ,POZN) VALUES('P1','Odběratel',NULL,NULL,NULL),('P2','Stálý zákazník',5,NULL,NULL),"
            + "('PZ','Dlužník',NULL,'N',NULL),('D1','Dodavatel',NULL,NULL,NULL)");
    }

    /**
     * The print template and the importer file are static, so a value set by one test would
     * otherwise still be set in the next.
     */
    @AfterEach
    void clearPrint() {
        cProdejnaEval.printData = null;
        SKBarcodeImporter.importFile = null;
    }

    /**
     * The receipt keeps its lines in the SK02 browse and any other form in SK12, the same tables
     * the queries below read.
     */
    static cBrowse rows(cForm f) throws Exception { return (cBrowse) f.getControl(f.getName().equals("SP") ? "SK02" : "SK12"); }

    static String col(cForm f, String col) throws Exception { return edt(() -> rows(f).getNamedColText(col)); }

    /**
     * Cells hold formatted text, so values are parsed back with string2double before numeric
     * comparison.
     */
    static double num(cForm f, String col) throws Exception { return cApplet.string2double(col(f, col)); }

    /** A new stock issue in S1 of kind PR for the partner, its header filled as a user does. */
    cForm issue(String partner) throws Exception {
        cForm f = command(app, "dok:SV");
        assertEquals("SV", text(f, "DDOK"));
        // The PREFIX result is not asserted; the date, kind and partner must each pass validation.
        // Kind PR brings the header price type MO.
        fill(f, "PREFIX", "S1");
        assertTrue(fill(f, "DAT_UP", today));
        assertTrue(fill(f, "DRUH", "PR"));
        assertTrue(fill(f, "PARTNER", partner));
        return f;
    }

    /** A new line of the item and count. */
    static void line(cForm f, String cenik, String pocet) throws Exception {
        // Menu entry 1 appends a row. A null count leaves the count cell untouched, which lets a
        // test enter a duplicate item without a count.
        menu(f, 1);
        cell(rows(f), "CENIK", cenik);
        if (pocet != null) cell(rows(f), "POCET_ZJ", pocet);
    }

    @Test
    void issueLinesArePricedFromThePriceListSavedAndInvoiced() throws Exception {
        cForm f = issue("P1");
        assertEquals("MO", text(f, "TYP_CENY"));
        line(f, "A1", "3");
        assertEquals("Šroub", col(f, "NAZEV"));
        assertEquals("MO", col(f, "TYP_CENY"));
        // A1 has VAT class 2, which the row shows as 21 %.
        assertEquals(21.0, num(f, "DPHP"));
        // Unit price 10 is A1's MO price without VAT, so DEV is 3 × 10 = 30.
        assertEquals(10.0, num(f, "CMZJ"));
        assertEquals(30.0, num(f, "DEV"));
        line(f, "A2", "5");
        // Only 3 of A2 are in stock, so a count of 5 warns. Lowering it to 2 gives DEV 2 × 5 = 10.
        assertTrue(messages.contains("Nedostatečné množtví na skladě, zbývá 3.0."), messages.toString());
        cell(rows(f), "POCET_ZJ", "2");
        assertEquals(3.0, num(f, "AKT_POCET"));
        assertEquals(10.0, num(f, "DEV"));
        // the same item again: the user goes to its row instead
        line(f, "A1", null);
        assertTrue(messages.contains("Tato položka již byla zapsána. Přejete si přejít na nalezený řádek?"));
        assertEquals(2, (int) edt(() -> rows(f).totalRows()));
        assertEquals(0, (int) edt(() -> rows(f).rowCurrent()));
        // As the first issue in this database it gets number 1. With no discount, KC equals DEV on
        // each stored line.
        assertTrue(save(f));
        assertEquals("1", text(f, "CDOK"));
        assertEquals(List.of("A1,3,10,30,30", "A2,2,5,10,10"), query("SELECT CENIK,POCET_ZJ,CMZJ,DEV,KC FROM SK12 ORDER BY ORD"));
        // Menu entry 33 reloads the saved document, and the header total KC is 30 + 10 = 40.
        menu(f, 33);
        assertEquals("40", text(f, "KC"));

        // With no invoice yet, menu 70001 opens the SV_VF dialog. Saving it with prefix 01 creates
        // invoice VF/01/1 with the issue's lines, and RE01 links the two documents.
        menu(f, 70001);
        cForm dlg = selected();
        assertEquals("SV_VF", dlg.getName());
        fill(dlg, "PREFIX", "01");
        assertTrue(save(dlg));
        cForm vf = selected();
        assertEquals("VF", text(vf, "DDOK"));
        assertEquals("P1", text(vf, "PARTNER"));
        assertEquals(List.of("A1,Šroub,3,10,30", "A2,Matice,2,5,10"), query("SELECT CENIK,TEXT,POCET_MJ,CENA_MJ,CENA_C FROM FA02 ORDER BY ORD"));
        assertEquals(List.of(year + ",SV,S1,1," + year + ",VF,01,1"), query("SELECT ROK1,DDOK1,PREFIX1,CDOK1,ROK2,DDOK2,PREFIX2,CDOK2 FROM RE01"));
        // the issue has its invoice now: the menu prints it
        menu(f, 70001);
        // The second use finds the linked invoice and sends its print request, which the test
        // dialogs record as a message.
        assertTrue(messages.contains("wro: VF\ninput=Y\nROK=" + year + "\nDDOK=VF\nPREFIX=01\nCDOK=1"), messages.toString());
    }

    @Test
    void linePriceFollowsPriceTypesUnitsDiscountsAndVat() throws Exception {
        // Sets the SV_kalkCena parameter to this class name; the prices below are checked as the
        // form computes them with this setting.
        sql("UPDATE FX_PARAM SET VAL='juno.NoSuchCalculator' WHERE NAME='SV_kalkCena'");
        cForm f = issue("P2");
        cBrowse b = rows(f);
        line(f, "A1", "2");
        assertEquals(5.0, num(f, "SLEVA_P"));
        // P2's 5 % discount applies: 2 × 10 × 0.95 = 19.
        assertEquals(19.0, num(f, "DEV"));
        // another price type of the row; its maximal discount
        cell(b, "TYP_CENY", "VO");
        assertEquals(8.0, num(f, "CMZJ"));
        cell(b, "SLEVA_P", "15");
        // 15 % is above VO's 10 % maximum, so the discount is set back to 10 with a message.
        assertTrue(messages.contains("Maximální sleva pro tuto cenovou hladinu je 10.0%."), messages.toString());
        assertEquals(10.0, num(f, "SLEVA_P"));
        cell(b, "PRIR_P", "-1");
        assertTrue(messages.contains("Záporná přirážka není povolena."));
        cell(b, "PRIR_P", "10");
        // With price 8, markup 10 % and discount 10 %, DEV is 2 × 8 × 1.1 × 0.9 = 15.84.
        assertEquals(15.84, num(f, "DEV"), 1e-9);
        // the purchase price type "=" gives no price and locks the price cells
        cell(b, "TYP_CENY", "=");
        assertEquals(0.0, num(f, "CMZJ"));
        assertFalse(editable(b, "CMZJ"));
        cell(b, "TYP_CENY", "MO");
        assertTrue(editable(b, "CMZJ"));
        // units: a unit of the item keeps the price, another one cannot be converted
        cell(b, "ZJ", "XX");
        assertTrue(messages.contains("Jednotku nelze převést na skladovou."));
        cell(b, "ZJ", "KS");
        // prices with VAT and in a foreign currency
        assertTrue(fill(f, "ZPUS_DPH", "1"));
        // Prices with VAT take A1's MO price 12.10, and exchange rate 2 halves it to 6.05.
        assertEquals(12.1, num(f, "CMZJ"));
        assertTrue(fill(f, "KURZ", "2"));
        assertEquals(6.05, num(f, "CMZJ"));
        // The row is back on MO with the 5 % partner discount and the 10 % markup. DEV is 6.05 × 2
        // × 1.1 × 0.95 = 12.6445, stored as 12.64, and KC doubles that at rate 2.
        assertEquals(12.64 * 2, num(f, "KC"), 1e-9); // DEV 6.05 * 2 * 1.1 * 0.95 in two decimals

        // the partner's price type; an item without it falls back to the price list's with a warning
        fill(f, "KURZ", "1");
        fill(f, "ZPUS_DPH", "0");
        fill(f, "PAR_TYP_CENY", "VO");
        // "*" takes the price type from the partner, here VO. A2 has no VO price, so its row falls
        // back to MO at 5.
        fill(f, "TYP_CENY", "*");
        line(f, "A2", "1");
        assertTrue(messages.contains("Cena 'Dle partnera' není k dispozici, bude použita 'Dle ceníku'."));
        assertEquals("MO", col(f, "TYP_CENY"));
        assertEquals(5.0, num(f, "CMZJ"));
        // A3 gets a VO price just before its line is entered, so its row keeps VO at 7.
        sql("INSERT INTO NZ158_CENY(KOD,TYP_CENY,CENA_BD) VALUES('A3','VO',7)");
        line(f, "A3", "1");
        assertEquals("VO", col(f, "TYP_CENY"));
        assertEquals(7.0, num(f, "CMZJ"));
        // an amount typed on a line of a full discount gives no infinite unit price
        cell(rows(f), "TYP_CENY", "MO");
        cell(rows(f), "SLEVA_P", "100");
        cell(rows(f), "DEV", "5");
        // Double.parseDouble reads the raw cell text, so an "Infinity" text would also fail this
        // check. The unit price must be 0 after an amount is typed on a row with a 100 % discount.
        assertEquals(0.0, Double.parseDouble(col(f, "CMZJ")));
    }

    @Test
    void priceTypesComeFromWarehouseKindAndListAndRetypeTheRows() throws Exception {
        // The warehouse's own price type VO replaces kind PR's MO, both on the header and on new
        // rows.
        sql("UPDATE NZ151 SET TYP_CENY='VO' WHERE KOD='S1'");
        sql("INSERT INTO NZ178V(KOD,NAZEV,TYP_CENY) VALUES('VE','Velkoobchod','NC')");
        cForm f = issue("P1");
        assertEquals("VO", text(f, "TYP_CENY"));
        line(f, "A1", "1");
        assertEquals("VO", col(f, "TYP_CENY"));
        assertEquals(8.0, num(f, "CMZJ"));
        // a type of the kind priced from the stock card is kept recalculated and locked
        sql("UPDATE NZ151 SET TYP_CENY=NULL WHERE KOD='S1'");
        // Warehouse S1 no longer has a price type, so switching to kind VE retypes the existing
        // row to NC, sets its price to 0 and locks the amount.
        assertTrue(fill(f, "DRUH", "VE"));
        assertEquals("NC", col(f, "TYP_CENY"));
        assertEquals(0.0, num(f, "CMZJ"));
        assertFalse(editable(rows(f), "DEV"));
        // a partner sales are refused to
        assertFalse(fill(f, "PARTNER", "PZ"));
        assertTrue(messages.contains("Partnerovi je prodej zakázán."));
    }

    /** A saved issue of S1 for P1 with the lines (item, count), shown again as loaded. */
    cForm savedIssue(String... lines) throws Exception {
        cForm f = issue("P1");
        // The varargs come in item, count pairs, so an odd length would fail on the missing count.
        for (int i = 0; i < lines.length; i += 2) line(f, lines[i], lines[i + 1]);
        assertTrue(save(f));
        // Reloading shows the lines as they were stored, not as they were typed.
        menu(f, 33);
        return f;
    }

    @Test
    void shortStockIsWarnedColouredAndCut() throws Exception {
        cForm f = savedIssue("A2", "2");
        cBrowse b = rows(f);
        assertEquals(3.0, num(f, "AKT_POCET"));
        // After the reload the card still shows 3 of A2, so a count of 6 warns.
        cell(b, "POCET_ZJ", "6");
        assertTrue(messages.contains("Nedostatečné množtví na skladě, zbývá 3.0."), messages.toString());
        // a new line over its stock is red, one within it is not
        line(f, "A1", "150");
        assertTrue(messages.contains("Nedostatečné množtví na skladě, zbývá 100.0."));
        // Row 1 asks for 150 of A1 while 100 are in stock, so its count is painted red; 90 is
        // within stock and is not.
        assertEquals(java.awt.Color.red, colour(b, 1));
        cell(b, "POCET_ZJ", "90");
        assertNotEquals(java.awt.Color.red, colour(b, 1));
        cell(b, "POCET_ZJ", "150");
        edt(() -> {
            b.getTable().setRowSelectionInterval(0, 1);
            return null;
        });
        // Menu 70006, once confirmed, trims the selected rows to the stock: A2 from 6 to 3 and A1
        // from 150 to 100.
        menu(f, 70006);
        assertTrue(messages.contains("Oříznout vydávaná množství podle stavu skladu?"));
        assertEquals(List.of("A2,3", "A1,100"), lines(f, "CENIK", "POCET_ZJ"));
    }

    /** The colour of the count of the row as the browse paints it. */
    static java.awt.Color colour(cBrowse b, int row) throws Exception {
        return edt(() -> {
            javax.swing.JTable t = b.getTable();
            // The browse's column index is converted to the table's view index because the two can
            // differ. prepareRenderer gives the colours the cell would be painted with.
            int vc = t.convertColumnIndexToView(b.colID("POCET_ZJ"));
            return t.prepareRenderer(t.getCellRenderer(row, vc), row, vc).getForeground();
        });
    }

    @Test
    void linesAreEnteredByBarcode() throws Exception {
        sql("INSERT INTO NZ158_CK(CENIK,CKOD,POCET,MJ) VALUES('A1','8590001',NULL,NULL),('A2','8590002',4,'KS')");
        cForm f = issue("P1");
        // The barcode column stays out of the view until the SHOW_CKOD header field is set to A.
        assertFalse(edt(() -> rows(f).getTable().convertColumnIndexToView(rows(f).colID("CKOD")) >= 0));
        assertTrue(fill(f, "SHOW_CKOD", "A"));
        menu(f, 1);
        cell(rows(f), "CKOD", "8590002");
        assertEquals(2, (int) edt(() -> rows(f).totalRows()));
        // Barcode 8590002 stands for 4 of A2, so row 0 gets count 4 and DEV 4 × 5 = 20. The browse
        // then holds two rows, and the next code goes into row 1.
        assertEquals(List.of("A2", "4", "20"), List.of(edt(() -> rows(f).getNamedColText(0, "CENIK")), String.valueOf((int) cApplet.string2double(edt(() -> rows(f).getNamedColText(0, "POCET_ZJ")))),
            String.valueOf((int) cApplet.string2double(edt(() -> rows(f).getNamedColText(0, "DEV"))))));
        // An item code typed as a barcode also finds its item.
        cell(rows(f), "CKOD", "A1");
        assertEquals("Šroub", edt(() -> rows(f).getNamedColText(1, "NAZEV")));
        cell(rows(f), "CKOD", "000");
        assertTrue(messages.contains("Záznam nebyl nalezen. [CKOD]"), messages.toString());
    }

    @Test
    void issueIsReversedTransferredAndItsReceiptPrinted() throws Exception {
        cForm f = savedIssue("A1", "3", "A2", "2");
        // Menu 70002, once confirmed, creates reversal issue number 2 flagged JE_STORNO. It has
        // the same lines with negated counts and amounts.
        menu(f, 70002);
        assertTrue(messages.contains("Přejete si výdej stornovat?"));
        cForm s = selected();
        assertEquals("2", text(s, "CDOK"));
        assertEquals(List.of("1,2,A1,-3,-30", "1,2,A2,-2,-10"), query("SELECT B.JE_STORNO,B.CDOK,A.CENIK,A.POCET_ZJ,A.DEV FROM SK12 A JOIN SK11 B ON B.CDOK=A.CDOK WHERE A.CDOK=2 ORDER BY ORD"));
        answer = false;
        // A reversal already exists. Answering no to the question refuses another one, so SK11
        // still holds two headers.
        menu(f, 70002);
        assertTrue(messages.contains("Již existuje storno výdejky, přejete si vytvořit další?"));
        assertEquals(List.of("2"), query("SELECT COUNT(*) FROM SK11"));

        chosen.add("S2 - Pobočka");
        // Menu 70003 offers only S2 as the target warehouse. Choosing it creates a receipt in S2
        // with the issue's items, counts and prices. A second attempt is refused.
        menu(f, 70003);
        assertArrayEquals(new String[] { "S2 - Pobočka" }, choices.get(choices.size() - 1));
        cForm sp = selected();
        assertEquals("SP", sp.getName());
        assertEquals("S2", text(sp, "PREFIX"));
        assertEquals(List.of("A1,3,10", "A2,2,5"), query("SELECT CENIK,POCET_ZJ,CMZJ FROM SK02 WHERE PREFIX='S2' ORDER BY ORD"));
        menu(f, 70003);
        assertTrue(messages.contains("Již existuje převodka."));

        cProdejnaEval.printData = "@@(rows)|@@(celkem)";
        // The print dialog is opened later on the event thread rather than through edt, so that
        // edt does not wait on it. The loop then polls for up to 100 × 50 ms for it to show.
        javax.swing.SwingUtilities.invokeLater(() -> f.onMenu(new freelance.cMenu(70000, null)));
        PrintPane.Dlg d = null;
        for (int i = 0; i < 100 && d == null; i++) {
            Thread.sleep(50);
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof PrintPane.Dlg && w.isShowing()) d = (PrintPane.Dlg) w;
        }
        assertNotNull(d);
        PrintPane.Dlg dlg = d;
        String page = edt(() -> dlg.TEXT.getText());
        edt(() -> {
            dlg.dispose();
            return null;
        });
        // The page must name both items and give the total with VAT: 3 × 12.10 + 2 × 5.60 = 47.50.
        assertTrue(page.contains("roub") && page.contains("Matice") && page.contains("47.50"), page);
    }

    static List<String> lines(cForm f, String... cols) throws Exception {
        return edt(() -> {
            List<String> l = new java.util.ArrayList<>();
            cBrowse b = rows(f);
            for (int r = 0; r < b.totalRows(); r++) {
                StringBuilder sb = new StringBuilder();
                for (String c : cols) {
                    String v = b.getNamedColText(r, c);
                    double d = cApplet.string2double(v);
                    // A whole, non-zero number is printed without decimals, so "3.00" becomes 3.
                    // Any text that reads as 0 or as a fraction stays verbatim.
                    sb.append(sb.length() > 0 ? "," : "").append(d != 0 && d == Math.rint(d) ? Long.toString((long) d) : v);
                }
                l.add(sb.toString());
            }
            return l;
        });
    }

    @Test
    void linesAreImportedIntoAnIssue(@org.junit.jupiter.api.io.TempDir File dir) throws Exception {
        savedIssue("A1", "3");
        cForm f = issue("P1");
        // The input gives year, type, prefix and number of the saved issue SV/S1/1, so menu 70004
        // copies its line.
        inputs.add(new String[] { Integer.toString(year), "SV", "S1", "1" });
        menu(f, 70004);
        assertEquals(List.of("A1,3,10"), lines(f, "CENIK", "POCET_ZJ", "CMZJ"));
        // the partner's reservations of this warehouse
        sql("INSERT INTO OB01(ROK,DDOK,PREFIX,CDOK,PARTNER) VALUES(?,'OD','R',1,'P1')", year);
        // The reservation ordered 4 of A2, of which 1 was delivered, so the import adds a row of
        // 3.
        sql("INSERT INTO OB02(ROK,DDOK,PREFIX,CDOK,ORD,CENIK,MJ,POCET_MJ,DODANO,ZJ_VJ,CENA_MJ,SKLAD,SLEVA_P,PRIR_P) VALUES(?,'OD','R',1,20,'A2','KS',4,1,1,6,'S1',0,0)", year);
        inputs.add(new String[] { "", "", "A", "N" });
        DocumentsTest.menuItem(f, "Import rezervací partnera");
        assertEquals(List.of("A1,3", "A2,3"), lines(f, "CENIK", "POCET_ZJ"));
        // the marked stock cards of the open list
        cBrowseForm cards = (cBrowseForm) command(app, "wtx:SK00");
        edt(() -> {
            cards.browse.getTable().selectAll();
            return null;
        });
        // Every stock card in the list is selected. For A1, already on the document, the answer is
        // no, so the card is still added as a new row. Each card adds a row of 1.
        answer = false;
        DocumentsTest.menuItem(f, "Import označených skladových karet");
        assertTrue(messages.contains("Tato položka již byla zapsána. Přejete si přejít na nalezený řádek?"));
        assertEquals(List.of("A1,3", "A2,3", "A1,1", "A2,1"), lines(f, "CENIK", "POCET_ZJ"));
        // the stock card open in its form
        select(cards.browse, 1);
        menu(cards, 32);
        DocumentsTest.menuItem(f, "Import ze skladové karty");
        assertEquals("A2,1", lines(f, "CENIK", "POCET_ZJ").get(4));
        // a barcode file
        sql("INSERT INTO NZ158_CK(CENIK,CKOD) VALUES('A2','8590002')");
        file = new File(dir, "kody.dat");
        // The file holds two lines for the same barcode, 2 and 1. The import adds a single row
        // with count 3.
        java.nio.file.Files.writeString(file.toPath(), "|8590002|2|\n|8590002|1|\n");
        menu(f, 70007);
        assertEquals("A2,3", lines(f, "CENIK", "POCET_ZJ").get(5));
        // recalculation of all prices
        sql("UPDATE NZ158_CENY SET CENA_BD=CENA_BD*2");
        // Menu 70009 reprices every row from the doubled list prices: A1 at 20 and A2 at 10.
        menu(f, 70009);
        assertEquals(List.of("A1,20", "A2,10", "A1,20", "A2,10", "A2,10", "A2,10"), lines(f, "CENIK", "CMZJ"));
    }

    @Test
    void issueHeaderRulesAndRights() throws Exception {
        // Kind PR now names P2, so choosing the kind fills in the partner. Warehouse S1 fills the
        // cost centre ST1.
        sql("UPDATE NZ178V SET PARTNER='P2' WHERE KOD='PR'");
        cForm f = command(app, "dok:SV");
        fill(f, "PREFIX", "S1");
        assertEquals("ST1", text(f, "STRED"));
        // Adding a line before the kind and price type are known is refused with a message.
        menu(f, 1);
        assertTrue(messages.contains("Musí být zadán druh výdeje a typ ceny."));
        fill(f, "DAT_UP", today);
        fill(f, "DRUH", "PR");
        assertEquals("P2", text(f, "PARTNER"));
        line(f, "A1", "1");
        menu(f, 1);
        // A header discount, once confirmed, is written to every row.
        fill(f, "SLEVA_P", "7");
        assertTrue(messages.contains("Přejete si slevu zapsat do všech řádků?"));
        assertEquals(7.0, cApplet.string2double(edt(() -> rows(f).getNamedColText(0, "SLEVA_P"))));
        fill(f, "PARTNER", "");
        // The save fails on the empty partner and reports the missing field.
        assertFalse(save(f));
        assertTrue(messages.contains("Není zadáno pole PARTNER."));
        fill(f, "PARTNER", "P1");
        fill(f, "KJ", "K1");
        edt(() -> rows(f).setNamedColText(0, "KJ", "K1"));
        assertTrue(save(f));
        assertEquals(List.of("A1,K1"), query("SELECT CENIK,KJ FROM SK12"));
        // Changing the header KJ also rewrites the KJ of the existing row.
        fill(f, "KJ", "K2");
        assertEquals("K2", edt(() -> rows(f).getNamedColText(0, "KJ")));
        edt(() -> f.close(true));

        // without the price rights the prices and discounts stay as calculated
        sql("DELETE FROM FX_ACM WHERE ACM_KEY IN ('SK|SVCSL|','SK|SVCMZJ|')");
        cForm g = issue("P1");
        line(g, "A1", "1");
        assertFalse(editable(rows(g), "CMZJ"));
        assertTrue(editable(rows(g), "PRIR_P"));
        assertFalse(edt(() -> g.getControl("TYP_CENY").self().isEnabled()));
    }

    /** A new stock receipt in S1 of kind NA (supplier D1) dated today. */
    cForm receipt() throws Exception {
        cForm f = command(app, "dok:SP");
        assertEquals("SP", text(f, "DDOK"));
        fill(f, "PREFIX", "S1");
        assertTrue(fill(f, "DAT_UP", today));
        // Kind NA names supplier D1, so the partner is filled in without being typed.
        assertTrue(fill(f, "DRUH", "NA"));
        assertEquals("D1", text(f, "PARTNER"));
        return f;
    }

    @Test
    void receiptLineIsPricedFromTheSupplierWithDutyAndCosts() throws Exception {
        sql("UPDATE NZ158 SET CEL_SAZEB='C1' WHERE KOD='A1'");
        sql("INSERT INTO NZ115(KOD,SAZBA,EURO) VALUES('C1',5,20)");
        sql("INSERT INTO NZ158_DOD(KOD,PARTNER,SKLAD,CENA_SJED,MENA_SJED,OST_NAKL) VALUES('A1','D1','S1',4,'EUR',10)");
        // The rate is 2500 per 100 units, which is 25 a unit. The supplier's price of 4 EUR
        // becomes 100 a piece, DEV is 2 × 100 = 200, and the 10 % other costs are 20.
        sql("INSERT INTO NZ131(KOD,DATUM,KURZ,MN) VALUES('EUR',CURRENT_DATE,2500,100)");
        cForm f = receipt();
        line(f, "A1", "2");
        assertEquals(List.of("Šroub,KS,100,100,10,5,20,200,200,20,8"),
            lines(f, "NAZEV", "ZJ", "AKT_POCET", "CMZJ", "OST_NAKL_P", "CLO_P", "EURO_P", "DEV", "KC", "OST_NAKL", "CLO"));
        cell(rows(f), "DEV", "300");
        // Typing the amount 300 for 2 pieces works the unit price back to 150.
        assertEquals(150.0, num(f, "CMZJ"));
        cell(rows(f), "ZJ", "XX");
        assertTrue(messages.contains("Jednotku nelze převést na skladovou."));
        assertTrue(fill(f, "KURZ", "2"));
        // The duty rate follows the header rate. The regex drops a trailing ".0…" however it is
        // formatted, and KC becomes 300 × 2 = 600.
        assertEquals("2", text(f, "KURZ_CLO").replaceAll("\\.0*$", ""));
        assertEquals(600.0, num(f, "KC"));
    }

    @Test
    void duplicateReceiptsAreWarnedOf() throws Exception {
        sql("INSERT INTO SK01(ROK,DDOK,PREFIX,CDOK,PARTNER,PARC,DOD_LIST) VALUES(?,'SP','S1',1,'D1','F100','DL7')", year);
        cForm f = receipt();
        // The matching PARC of the same partner, and then the matching delivery note, each warn
        // with the existing number while the field still validates.
        assertTrue(fill(f, "PARC", "F100"));
        assertTrue(messages.contains("Příjemka s tímto párovacím číslem a kódem partnera již existuje pod číslem " + year + "/SP/S1/1."), messages.toString());
        assertTrue(fill(f, "DOD_LIST", "DL7"));
        assertTrue(messages.contains("Příjemka s tímto dodacím listem již existuje pod číslem " + year + "/SP/S1/1."));
    }

    @Test
    void receiptLinesComeFromBarcodesAndAnIssue() throws Exception {
        sql("INSERT INTO NZ158_CK(CENIK,CKOD,POCET) VALUES('A2','8590002',4)");
        sql("INSERT INTO REGDPH(KOD_NZA46) VALUES('P1')");
        cForm sv = savedIssue("A1", "3");
        fill(sv, "KJ", "K1");
        assertTrue(save(sv));
        cForm f = receipt();
        fill(f, "PARTNER", "");
        fill(f, "SHOW_CKOD", "A");
        menu(f, 1);
        // A2 has no price, so the barcode asks for the line total. Answering 48 for 4 pieces gives
        // a unit price of 12.
        inputs.add(new String[] { "48" });
        cell(rows(f), "CKOD", "8590002");
        assertTrue(messages.contains("Zadejte: Cena celkem (KČ)"));
        assertEquals(List.of("A2,4,12,48"), lines(f, "CENIK", "POCET_ZJ", "CMZJ", "DEV").subList(0, 1));
        // Moving to row 1 makes the unknown code go to that row, where it is rejected with a
        // message.
        edt(() -> rows(f).scrollTo(1, 0));
        cell(rows(f), "CKOD", "000");
        assertTrue(messages.contains("Čárový kód nebyl nalezen."));
        inputs.add(new String[] { Integer.toString(year), "SV", "S1", "1" });
        // Importing the saved issue adds its line as row 2. The header takes the issue's partner
        // and KJ, and DOD_LIST takes the issue's number.
        menu(f, 70004);
        assertEquals("A1,3,10", lines(f, "CENIK", "POCET_ZJ", "CMZJ").get(2));
        assertEquals(List.of("P1", "K1", "K1", year + "/SV/S1/1"), List.of(text(f, "PARTNER"), text(f, "KJ"), text(f, "PARC"), text(f, "DOD_LIST")));
    }

    @Test
    void componentsOfAReceiptAreIssued() throws Exception {
        // Kit A3 is made of 2 × A1 and 1 × A2. Issuing components for 2 kits in S1 therefore gives
        // 4 of A1 and 2 of A2, and a second attempt is refused.
        sql("INSERT INTO NZ158_KUS(KOD_CELK,KOD_KOMP,POCET) VALUES('A3','A1',2),('A3','A2',1)");
        cForm f = receipt();
        line(f, "A3", "2");
        assertTrue(save(f));
        chosen.add("S1 - Hlavní");
        menu(f, 70008);
        cForm sv = selected();
        assertEquals("SV", text(sv, "DDOK"));
        assertEquals(List.of("A1,4", "A2,2"), lines(sv, "CENIK", "POCET_ZJ"));
        menu(f, 70008);
        assertTrue(messages.contains("Již existuje výdejka komponent."));
    }

    @Test
    void pairingNumberOfMarkedReceiptsIsChanged() throws Exception {
        // Three receipts F1 to F3 are seeded and only the first two are marked. After PB_SETPARC
        // with F9, those two change, the third keeps F3, and the open list shows the new value.
        for (int i = 1; i <= 3; i++) sql("INSERT INTO SK01(ROK,DDOK,PREFIX,CDOK,PARTNER,PARC,DAT_UP) VALUES(?,'SP','S1',?,'D1',?,CURRENT_DATE)", year, i, "F" + i);
        cBrowseForm list = (cBrowseForm) command(app, "dbr:SP");
        assertEquals(3, list.browse.totalRows());
        edt(() -> {
            list.browse.getTable().setRowSelectionInterval(0, 1);
            return null;
        });
        inputs.add(new String[] { "F9" });
        click(list, "PB_SETPARC");
        assertTrue(messages.contains("Hromadná změna: Nové párovací číslo"));
        assertEquals(List.of("1,F9", "2,F9", "3,F3"), query("SELECT CDOK,PARC FROM SK01 ORDER BY CDOK"));
        assertEquals("F9", edt(() -> list.browse.getNamedColText(0, "PARC")));
    }
}
