/*
 * UI tests that seed tables with sql, open a form or browse by its command string, drive it
 * through the TestApp helpers and then check both the widgets and the rows that query returns.
 * Text collected in messages, such as errors, save questions and report requests, is compared
 * whole, so each expected string fixes wording and parameter order. The answer flag decides how
 * confirmation questions are replied to. Several tests rely on a browse listing rows in insert
 * order.
 */
package juno;

import static org.junit.jupiter.api.Assertions.*;

import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cForm;

import java.time.LocalDate;
import java.util.List;


import org.junit.jupiter.api.Test;

/** Accounting settings, reminders, assets, attendance, employees, projects, DS_MSG and the XR input, as a user drives them. */
class AccountingAssetsTest extends TestApp {
    /**
     * Makes row r current by scrolling to it at column 0, so that following cell, editable and
     * button actions apply to that row.
     */
    static void row(cBrowse b, int r) throws Exception { edt(() -> b.scrollTo(r, 0)); }

    /** The button opens the browse name, where a new row with the value in col is saved. */
    void addRowIn(cForm f, String button, String name, String col, String value) throws Exception {
        click(f, button);
        cBrowseForm b = (cBrowseForm) selected();
        // The name check stops the test before any row is added if the button opened a different
        // browse; save must then return true.
        assertEquals(name, b.getName());
        menu(b, 1);
        cell(b.browse, col, value);
        assertTrue(save(b));
    }

    @Test
    void accountingSettingsAreLoadedAndSaved() throws Exception {
        // UC00 starts with one row, so a single row in the final query proves the save updated it
        // rather than adding another.
        sql("INSERT INTO UC00(S_UZAV,S_OTEV) VALUES('12/2023','2024')");
        cForm f = command(app, "wfx:UC00");
        assertEquals("12/2023", text(f, "S_UZAV"));
        assertTrue(edt(() -> f.getComponent("S_OTEV").getFont().isBold()));
        fill(f, "S_UZAV", "6/2024");
        assertTrue(save(f));
        assertEquals(List.of("6/2024,2024"), query("SELECT S_UZAV,S_OTEV FROM UC00"));
    }

    @Test
    void remindersArePrintedForTheSelectedOpenItems() throws Exception {
        // Rows 0 and 2 of the browse are taken to be P1/101 and P3/103, the insert order.
        sql("INSERT INTO UC31(PARTNER,PARC) VALUES('P1','101'),('P2','102'),('P3','103')");
        cBrowseForm f = (cBrowseForm) command(app, "wtx:UC31_H");
        // With nothing selected, printing must leave messages empty.
        edt(() -> {
            f.browse.getTable().clearSelection();
            return null;
        });
        click(f, "PB_PRINT");
        assertEquals(List.of(), messages);
        // Two separate intervals skip P2; the _wh clause ORs one PARTNER/PARC pair per selected
        // row, in row order.
        edt(() -> {
            f.browse.getTable().setRowSelectionInterval(0, 0);
            f.browse.getTable().addRowSelectionInterval(2, 2);
            return null;
        });
        click(f, "PB_PRINT");
        assertEquals(List.of("wro: upomByList.wro\ninput=Y\n_wh=(UC31.PARTNER='P1' AND UC31.PARC='101') OR (UC31.PARTNER='P3' AND UC31.PARC='103')"), messages);
    }

    @Test
    void assetRegisterFiltersByStateAndTypeAndOpensInventory() throws Exception {
        // Asset 3 has an EM03 record of TYP 4 and asset 2 one of TYP 1, so only asset 3 is left
        // out of the default list.
        sql("INSERT INTO EM01(A_KOD,TYP_MAJ) VALUES(1,1),(2,2),(3,1)");
        sql("INSERT INTO EM03(A_KOD,TYP,DAUP) VALUES(3,4,DATE '2024-01-31'),(2,1,DATE '2020-01-01')");
        cBrowseForm f = (cBrowseForm) command(app, "wtx:EM01");
        tEM01 e = (tEM01) f.uniEval;
        assertEquals(List.of("1", "2"), col(f.browse, "A_KOD"));
        edt(() -> {
            e.STAV_MAJ.setSelectedItem("Vyřazený");
            return null;
        });
        assertEquals(List.of("3"), col(f.browse, "A_KOD"));
        // The combos combine: all states with TYP_MAJ 1 gives assets 1 and 3.
        edt(() -> {
            e.STAV_MAJ.setSelectedItem("Vše");
            e.TYP_MAJ.setSelectedItem("Hmotný");
            return null;
        });
        assertEquals(List.of("1", "3"), col(f.browse, "A_KOD"));

        // Row 1 of the filtered list is asset 3, so the saved inventory row gets EMID 3.
        row(f.browse, 1);
        addRowIn(f, "PB_INVENT", "SC01", "NAZEV", "Stůl");
        assertEquals(List.of("3,Stůl"), query("SELECT EMID,NAZEV FROM SC01"));

        edt(() -> f.browse.scrollTo(0, 0));
        menu(f, 32);
        assertEquals("Karta majetku č.1", edt(() -> app.selectedForm().getTitle()));
    }

    @Test
    void assetCardShowsHistoryAndDepreciationAndIsRecalculatedCopiedAndPrinted() throws Exception {
        // Dates come from the current year: use starts in the previous year, the increase of 200
        // falls in this one.
        int y = LocalDate.now().getYear();
        cBrowseForm list = (cBrowseForm) command(app, "wtx:EM01");
        menu(list, 14);
        cForm f = selected();
        assertEquals("Karta majetku - nová", edt(f::getTitle));
        fill(f, "TYP_MAJ", "2");
        // Saving without DAT_UZIVANI fails and the first message names that field.
        assertFalse(save(f));
        assertEquals("Položka DAT_UZIVANI musí být vyplněna.", messages.get(0));
        fill(f, "DAT_UZIVANI", "1.1." + (y - 1));
        fill(f, "CENA", "1000");
        assertEquals("1000", text(f, "CENAD"));
        tab(f, 1);
        menu(f, 1);
        cBrowse h = (cBrowse) f.getControl("EM03");
        cell(h, "TYP", "1");
        cell(h, "DAUP", "1.1." + (y - 1));
        cell(h, "CENA", "1000");
        menu(f, 1);
        cell(h, "TYP", "2");
        cell(h, "DAUP", "1.3." + y);
        cell(h, "CENA", "200");
        // ODTU is filled in the row before saving, 100 + 50 = 150.00; ODTD 120 is typed.
        tab(f, 2);
        menu(f, 1);
        cBrowse o = (cBrowse) f.getControl("EM02");
        cell(o, "ROK", Integer.toString(y - 1));
        cell(o, "U01", "100");
        cell(o, "U02", "50");
        cell(o, "ODTD", "120");
        assertEquals("150.00", edt(() -> o.getNamedColText("ODTU")));
        assertTrue(save(f));
        assertEquals("1", text(f, "A_KOD"));
        assertEquals(List.of("1,1,1000", "1,2,200"), query("SELECT A_KOD,TYP,CENA FROM EM03 ORDER BY TYP"));
        assertEquals(List.of("1," + (y - 1) + ",150,120"), query("SELECT A_KOD,ROK,ODTU,ODTD FROM EM02"));

        // a disposal takes the price with its increases up to its date from the server
        tab(f, 1);
        // A TYP 4 record on 31 December gets CENA 1200.00, the 1000 plus the increase of 200.
        menu(f, 1);
        cell(h, "DAUP", "31.12." + y);
        cell(h, "TYP", "4");
        assertEquals("1200.00", edt(() -> h.getNamedColText("CENA")));

        click(f, "PB_RECALC");
        assertEquals(3, query("SELECT A_KOD FROM EM03").size());
        assertEquals("1", text(f, "A_KOD"));

        menu(f, 27);
        assertEquals("wro: emkarta.wro\nA_KOD=1\ninput=Y", messages.get(messages.size() - 1));

        // The fourth item of the first menu clears the key; saving creates asset 2 with its own
        // three EM03 rows, so both groups count 3.
        edt(() -> {
            f.getJMenuBar().getMenu(0).getItem(3).doClick(0);
            return null;
        });
        assertEquals("", text(f, "A_KOD"));
        assertTrue(save(f));
        assertEquals("2", text(f, "A_KOD"));
        assertEquals(List.of("3", "3"), query("SELECT COUNT(*) FROM EM03 GROUP BY A_KOD"));
    }

    @Test
    void closedDepreciationCannotBeChangedOrDeleted() throws Exception {
        int y = LocalDate.now().getYear();
        // Year y is closed up to month 6; EM02 holds a row for the previous year and one for this
        // year.
        sql("INSERT INTO EM00(ROK,MES) VALUES(?,6)", y);
        sql("INSERT INTO EM01(A_KOD,TYP_MAJ,CENA) VALUES(1,2,1000)");
        sql("INSERT INTO EM02(A_KOD,ROK,U01) VALUES(1,?,10),(1,?,20)", y - 1, y);
        cBrowseForm list = (cBrowseForm) command(app, "wtx:EM01");
        menu(list, 32);
        cForm f = selected();
        tab(f, 2);
        cBrowse o = (cBrowse) f.getControl("EM02");
        // Row 0, the previous year, is fully locked and its removal is refused with the message.
        assertFalse(editable(o, "U12"));
        menu(f, 2);
        assertEquals(List.of("Tento rok odpisů je v EM uzavřen."), messages);
        row(o, 1);
        // This year's row locks months up to June and leaves July open, matching MES 6; it can
        // still be removed, so only the previous year survives the save.
        assertFalse(editable(o, "U06"));
        assertTrue(editable(o, "U07"));
        menu(f, 2);
        assertTrue(save(f));
        assertEquals(List.of(Integer.toString(y - 1)), query("SELECT ROK FROM EM02"));
        // Removing the asset also removes its remaining depreciation row and empties A_KOD.
        menu(f, 15);
        assertEquals(List.of(), query("SELECT A_KOD FROM EM01 UNION ALL SELECT A_KOD FROM EM02"));
        assertEquals("", text(f, "A_KOD"));
    }

    @Test
    void attendanceMonthIsFilledTotalledAndClosed() throws Exception {
        int y = LocalDate.now().getYear();
        // 10 February, moved to Monday when on a weekend, becomes a holiday in PM11.
        LocalDate holiday = LocalDate.of(y, 2, 10);
        while (holiday.getDayOfWeek().getValue() > 5) holiday = holiday.plusDays(1);
        sql("INSERT INTO NZ401(KOD,PRIJMENI,JMENO,STRED,OSCIS,SYSTNAME) VALUES('Z1','Novák','Jan','S1','7','juno')");
        sql("INSERT INTO NZ153(KOD,NAZEV) VALUES('S1','Výroba')");
        sql("INSERT INTO PM11(DATUM) VALUES(DATE '2007-12-24'),(?)", java.sql.Date.valueOf(holiday));
        // Counting from -1 leaves out the holiday: with 20 weekdays in February work is 19 and the
        // expected fund 8 × 19 = 152.
        int work = -1;
        for (LocalDate d = LocalDate.of(y, 2, 1); d.getMonthValue() == 2; d = d.plusDays(1))
            if (d.getDayOfWeek().getValue() <= 5) work++;

        cForm f = command(app, "wfx:FDOCHAZKA");
        assertEquals("Z1", text(f, "PRAC"));
        assertEquals("Výroba", text(f, "N_STRED"));
        fill(f, "MESIC", "02");
        // Mapping 29 to 28 lets the check pass in leap years.
        assertEquals("28.2." + y, text(f, "DATUMDO").replaceFirst("^29", "28"));
        fill(f, "FONDOD", "7");
        fill(f, "FONDH", "8");
        click(f, "VYTVOR");
        cBrowse d = (cBrowse) f.getControl("DOCHAZKA");
        int days = LocalDate.of(y, 2, 1).lengthOfMonth();
        assertEquals(days, edt(d::totalRows));
        // first is the first weekday's row: 2 if 1 February is a Saturday, 1 if a Sunday, else 0;
        // sat is then the first Saturday's row, e.g. 6 − 3 = 3 when the month starts on a
        // Wednesday, otherwise row 0, itself a weekend day.
        int first = LocalDate.of(y, 2, 1).getDayOfWeek().getValue() > 5 ? 8 - LocalDate.of(y, 2, 1).getDayOfWeek().getValue() : 0;
        int sat = first == 0 ? 6 - LocalDate.of(y, 2, 1).getDayOfWeek().getValue() : 0;
        assertEquals("Víkend", edt(() -> d.getNamedColText(sat, "TYPD")));
        row(d, first);
        assertEquals("Pracovní den", edt(() -> d.getNamedColText("TYPD")));
        cell(d, "SKUTECNOST", "6");
        cell(d, "NEODD", "RD");
        // Fund 8 minus 6 hours gives 2.00, booked as RD.
        assertEquals("2.00", edt(() -> d.getNamedColText("FOND-SKUTECNOST")));
        row(d, first + 1);
        // overtime of fractional hours is accepted, 10.3 - 8 being 2.3
        cell(d, "SKUTECNOST", "10.3");
        cell(d, "PRESCAS", "2.3");
        assertEquals("2.3", edt(() -> d.getNamedColText("PRESCAS")));
        // With 10 hours the overtime claimed must be 10 − 8 = 2, so 1 is refused and 2 kept.
        cell(d, "SKUTECNOST", "10");
        cell(d, "PRESCAS", "1");
        assertEquals(" Nárokovaný přesčas není roven Skutečnost-Fond !", messages.get(messages.size() - 1));
        cell(d, "PRESCAS", "2");
        assertEquals("2", edt(() -> d.getNamedColText("PRESCAS")));
        assertTrue(save(f), messages.toString());
        assertEquals(List.of(days + "," + 8 * work), query("SELECT COUNT(*),SUM(FOND) FROM DOCHAZKA WHERE PRAC='Z1'"));
        assertEquals("2.00", text(f, "RD"));
        assertEquals(String.format("%d.00", 8 * work), text(f, "CFOND"));
        assertEquals("2.00", text(f, "PRESC"));
        assertEquals("0.00", text(f, "CNEODP"));
        menu(f, 27);
        assertEquals("hp: rep_dochazka.hp\nakce=detail\nMESIC=02\nZAMEST=Z1", messages.get(messages.size() - 1));
        // The holiday row (day − 1, rows zero based) and the Saturday row are totalled separately
        // as CSVATKY and CSONE.
        cell(d, holiday.getDayOfMonth() - 1, "SKUTECNOST", "3");
        cell(d, sat, "SKUTECNOST", "4");
        assertTrue(save(f), messages.toString());
        assertEquals("3.00,4.00,Svátek", text(f, "CSVATKY") + "," + text(f, "CSONE") + "," + col(d, "TYPD").get(holiday.getDayOfMonth() - 1));

        // Closing February of this year makes the reloaded month read only and disables VYTVOR.
        cBrowseForm uz = (cBrowseForm) command(app, "wtx:DOCHAZKA_UZAVERKA");
        menu(uz, 1);
        cell(uz.browse, "ROK", Integer.toString(y));
        cell(uz.browse, "MESIC", "02");
        assertTrue(save(uz));
        fill(f, "MESIC", "02");
        assertFalse(editable(d, "SKUTECNOST"));
        assertFalse(edt(() -> f.getComponent("VYTVOR").isEnabled()));

        assertFalse(fill(f, "PRAC", ""));
        assertEquals(" Zaměstnanec", messages.get(messages.size() - 1));
    }

    @Test
    void employeeOpensTrainingWorkProjectsAndBalance() throws Exception {
        // Only Z1's 3 hours may show, because row 0, Z1, is current when PB_PRACE is clicked.
        sql("INSERT INTO NZ157(KOD) VALUES('Z1'),('Z2')");
        sql("INSERT INTO EU03PRACE(VYKONAVATEL,HODINY) VALUES('Z1',3),('Z2',5)");
        cBrowseForm f = (cBrowseForm) command(app, "wtx:NZ157");
        addRowIn(f, "PB_SKOLENI", "NZ157_SKOL", "NAZEV", "BOZP");
        assertEquals(List.of("Z1,BOZP"), query("SELECT ZAMESTNANEC,NAZEV FROM NZ157_SKOL"));

        click(f, "PB_PRACE");
        assertEquals(List.of("3"), col(((cBrowseForm) selected()).browse, "HODINY"));
        click(f, "PB_SALDO");
        click(f, "PB_PROJEKTY");
        click(f, "PB_HISTORIE");
        // Three buttons leave exactly two messages: the balance report for Z1 and the CRM project
        // call.
        assertEquals(List.of("wro: saldo_zam.wro\ninput=Y\nPRACOVNIK=Z1", "CRM: projekt Z1"), messages);
    }

    @Test
    void projectShowsItsTasksJournalAndBalance() throws Exception {
        sql("INSERT INTO CRM_TASK(PROJEKT,NAZEV) VALUES(1,'Návrh'),(2,'Jiný')");
        sql("INSERT INTO UC02(ROK,DDOK,PREFIX,CDOK,UCET,KC,KJ) VALUES(2024,'ID','01',1,'501',100,'K1'),(2024,'ID','01',2,'501',50,'K2')");
        cForm f = command(app, "wfx:projekt");
        fill(f, "NAZEV", "Hala");
        fill(f, "KJ", "K1");
        // The unsaved project makes PB_TASKS ask to save; declining keeps the project form
        // selected, accepting saves it as A_KOD 1 and opens its tasks.
        answer = false;
        click(f, "PB_TASKS");
        assertEquals("projekt", selected().getName());
        answer = true;
        click(f, "PB_TASKS");
        assertEquals(List.of("1,Hala,K1"), query("SELECT A_KOD,NAZEV,KJ FROM EU03"));
        assertEquals(List.of("Návrh"), col(((cBrowseForm) selected()).browse, "NAZEV"));
        click(f, "PB_UCDENIK");
        // The journal is limited to KJ K1, so only document 1 shows.
        assertEquals(List.of("1"), col(((cBrowseForm) selected()).browse, "CDOK"));
        click(f, "PB_SALDO");
        click(f, "PB_NEWTASK");
        // Both save questions are recorded, the declined one too.
        assertEquals(List.of("Formulář Projekt byl změněn. Uložit změny?", "Formulář Projekt byl změněn. Uložit změny?", "wro: saldo_proj.wro\ninput=Y\nKJ=K1", "CRM: nový úkol PROJEKT=1"), messages);
        // The project form is selected again before its toolbar's Workflow button names the EU03
        // record.
        edt(() -> { f.setSelected(true); return null; });
        MessagesDevicesTest.click(f.toolbar, "Workflow");
        assertEquals("Workflow: nová instance EU03 EU03:1", messages.get(messages.size() - 1));
    }

    @Test
    void dsMsgRecordIsSavedDeletedAndLoadedByItsId() throws Exception {
        cForm f = command(app, "wfx:DS_MSG");
        assertTrue(f instanceof freelance.PF);
        assertTrue(save(f));
        menu(f, 14);
        assertTrue(save(f));
        // The first save gives ID 1, the one after menu action 14 gives ID 2, and the shown ROWID
        // must match the stored row.
        assertEquals("2", text(f, "ID"));
        assertEquals(query("SELECT ROWID FROM DS_MSG WHERE ID=2").get(0), text(f, "ROWID"));
        menu(f, 15);
        assertEquals("", text(f, "ID"));
        assertEquals(List.of("1"), query("SELECT ID FROM DS_MSG"));
        // Typing ID 1 and menu action 33 loads that record, identified by its ROWID.
        fill(f, "ID", "1");
        menu(f, 33);
        assertEquals(query("SELECT ROWID FROM DS_MSG").get(0), text(f, "ROWID"));
    }

    @Test
    void inputFormIsPostedAndClosedWithOk() throws Exception {
        cForm f = command(app, "wfx:XRINPUT");
        fill(f, "POZN", "test");
        click(f, "PB_OK");
        assertTrue(edt(f::isClosed));
        // PB_OK posts APP, DATUM and POZN, the empty ones included, and closes the form.
        assertEquals(List.of("dx: juno/prevod\nAPP=\nDATUM=\nPOZN=test"), messages);
    }
}
