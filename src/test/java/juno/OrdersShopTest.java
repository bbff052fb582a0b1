/*
 * Exercises the orders OD (reservation) and OV (purchase order), their browses, their conversion
 * to stock issues, barcode lines, and the shop forms prodejna and prodejna_karty. Each test fills
 * fields, cells and menus as a user would, then checks the computed line values, database rows and
 * messages. The fixture inserts warehouse S1, partners P1 and HOTOVOST, items A and B with VO and
 * MO prices, and their stock cards, and it sets tSK00.primarySklad, which closeShop resets. An AWT
 * listener records the text of every print dialog in receipts and closes the dialog, so a print
 * does not wait on a user.
 */
package juno;

import static org.junit.jupiter.api.Assertions.*;

import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cForm;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The orders OD/OV with their browses and the shop, driven through the commands and controls a user uses. */
class OrdersShopTest extends TestApp {
    /** The receipts shown by PrintPane, closed as the user closes them. */
    final List<String> receipts = new ArrayList<>();
    /**
     * The listener sees every window event; only the opening of a print dialog is acted on.
     */
    final AWTEventListener printed = e -> {
        if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof PrintPane.Dlg) {
            PrintPane.Dlg d = (PrintPane.Dlg) e.getSource();
            try {
                // The whole document text, from offset 0 to its length, is kept as one receipt.
                receipts.add(d.TEXT.getDocument().getText(0, d.TEXT.getDocument().getLength()));
            }
            catch (javax.swing.text.BadLocationException x) {
                // A bad offset becomes a test failure rather than a lost receipt.
                throw new AssertionError(x);
            }
            d.dispose();
        }
    };

    @BeforeEach
    void shop() throws Exception {
        // Added before each test and removed after it, so listeners do not pile up across tests.
        Toolkit.getDefaultToolkit().addAWTEventListener(printed, AWTEvent.WINDOW_EVENT_MASK);
        tSK00.primarySklad = "S1";
        sql("INSERT INTO NZ151(KOD,NAZEV,STRED) VALUES('S1','Hlavní','ST1')");
        sql("INSERT INTO NZA46(KOD,NAZEV) VALUES('P1','Odběratel')");
        sql("INSERT INTO NZ158(KOD,NAZEV,DPHSK,MJ_VYSKL,MJ_NASKL,TYP_CENY) VALUES('A','Mýdlo',2,'ks','ks','VO'),('B','Chléb',1,'ks','ks','VO')");
        // A costs 100 net and 121 gross at VO and 50 net and 60.5 gross at MO; B costs 40 and 44.8
        // at VO and 20 and 22.4 at MO.
        sql("INSERT INTO NZ158_CENY(KOD,TYP_CENY,CENA_BD,CENA_SD) VALUES('A','VO',100,121),('B','VO',40,44.8),('A','MO',50,60.5),('B','MO',20,22.4)");
        sql("INSERT INTO NZA46(KOD,NAZEV) VALUES('HOTOVOST','Prodej za hotové')");
        sql("DELETE FROM NZ178V");
        // NZ178V ends up with the single kind PRODEJ, whose partner is HOTOVOST.
        sql("INSERT INTO NZ178V(KOD,NAZEV,PARTNER) VALUES('PRODEJ','Prodej v prodejně','HOTOVOST')");
        // A: 10 on stock worth 800, with 3 held by other customers' orders; B: 50 worth 1000.
        sql("INSERT INTO SK00(SKLAD,CENIK,AKT_POCET,AKT_CENA,NEDOD_DOD,NEDOD_ODB) VALUES('S1','A',10,800,0,3),('S1','B',50,1000,0,0)");
    }

    @AfterEach
    void closeShop() {
        Toolkit.getDefaultToolkit().removeAWTEventListener(printed);
        tSK00.primarySklad = null;
    }

    static String col(cBrowse b, int row, String name) throws Exception { return edt(() -> b.getNamedColText(row, name)); }

    /** A new order (reservation OD, purchase order OV) of partner P1 in warehouse S1 with the lines (item, count). */
    cForm order(String ddok, String... lines) throws Exception {
        cForm f = command(app, "dok:" + ddok);
        assertTrue(fill(f, "PREFIX", "S1"));
        assertTrue(fill(f, "PARTNER", "P1"));
        cBrowse rows = (cBrowse) f.getControl("OB02");
        // lines come in (item, count) pairs; menu 1 adds a row before its two cells are set.
        for (int i = 0; i < lines.length; i += 2) {
            menu(f, 1);
            cell(rows, "CENIK", lines[i]);
            cell(rows, "POCET_MJ", lines[i + 1]);
        }
        return f;
    }

    @Test
    void orderLineIsPricedFromThePriceListWithDiscountsAndStock() throws Exception {
        cForm f = order("OD", "A", "3");
        cBrowse rows = (cBrowse) f.getControl("OB02");
        assertEquals("Rezervace", edt(f::getTitle));
        // The line is filled from item A and the card: unit ks, VAT 21 from DPHSK 2, warehouse S1,
        // line type 5, price type VO, stock 10, reserved 3, unit price 100 and total 3 x 100 =
        // 300.
        assertEquals("Mýdlo,ks,21,S1,5,VO,10,3,100.00,300.00", String.join(",", col(rows, 0, "NAZEV"), col(rows, 0, "MJ"), col(rows, 0, "DPHP"),
            col(rows, 0, "SKLAD"), col(rows, 0, "TYP_RAD"), col(rows, 0, "TYP_CENY"), col(rows, 0, "AKT_POCET"), col(rows, 0, "NEDOD_ODB"),
            col(rows, 0, "CENA_MJ"), col(rows, 0, "CENA_C")));
        cell(rows, "PRIR_P", "10");
        cell(rows, "SLEVA_P", "10");
        // Markup then discount: 300 x 1.1 x 0.9 = 297.
        assertEquals(297.0, Double.parseDouble(col(rows, 0, "CENA_C")));
        fill(f, "SLEVA_P", "50");
        // With a 50 % header discount the total becomes 297 x 0.5 = 148.5; typing that total back
        // gives a unit price of 100 again.
        cell(rows, "CENA_C", "148.5");
        assertEquals(100.0, Double.parseDouble(col(rows, 0, "CENA_MJ")));
        assertTrue(save(f));
        assertEquals(List.of(year + ",OD,S1,1,P1"), query("SELECT ROK,DDOK,PREFIX,CDOK,PARTNER FROM OB01"));
        // The saved order is OD number 1 in series S1.
        assertEquals(List.of("A,3,100,148.5"), query("SELECT CENIK,POCET_MJ,CENA_MJ,CENA_C FROM OB02"));
        // a total typed on a line of no count leaves the unit price as it was
        cell(rows, "POCET_MJ", "0");
        cell(rows, "CENA_C", "50");
        assertEquals(100.0, Double.parseDouble(col(rows, 0, "CENA_MJ")));
    }

    @Test
    void orderPriceTypesUnitsAndSupplierPrices() throws Exception {
        sql("INSERT INTO NZ_158_TYPC(KOD,NAZEV,DLE_SK,RABAT,SV_SHOW) VALUES('NAK','Nákupní + 10 %','A',10,'A')");
        sql("INSERT INTO NZ158_DOD(KOD,PARTNER,SKLAD,CENA_SJED,MENA_SJED) VALUES('A','P1','S1',70,'KČ')");
        cForm f = order("OD");
        // * asks for the partner's price; P1 has none, so the price list's VO price is used, as
        // the message says.
        fill(f, "TYP_CENY", "*");
        cBrowse rows = (cBrowse) f.getControl("OB02");
        menu(f, 1);
        cell(rows, "CENIK", "A");
        assertTrue(messages.contains("Cena 'Dle partnera' není k dispozici, bude použita 'Dle ceníku'."));
        assertEquals("VO,100.00", col(rows, 0, "TYP_CENY") + "," + col(rows, 0, "CENA_MJ"));
        // a price type by stock: the stock's average price with its margin
        cell(rows, 0, "TYP_CENY", "NAK");
        // NAK is priced by stock: the average 800 / 10 = 80 plus the 10 % margin gives 88.
        assertEquals(88.0, Double.parseDouble(col(rows, 0, "CENA_MJ")));
        cell(rows, "POCET_MJ", "12");
        // more than the stock less the other reservations is shown red
        assertEquals(java.awt.Color.red, painted(rows, (cOBEval) f.uniEval, rows.colID("POCET_MJ"), 0));
        cell(rows, "MJ", "bal");
        // The unit bal has no conversion to the stock unit ks.
        assertEquals("Jednotku nelze převést na skladovou.", last());
        edt(() -> f.close(true));

        // a purchase order takes the supplier's price
        cForm ov = order("OV", "A", "2");
        assertEquals("Objednávka", edt(ov::getTitle));
        cBrowse r = (cBrowse) ov.getControl("OB02");
        // The purchase order takes P1's supplier price for A in S1: 2 x 70 = 140.
        assertEquals("70,140", col(r, 0, "CENA_MJ").replace(".00", "") + "," + col(r, 0, "CENA_C").replace(".00", ""));
    }

    @Test
    void linesAreImportedFromAnotherOrder() throws Exception {
        assertTrue(save(order("OD", "A", "3", "B", "2")));
        // The queued answer names order year/OD/S1/1 as the source; menu 70004 copies its lines
        // into the new order.
        inputs.add(new String[] { "" + year, "OD", "S1", "1" });
        cForm f = order("OD");
        menu(f, 70004);
        assertTrue(save(f));
        // PUV_OBJ keeps each line's count from the source order, 3 and 2.
        assertEquals(List.of("A,3,100,300", "B,2,40,80"), query("SELECT CENIK,PUV_OBJ,CENA_MJ,CENA_C FROM OB02 WHERE CDOK=2 ORDER BY CENIK"));

        // the marked stock cards, each for what is missing to its maximum
        sql("UPDATE SK00 SET MAX_POCET=20 WHERE CENIK='A'");
        cBrowseForm cards = (cBrowseForm) command(app, "wtx:SK00");
        edt(() -> {
            cards.browse.getTable().setRowSelectionInterval(0, 0);
            // The card row is marked in the SK00 browse before the order becomes the selected form
            // again.
            app.select(f);
            return null;
        });
        DocumentsTest.menuItem(f, "Import ze seznamu skladových karet");
        cBrowse rows = (cBrowse) f.getControl("OB02");
        // the item is on the order already: the user goes to its line
        assertTrue(messages.contains("Tato položka již byla zapsána. Přejete si přejít na nalezený řádek?"));
        // The found line is offered instead of a new one, so the order keeps its two rows.
        assertEquals(2, rows.totalRows());
        // Declining the jump makes the import add a line.
        answer = false;
        DocumentsTest.menuItem(f, "Import ze seznamu skladových karet");
        // The new row 2 asks for 20 less what A can still give, 10 - 3 = 7, so 13.
        assertEquals("A,S1,13", col(rows, 2, "CENIK") + "," + col(rows, 2, "SKLAD") + "," + col(rows, 2, "POCET_MJ").replace(".0000", ""));
    }

    @Test
    void orderIsReportedAndItsLinesClosed() throws Exception {
        cForm f = order("OD", "A", "3", "B", "2");
        assertTrue(save(f));
        click(f, "PB_BCM");
        // PB_BCM hands the report ob_rapid.xr to viewdx with the order's key fields, one per line.
        assertEquals("viewdx: ob_rapid.xr\nROK=" + year + "\nDDOK=OD\nPREFIX=S1\nCDOK=1", last());
        click(f, "PB_UKONOBJ");
        assertEquals("Uzavřeno řádků: 1", last());
        // Closing sets a line's delivered amount to its count; the single close hits the current
        // line, B with 2, and A stays at 0.
        assertEquals(List.of("A,0", "B,2"), query("SELECT CENIK,DODANO FROM OB02 ORDER BY ORD"));
        click(f, "PB_UKONOBJALL");
        assertEquals("Uzavřeno řádků: 2", last());
        // Closing all lines also sets A to 3.
        assertEquals(List.of("A,3", "B,2"), query("SELECT CENIK,DODANO FROM OB02 ORDER BY ORD"));

        cBrowseForm list = (cBrowseForm) command(app, "dbr:OB01_OD");
        assertEquals(1, list.browse.totalRows());
        click(list, "PB_RAPID");
        assertTrue(last().startsWith("viewdx: ob_rapid.xr&DOK_ID_LIST="), last());
        assertEquals(2, ((cBrowseForm) command(app, "dbr:OB02_OD")).browse.totalRows());
        // OB02_OD lists both lines of the one OD order, and OB01_OB shows none of them.
        assertEquals(0, ((cBrowseForm) command(app, "dbr:OB01_OB")).browse.totalRows());
    }

    @Test
    void reservationBecomesAStockIssue() throws Exception {
        cForm f = order("OD", "A", "3");
        assertTrue(save(f));
        menu(f, 70010);
        cForm d = selected();
        // Menu 70010 opens the conversion dialog on the current reservation.
        assertEquals("SV_OD_ADV", d.getName());
        assertEquals("1", text(d, "CDOK"));
        click(d, "PB_GO");
        // PB_GO refuses to run until the issue kind is set.
        assertEquals("Vyplňte druh SV.", last());
        fill(d, "DRUH", "PRODEJ");
        // CENY_DLE_OD A carries the order's prices into the issue.
        fill(d, "CENY_DLE_OD", "A");
        fill(d, "DOKLAD", "Výdejka a faktura");
        click(d, "PB_GO");
        cForm sv = selected();
        assertTrue(sv.uniEval instanceof cSVEval);
        // The new issue is dated today in the current year.
        assertEquals(today + "," + year, text(sv, "DAT_UP") + "," + text(sv, "ROK"));
        assertTrue(save(sv));
        assertEquals(List.of(year + ",SV,S1,1,PRODEJ,P1,"), query("SELECT ROK,DDOK,PREFIX,CDOK,DRUH,PARTNER,STRED FROM SK11"));
        // With the choice of issue and invoice, saving the issue opens the invoice for it.
        assertEquals("Faktura k výdejce", edt(selected()::getTitle));
        // The issue line keeps count 3, unit price 100 and total 300 from the order.
        assertEquals(List.of("A,3,100,300"), query("SELECT CENIK,POCET_ZJ,CMZJ,DEV FROM SK12"));

        // from the browse: the marked reservation, without its prices
        cBrowseForm list = (cBrowseForm) command(app, "dbr:OB01");
        edt(() -> {
            list.browse.getTable().setRowSelectionInterval(0, 0);
            return null;
        });
        menu(list, 70010);
        d = selected();
        fill(d, "DRUH", "PRODEJ");
        click(d, "PB_GO");
        cForm sv2 = selected();
        // The issue takes the reservation's partner.
        assertEquals("P1", text(sv2, "PARTNER"));
        cBrowse rows = (cBrowse) sv2.getControl("SK12");
        assertEquals("A,3,100.00", String.join(",", col(rows, 0, "CENIK"), col(rows, 0, "POCET_ZJ"), col(rows, 0, "CMZJ")));

        // a line beyond the stock is cut to the stock
        cForm f2 = order("OD", "B", "60");
        assertTrue(save(f2));
        menu(f2, 70010);
        d = selected();
        fill(d, "DRUH", "PRODEJ");
        click(d, "PB_GO");
        // 60 of B against a stock of 50 is cut to 50.
        assertEquals(50.0, Double.parseDouble(col((cBrowse) selected().getControl("SK12"), 0, "POCET_ZJ")));
    }

    @Test
    void barcodeEntersTheLineAndAnUnknownOneIsRefused() throws Exception {
        // Barcode 8590001 means 2 ks of item A.
        sql("INSERT INTO NZ158_CK(CENIK,CKOD,POCET,MJ) VALUES('A','8590001',2,'ks')");
        cForm f = order("OD");
        fill(f, "SHOW_CKOD", "A");
        cBrowse rows = (cBrowse) f.getControl("OB02");
        menu(f, 1);
        cell(rows, "CKOD", "8590001");
        // One scan gives item A, count 2 and total 2 x 100 = 200.
        assertEquals("A,2,200.00", String.join(",", col(rows, 0, "CENIK"), col(rows, 0, "POCET_MJ"), col(rows, 0, "CENA_C")));
        // After the scan a new empty row waits for the next code.
        assertEquals(2, rows.totalRows());
        cell(rows, "CKOD", "999");
        // Code 999 matches no row and is refused for the CKOD column.
        assertEquals("Záznam nebyl nalezen. [CKOD]", last());
    }

    @Test
    void shopSellsTwoItemsAndPrintsTheReceipt() throws Exception {
        cForm f = command(app, "wfx:prodejna");
        // The sale starts with partner HOTOVOST, the partner of the kind PRODEJ.
        assertEquals("HOTOVOST", text(f, "PARTNER"));
        cBrowse rows = (cBrowse) f.getControl("SK12");
        menu(f, 1);
        cell(rows, "CENIK", "A");
        cell(rows, "POCET_ZJ", "2");
        menu(f, 1);
        cell(rows, "CENIK", "B");
        cell(rows, "POCET_ZJ", "1");
        // MO gross prices: A 2 x 60.5 = 121 at 21 % and B 22.4 at the other rate; each rate's sum
        // rounds to 121 and 22, giving 143.
        assertEquals("143.00", text(f, "CASTKA"));
        // a discount of the whole sale; each VAT rate's sum is rounded
        fill(f, "SLEVA_P", "10");
        // After 10 %: 108.9 rounds to 109 and 20.16 to 20, giving 129.
        assertEquals("129.00", text(f, "CASTKA"));
        fill(f, "HOTOVOST", "200");
        // Change from 200 paid: 200 - 129 = 71.
        assertEquals(71.0, Double.parseDouble(text(f, "VRATIT")));
        // Menu 19 saves the sale as an issue of kind PRODEJ and prints the receipt.
        menu(f, 19);
        assertEquals(List.of(year + ",SV,S1,1,HOTOVOST,PRODEJ"), query("SELECT ROK,DDOK,PREFIX,CDOK,PARTNER,DRUH FROM SK11"));
        // Each line keeps its gross unit price and the 10 % discount, so KC holds 108.9 and 20.16.
        assertEquals(List.of("A,2,60.5,10,108.9", "B,1,22.4,10,20.16"), query("SELECT CENIK,POCET_ZJ,CMZJ,SLEVA_P,KC FROM SK12 ORDER BY ORD"));
        // The discount is reset for the next sale.
        assertEquals("0", text(f, "SLEVA_P"));
        assertEquals(1, receipts.size());
        assertTrue(receipts.get(0).contains("Mýdlo") && receipts.get(0).contains("Chléb"), receipts.get(0));
        assertTrue(receipts.get(0).contains("Paragon " + year + "/PP/P1/1 ze dne " + today) && receipts.get(0).contains("Sleva: 10.00 %")
            && receipts.get(0).contains("Celkem: 129.00"), receipts.get(0));
        click(f, "PB_REPRINT");
        // Reprinting adds a second captured receipt.
        assertEquals(2, receipts.size());

        // the next row starts a new sale; storno empties it
        menu(f, 1);
        assertEquals(1, rows.totalRows());
        cell(rows, "CENIK", "A");
        click(f, "PB_STORNO");
        assertEquals(0, rows.totalRows());
        assertEquals("HOTOVOST", text(f, "PARTNER"));
        // the storno leaves the focus in the empty lines, where the next line is added
        menu(f, 1);
        assertEquals(1, rows.totalRows(), TestApp.messages.toString());
        // The PP browse lists the receipt under prefix P1, the receipt series shown as
        // year/PP/P1/1.
        assertEquals(List.of("P1"), col(((cBrowseForm) command(app, "dbr:PP")).browse, "PREFIX"));
    }

    @Test
    void shopPricesALineByItsOwnPriceType() throws Exception {
        sql("UPDATE NZ151 SET TYP_CENY='VO' WHERE KOD='S1'");
        cForm f = command(app, "wfx:prodejna");
        assertTrue(fill(f, "PARTNER", "P1"));
        cBrowse rows = (cBrowse) f.getControl("SK12");
        menu(f, 1);
        cell(rows, "CENIK", "A");
        // A partner set by hand and a warehouse price type VO price line A at VO 121, not at the
        // MO 60.5 of a cash sale.
        assertEquals("VO,121.00", col(rows, 0, "TYP_CENY") + "," + col(rows, 0, "CMZJ"));
    }

    /** A card swiped at the reader: its bytes arrive at the listener, which hands them on on the event thread. */
    static void swipe(String card) throws Exception {
        // The listener is made on first use and is then kept in P.
        if (Prodejna_Karty_Listener.P == null) Prodejna_Karty_Listener.initialize(null);
        // %code?; frames one swipe, as the reader sends it.
        byte[] b = ("%" + card + "?;").getBytes();
        Prodejna_Karty_Listener.P.comInput(b, b.length);
        // The empty edt call comes after the input, so what the listener handed on has run before
        // the caller checks the messages.
        edt(() -> null);
    }

    @Test
    void shopWithCardsClosedUntouchedAsksNothing() throws Exception {
        cForm f = command(app, "wfx:prodejna_karty");
        assertTrue(edt(() -> f.close(false)));
        // Closing the form with nothing entered asks no question.
        assertEquals(List.of(), messages);
    }

    @Test
    void shopWithCardsChecksTheCustomersEntitlement() throws Exception {
        sql("UPDATE NZ158 SET ANAROK='A' WHERE KOD='A'");
        sql("INSERT INTO NZA46(KOD,NAZEV,NAROK,DAT_NAROK,DAT_NAROKDO) VALUES('C1','Zákazník',3000,?,?),('C2','Bývalý',3000,?,?)",
            java.sql.Date.valueOf(LocalDate.now().minusDays(10)), java.sql.Date.valueOf(LocalDate.now().plusDays(300)),
            java.sql.Date.valueOf(LocalDate.now().minusDays(400)), java.sql.Date.valueOf(LocalDate.now().minusDays(1)));
        // OP is the operator card of till 01; K1 and K2 belong to customers C1 and C2, who both
        // pay cash.
        sql("INSERT INTO NZ_KARTY(KOD,PARTNER,POKLADNA,JMENO,POKL,HOTOVOST) VALUES('OP',NULL,'01','Prodavačka','A',NULL),('K1','C1',NULL,NULL,NULL,'A'),('K2','C2',NULL,NULL,NULL,'A')");
        swipe("K1");
        // A customer card swiped before any operator card finds no open till.
        assertEquals("Pokladna dosud nebyla otevřena.", last());
        swipe("OP");
        // The operator swipe opens the till form with the operator's name.
        cForm f = selected();
        assertEquals("prodejna_karty", f.getName());
        assertEquals("Prodavačka", text(f, "JMENO"));
        swipe("XX");
        assertEquals("Karta XX není registrována.", last());
        // a swipe whose two pieces both arrive before the first is handled
        edt(() -> {
            Prodejna_Karty_Listener.P.comInput("%Y".getBytes(), 2);
            Prodejna_Karty_Listener.P.comInput("Y?;".getBytes(), 3);
            return null;
        });
        edt(() -> null);
        assertEquals("Karta YY není registrována.", last());
        swipe("K2");
        // C2's entitlement ended yesterday, so the card is refused.
        assertEquals("Zákazníkovi již vypršela lhůta pro nárok.", last());
        swipe("K1");
        // Nothing has been drawn yet, so the remainder equals the entitlement shown.
        assertEquals("Zákazník,1500,0,1500,Hotově", String.join(",", text(f, "N_PARTNER"), text(f, "NAROK"), text(f, "ODEBRANO"), text(f, "ZBYVA"), text(f, "HOTOVE")));
        cBrowse rows = (cBrowse) f.getControl("SK12");
        cell(rows, "CENIK", "B");
        // Item B is not an entitlement good; A is.
        assertEquals("Zákazník má povoleno pouze nárokové zboží.", last());
        cell(rows, "CENIK", "A");
        cell(rows, "POCET_ZJ", "1");
        menu(f, 19);
        assertTrue(messages.contains("Platba Hotově?"));
        // The sale is stored for customer C1 at A's gross MO price 60.5.
        assertEquals(List.of("C1,60.5"), query("SELECT A.PARTNER,B.KC FROM SK11 A JOIN SK12 B ON B.CDOK=A.CDOK"));
        assertTrue(messages.contains("viewdx: paragon_nestle.xr\nROK=" + year + "\nDDOK=SV\nPREFIX=S1\nCDOK=1"), messages.toString());
        // After the sale the form returns to the cash partner.
        assertEquals("HOTOVOST", text(f, "PARTNER"));

        // today in the later half of the last period before the end date is still within the entitlement
        LocalDate od = LocalDate.now().withDayOfMonth(1);
        while (java.time.temporal.ChronoUnit.DAYS.between(od, LocalDate.now()) % 30 < 15) od = od.minusMonths(1);
        sql("INSERT INTO NZA46(KOD,NAZEV,NAROK,DAT_NAROK,DAT_NAROKDO) VALUES('C3','Další',3000,?,?)", java.sql.Date.valueOf(od.minusDays(10)),
            java.sql.Date.valueOf(LocalDate.now()));
        sql("INSERT INTO NZ_KARTY(KOD,PARTNER,HOTOVOST) VALUES('K3','C3','A')");
        swipe("K3");
        // Nothing has been drawn on C3 yet, so the full entitlement remains.
        assertEquals(text(f, "NAROK"), text(f, "ZBYVA"));
        cell(rows, 0, "CENIK", "B");
        assertEquals("Zákazník má povoleno pouze nárokové zboží.", last());
    }
}
