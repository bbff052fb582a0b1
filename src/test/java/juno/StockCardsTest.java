package juno;

import static org.junit.jupiter.api.Assertions.*;

import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cForm;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Stock cards, order proposal, stock card form, bill of materials, labels and stocktaking (J85–J91). */
class StockCardsTest extends TestApp {
    @BeforeEach
    void warehouse() throws Exception {
        sql("INSERT INTO NZ151(KOD,NAZEV,VYP_CEN) VALUES('S1','Hlavní','P')");
    }

    static void item(String kod, String nazev) throws Exception {
        sql("INSERT INTO NZ158(KOD,NAZEV,DPHSK,HLPARTNER) VALUES(?,?,2,'P1')", kod, nazev);
    }

    static void twoItems() throws Exception {
        item("A1", "Šroub");
        item("A2", "Vrut");
    }

    /** The items A1 and A2 with their stock cards in S1. */
    static void twoCards(double a1, double a2) throws Exception {
        twoItems();
        card("A1", a1, 0, 0);
        card("A2", a2, 0, 0);
    }

    static void card(String cenik, double akt, double min, double nedodDod) throws Exception {
        sql("INSERT INTO SK00(SKLAD,CENIK,NAZEV,AKT_POCET,AKT_CENA,MIN_POCET,NEDOD_ODB,NEDOD_DOD) VALUES('S1',?,?,?,?,?,0,?)",
            cenik, "Karta " + cenik, akt, akt * 100, min, nedodDod);
    }

    static void press(AbstractButton b) throws Exception {
        edt(() -> {
            b.doClick(0);
            return null;
        });
    }

    static Color background(cBrowse b, int row, int col) throws Exception {
        return edt(() -> {
            JTable t = b.getTable();
            b.getTable().clearSelection();
            return t.prepareRenderer(t.getCellRenderer(row, col), row, col).getBackground();
        });
    }

    @Test
    void stockCardsAreFilteredColouredAndFoundWithTheirSubstitutes() throws Exception {
        twoItems();
        sql("INSERT INTO NZ158(KOD,NAZEV,HLPARTNER) VALUES('A3','Matice','P2')");
        card("A1", 5, 10, 0);
        card("A2", 0, 0, 0);
        card("A3", 2, 5, 4);
        sql("INSERT INTO NZ158_NAH(KOD,KOD_PUV) VALUES('A2','A1')");
        cBrowseForm f = (cBrowseForm) command(app, "wtx:SK00");
        cBrowse b = f.browse;
        assertEquals(List.of("A1", "A2", "A3"), col(b, "CENIK"));
        // under the limit: red, yellow when on order; the first three columns keep their colour
        assertEquals(new Color(255, 192, 192), background(b, 0, 3));
        assertEquals(new Color(255, 255, 160), background(b, 2, 4));
        assertEquals(Color.white, background(b, 0, 2));
        assertEquals(Color.white, background(b, 1, 3));

        click(f, "SHOWNZ");
        assertEquals(List.of("A1", "A3"), col(b, "CENIK"));
        click(f, "SHOWPODLIM");
        assertEquals(List.of("A1"), col(b, "CENIK"));
        click(f, "SHOWNZ");
        click(f, "SHOWPODLIM");
        fill(f, "HLDOD", "P2");
        click(f, "SHOWDOD");
        assertEquals(List.of("A3"), col(b, "CENIK"));
        fill(f, "HLDOD", "");

        inputs.add(new String[] { "A1", "Ano" });
        menu(f, 4);
        assertEquals(List.of("A1", "A2"), col(b, "CENIK"));
        inputs.add(new String[] { "a", "Ne" });
        menu(f, 4);
        assertEquals(3, b.totalRows());
    }

    @Test
    void primaryWarehouseIsChosenAmongTheOpenOnes() throws Exception {
        sql("INSERT INTO NZ151(KOD,NAZEV,DAT_UZAV) VALUES('S2','Uzavřený',?)", java.sql.Date.valueOf(LocalDate.now().plusDays(1)));
        chosen.add("S1 - Hlavní");
        edt(() -> {
            tSK00.choosePrimarySklad(null);
            return null;
        });
        assertArrayEquals(new String[] { " ", "S1 - Hlavní" }, TestApp.choices.get(0));
        assertEquals("S1", tSK00.primarySklad);
        chosen.add(" ");
        edt(() -> {
            tSK00.choosePrimarySklad(null);
            return null;
        });
        assertNull(tSK00.primarySklad);
    }

    @Test
    void orderProposalMakesAPurchaseOrder() throws Exception {
        sql("INSERT INTO NZA46(KOD,NAZEV) VALUES('P1','Dodavatel')");
        item("A1", "Šroub");
        card("A1", 5, 10, 0);
        sql("INSERT INTO NZ158_DOD(KOD,PARTNER,SKLAD,CENA_SJED,MENA_SJED) VALUES('A1','P1','S1',20,'KČ'),('A1','P2','S1',15,NULL)");
        cBrowseForm f = (cBrowseForm) command(app, "wtx:SK00_OBJ");
        tSK00_OBJ e = (tSK00_OBJ) f.uniEval;
        assertEquals(0, f.browse.totalRows());
        edt(() -> {
            e.CMB_SKLAD.setSelectedItem("S1 / Hlavní");
            return null;
        });
        press(e.PB_OBJEDNAVKA);
        assertTrue(TestApp.messages.contains("Nejprve vyberte sklad a dodavatele."), TestApp.messages.toString());
        edt(() -> {
            e.CMB_HLDODAVATEL.setSelectedItem("P1 / Dodavatel");
            return null;
        });
        cBrowse b = f.browse;
        assertEquals(List.of("A1"), col(b, "CENIK"));
        assertEquals(List.of("20"), col(b, "CENA_SJED"));
        assertEquals(List.of("15"), col(b, "OPTIM_CENA"));
        assertEquals(List.of("P2"), col(b, "OPTIM_PARTNER"));
        cell(b, 0, "OBJEDNAT", "3");
        // the quantity and agreed price columns are written in blue
        assertEquals(Color.blue, painted(b, e, b.colID("OBJEDNAT"), 0));
        assertNotEquals(Color.blue, painted(b, e, b.colID("CENIK"), 0));
        assertEquals(List.of("60.00"), col(b, "CENA_CELK"));
        TestApp.answer = false;
        press(e.PB_OBJEDNAVKA);
        assertTrue(TestApp.messages.contains("Byla vytvořena objednávka " + year + "/OV/S1/1.<br>Chcete ji otevřít?"), TestApp.messages.toString());
        assertEquals(List.of(year + ",OV,S1,1,P1"), query("SELECT ROK,DDOK,PREFIX,CDOK,PARTNER FROM OB01"));
        assertEquals(List.of("1,A1,Šroub,S1,3,20,60"), query("SELECT ORD,CENIK,NAZEV,SKLAD,POCET_MJ,CENA_MJ,CENA_C FROM OB02"));
    }

    @Test
    void stockCardShowsAvailabilityPricesMarginsSuppliersSubstitutesAndHistory() throws Exception {
        twoCards(10, 1);
        sql("UPDATE SK00 SET NEDOD_ODB=4 WHERE CENIK='A1'");
        for (int i = 1; i <= 2; i++) {
            sql("INSERT INTO SK01(ROK,DDOK,PREFIX,CDOK,PARTNER,MENA,KURZ,DAT_UP) VALUES(?,'SP','S1',?,'P1','KČ',1,CURRENT_DATE)", year, i);
            sql("INSERT INTO SK02(ROK,DDOK,PREFIX,CDOK,CENIK,POCET_VJ,NAKCENA,NAKTIME) VALUES(?,'SP','S1',?,'A1',5,?,?)", year, i, 80 + 30 * i,
                java.sql.Timestamp.valueOf(LocalDate.now().atStartOfDay().plusHours(i)));
        }
        sql("INSERT INTO NZ158_CENY(KOD,TYP_CENY,DLE_SK,RABAT,CENA_BD) VALUES('A1','MO','A',25,NULL),('A1','VO','N',0,150)");
        sql("INSERT INTO NZ158_DOD(KOD,PARTNER,SKLAD,CENA_SJED,MENA_SJED) VALUES('A1','P1','S1',95,'KČ')");
        sql("INSERT INTO NZ158_NAH(KOD,KOD_PUV) VALUES('A2','A1')");
        cBrowseForm list = (cBrowseForm) command(app, "wtx:SK00");
        menu(list, 32);
        cForm f = selected();
        assertEquals("FSK00", f.getName());
        assertEquals("Karta A1", text(f, "NAZEV"));
        assertEquals("6", text(f, "DISPOZICE"));
        assertEquals("(Průměr)", text(f, "S_TYP"));
        assertEquals("140.00", text(f, "POSLKC"));
        assertEquals("100", text(f, "NAKCENA"));

        tab(f, 3);
        cBrowse ceny = (cBrowse) f.getControl("SK00_CENY");
        assertEquals(List.of("125.00", "150"), col(ceny, "CENA_BD"));
        assertEquals("151.25", col(ceny, "CENA_SD").get(0));
        assertEquals(List.of("20.00", "33.33"), col(ceny, "MARZE_H"));
        assertEquals(List.of("25.00", "50.00"), col(ceny, "MARZE_D"));
        // the card's own price type is marked in the first row
        ((fSK00) f.uniEval).TYP_CENY = "MO";
        assertEquals(Color.green, painted(ceny, (fSK00) f.uniEval, 3, 0));
        ((fSK00) f.uniEval).TYP_CENY = "VO";
        assertNotEquals(Color.green, painted(ceny, (fSK00) f.uniEval, 3, 0));
        tab(f, 1);
        assertEquals(List.of("P1"), col((cBrowse) f.getControl("NZ158_DODLIST"), "PARTNER"));
        assertEquals("95", text(f, "SML_CENA"));

        tab(f, 5);
        click(f, "PBREP_sk00_karta");
        assertTrue(TestApp.messages.contains("wro: sk00_karta\nP0=S1\nP1=A1\ninput=Y\nDNY="), TestApp.messages.toString());
        click(f, "PB_SP");
        cBrowseForm sp = (cBrowseForm) selected();
        assertEquals("SK00_0102", sp.getName());
        assertEquals(List.of("110", "140"), col(sp.browse, "NAKCENA"));
        edt(() -> sp.close(true));
        // the supplier's own last (average) and first (FIFO) purchase, though another one delivered before and after it
        for (int i = 3; i <= 4; i++) {
            sql("INSERT INTO SK01(ROK,DDOK,PREFIX,CDOK,PARTNER,MENA,KURZ,DAT_UP) VALUES(?,'SP','S1',?,'P2','KČ',1,CURRENT_DATE)", year, i);
            sql("INSERT INTO SK02(ROK,DDOK,PREFIX,CDOK,CENIK,POCET_VJ,NAKCENA,NAKTIME) VALUES(?,'SP','S1',?,'A1',5,50,?)", year, i,
                java.sql.Timestamp.valueOf(LocalDate.now().atStartOfDay().plusHours(i == 3 ? 0 : 3)));
        }
        tab(f, 1);
        assertEquals("140.00", text(f, "SML_POSL"));
        sql("UPDATE NZ151 SET VYP_CEN='F'");
        tab(f, 0);
        menu(f, 33);
        tab(f, 1);
        assertEquals("110.00", text(f, "SML_POSL"));

        tab(f, 0);
        click(f, "PB_N_A2");
        assertEquals("Karta A2", text(f, "NAZEV"));
        fill(f, "NAZEV", "Vrut 4 mm");
        assertTrue(edt(f::save));
        assertEquals(List.of("Vrut 4 mm"), query("SELECT NAZEV FROM SK00 WHERE CENIK='A2'"));
        assertEquals("S1\u0001A2", text(f, "_PRIMKEY"));
        // an item of the price list without a card here: its name and VAT rate, no stock values
        item("A3", "Kladivo");
        fill(f, "SRCH_CENIK", "A3");
        click(f, "PB_SRCH");
        assertEquals("Kladivo,2,,", text(f, "NAZEV") + "," + text(f, "DPHSK") + "," + text(f, "AKT_POCET") + "," + text(f, "DISPOZICE"));
        // an item code with a quote: its name, and its cards in the warehouses
        item("B'1", "Hřebík");
        fill(f, "SRCH_SKLAD", "S1");
        fill(f, "SRCH_CENIK", "B'1");
        click(f, "PB_SRCH");
        assertEquals("Hřebík", text(f, "NAZEV"));
        card("B'1", 1, 0, 0);
        sql("INSERT INTO NZ158_CENY(KOD,TYP_CENY,DLE_SK,RABAT,CENA_BD) VALUES('B''1','VO','N',0,20)");
        fill(f, "SRCH_CENIK", "B'1");
        click(f, "PB_SRCH");
        assertEquals("Karta B'1,1", text(f, "NAZEV") + "," + text(f, "AKT_POCET"));
        tab(f, 3);
        assertEquals(List.of("20"), col(ceny, "CENA_BD"));
        tab(f, 0);
        click(f, "PB_OST");
        assertEquals(List.of("B'1"), col(((cBrowseForm) selected()).browse, "CENIK"));
    }

    @Test
    void billOfMaterialsGetsItsComponentsCountedAndDeleted() throws Exception {
        item("C1", "Sestava");
        item("K1", "Díl 1");
        item("K2", "Díl 2");
        cForm f = command(app, "wfx:KUSOVNIK");
        cBrowse items = (cBrowse) f.getControl("KUSOVNIK_NZ158"), komp = (cBrowse) f.getControl("KUSOVNIK_NZ158_KOMP"),
            offer = (cBrowse) f.getControl("KUSOVNIK_NZ158_NABIDKA");
        assertEquals("C1", edt(() -> items.getNamedColText("KOD")));
        select(offer, 1, 2);
        fill(f, "POCET", "2");
        click(f, "PB_ADDKOMP");
        assertEquals(List.of("C1,K1,2", "C1,K2,2"), query("SELECT KOD_CELK,KOD_KOMP,POCET FROM NZ158_KUS ORDER BY KOD_KOMP"));
        assertEquals(List.of("K1", "K2"), col(komp, "KOD"));

        select(komp, 0);
        inputs.add(new String[] { "5" });
        click(f, "PB_POCET");
        select(komp, 1);
        click(f, "PB_DELKOMP");
        select(komp, 0);
        inputs.add(new String[] { "abc" });
        click(f, "PB_POCET");
        select(offer, 1);
        fill(f, "POCET", "abc");
        click(f, "PB_ADDKOMP");
        assertEquals(List.of("C1,K1,5"), query("SELECT KOD_CELK,KOD_KOMP,POCET FROM NZ158_KUS"));
        assertEquals(List.of("K1"), col(komp, "KOD"));

        edt(() -> {
            ((freelance.cChoice) f.getControl("CB_SHOW1")).setSelectedItem("Celky");
            ((freelance.cChoice) f.getControl("CB_SHOW2")).setSelectedItem("Nezařazené");
            return null;
        });
        assertEquals(List.of("C1"), col(items, "KOD"));
        assertEquals(List.of("K2"), col(offer, "KOD"));
    }

    @Test
    void labelsArePrintedForTheSelectedStockCards() throws Exception {
        twoCards(3, 2.5);
        sql("INSERT INTO NZ158_CK(CENIK,CKOD) VALUES('A1','8590001')");
        cBrowseForm list = (cBrowseForm) command(app, "wtx:SK00");
        select(list.browse, 0, 1);
        menu(list, 27);
        cForm f = selected();
        assertEquals("STITKY", f.getName());
        assertEquals("Etiket k tisku: 4", text(f, "N_STICKERS"));
        click(f, "#2#1");
        assertEquals("2", text(f, "XPOZ"));
        click(f, "PB_TISK");
        assertTrue(TestApp.messages.contains("viewdx: stitky.xr\nCB_REPRCK=A\nCB_KOD=A\nCB_NAZEV=A\nCB_LOGO=N\nCB_FIRMA=N\nCB_BORDER=N"
            + "\nLIST_KODY=A1~A2\nLIST_CKODY=8590001~A2\nLIST_POCTY=3~1\nLIST_NAZVY=Karta A1~Karta A2\nFROM_TABLE=SK00\nXPOZ=2\nYPOZ=1\nY_POCET=8\nX_POCET=3"),
            TestApp.messages.toString());

        sql("INSERT INTO PARTSBIL(INVOICE,CENIK,NAZEV,POCET) VALUES('F1','A2','Vrut',5),('F1','B7','Podložka',2)");
        fill(f, "SKLAD", "S1");
        fill(f, "PARTSBIL_INVOICE", "F9");
        click(f, "PB_PARTSBIL_IMP");
        assertTrue(TestApp.messages.contains("Faktura 'F9' nenalezena."), TestApp.messages.toString());
        fill(f, "PARTSBIL_INVOICE", "F1");
        click(f, "PB_PARTSBIL_IMP");
        assertEquals("Etiket k tisku: 7", text(f, "N_STICKERS"));
        assertEquals("A2~B7", text(f, "LIST_KODY"));
    }

    @Test
    void stocktakeIsFilledFromABarcodeFileAndLocked() throws Exception {
        item("A1", "Šroub");
        sql("INSERT INTO NZ158_CK(CENIK,CKOD) VALUES('A1','8590001')");
        sql("INSERT INTO NZ151U(KOD,CAR_KOD) VALUES('R1','ULOZ01')");
        sql("INSERT INTO INVENT00(A_KOD,DATUM,SKLAD) VALUES(1,CURRENT_DATE,'S1')");
        file = File.createTempFile("inventura", ".dat");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "01|9999|1|USERjan\r\n01|8590001|2|USERjan\r\n01|8590001||USERjan\r\n");
        cBrowseForm list = (cBrowseForm) command(app, "wtx:INVENT00");
        assertEquals(1, list.browse.totalRows());
        menu(list, 32);
        cForm f = selected();
        assertEquals("Inventura-sklad 'S1'", edt(f::getTitle));
        menu(f, 70007);
        String m = TestApp.messages.get(TestApp.messages.size() - 1);
        assertTrue(m.startsWith("Bylo vloženo 1 řádek.") && m.contains("1 kódů nebylo nalezeno:<br>9999 / R1"), m);
        cBrowse rows = (cBrowse) f.getControl("INVENT01");
        assertEquals("A1,3.0,R1,jan,3.0", edt(() -> String.join(",", rows.getNamedColText(0, "CENIK"), rows.getNamedColText(0, "POCET"),
            rows.getNamedColText(0, "ULOZENI"), rows.getNamedColText(0, "PRAC"), rows.getNamedColText(0, "IMP_POCET"))));
        menu(f, 2);
        assertTrue(TestApp.messages.contains("ŘÁDEK nelze smazat, protože byl importován ze čtečky."));

        menu(f, 1);
        click(f, "SHOW_CKOD");
        cell(rows, 1, "CKOD", "123");
        assertTrue(TestApp.messages.contains("Záznam nebyl nalezen. [CKOD]"), TestApp.messages.toString());
        cell(rows, 1, "CKOD", "A1");
        cell(rows, 1, "POCET", "4");
        assertEquals("A1", edt(() -> rows.getNamedColText(1, "CENIK")));
        click(f, "PB_UZAM");
        assertTrue(edt(f::save));
        assertEquals(List.of("1,juno"), query("SELECT A_KOD,USER_UZAM FROM INVENT00 WHERE DAT_UZAM IS NOT NULL"));
        assertEquals(List.of("A1,3,R1,jan", "A1,4,,"), query("SELECT CENIK,POCET,ULOZENI,PRAC FROM INVENT01 WHERE A_KOD=1 ORDER BY ROWID"));

        edt(() -> f.close(true));
        menu(list, 32);
        cForm locked = selected();
        menu(locked, 1);
        assertTrue(TestApp.messages.contains("Inventura je uzamčená, nelze přidávat řádky."), TestApp.messages.toString());
        assertEquals(2, ((cBrowse) locked.getControl("INVENT01")).totalRows());
        // the locked stocktake deleted, the new one in the same form has rows that can be deleted
        menu(locked, 15);
        menu(locked, 1);
        menu(locked, 2);
        assertEquals(0, ((cBrowse) locked.getControl("INVENT01")).totalRows());
    }
}
