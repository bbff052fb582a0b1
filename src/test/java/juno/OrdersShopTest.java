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

import fastx.ctDateTime;

import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cButton;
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
class OrdersShopTest {
    JUNO app;
    final int year = LocalDate.now().getYear();
    final String today = ctDateTime.todayStr();
    /** The receipts shown by PrintPane, closed as the user closes them. */
    final List<String> receipts = new ArrayList<>();
    final AWTEventListener printed = e -> {
        if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof PrintPane.Dlg) {
            PrintPane.Dlg d = (PrintPane.Dlg) e.getSource();
            receipts.add(d.TEXT.getText());
            d.dispose();
        }
    };

    @BeforeEach
    void start() throws Exception {
        app = TestApp.start();
        Toolkit.getDefaultToolkit().addAWTEventListener(printed, AWTEvent.WINDOW_EVENT_MASK);
        tSK00.primarySklad = "S1";
        sql("INSERT INTO NZ151(KOD,NAZEV,STRED) VALUES('S1','Hlavní','ST1')");
        sql("INSERT INTO NZA46(KOD,NAZEV) VALUES('P1','Odběratel')");
        sql("INSERT INTO NZ158(KOD,NAZEV,DPHSK,MJ_VYSKL,MJ_NASKL,TYP_CENY) VALUES('A','Mýdlo',2,'ks','ks','VO'),('B','Chléb',1,'ks','ks','VO')");
        sql("INSERT INTO NZ158_CENY(KOD,TYP_CENY,CENA_BD,CENA_SD) VALUES('A','VO',100,121),('B','VO',40,44.8),('A','MO',50,60.5),('B','MO',20,22.4)");
        sql("INSERT INTO SK00(SKLAD,CENIK,AKT_POCET,AKT_CENA,NEDOD_DOD,NEDOD_ODB) VALUES('S1','A',10,800,0,3),('S1','B',50,1000,0,0)");
    }

    @AfterEach
    void stop() throws Exception {
        Toolkit.getDefaultToolkit().removeAWTEventListener(printed);
        tSK00.primarySklad = null;
        edt(() -> {
            app.dispose();
            return null;
        });
    }

    static void press(cForm f, String button) throws Exception {
        edt(() -> {
            ((cButton) f.getControl(button)).doClick(0);
            return null;
        });
    }

    static String col(cBrowse b, int row, String name) throws Exception { return edt(() -> b.getNamedColText(row, name)); }

    String last() { return TestApp.messages.isEmpty() ? "" : TestApp.messages.get(TestApp.messages.size() - 1); }

    /** A new reservation OD of partner P1 in warehouse S1 with the lines (item, count). */
    cForm order(String... lines) throws Exception {
        cForm f = command(app, "dok:OD");
        assertTrue(fill(f, "PREFIX", "S1"));
        assertTrue(fill(f, "DAT_UP", today));
        assertTrue(fill(f, "PARTNER", "P1"));
        cBrowse rows = (cBrowse) f.getControl("OB02");
        for (int i = 0; i < lines.length; i += 2) {
            menu(f, 1);
            cell(rows, "CENIK", lines[i]);
            cell(rows, "POCET_MJ", lines[i + 1]);
        }
        return f;
    }

    @Test
    void orderLineIsPricedFromThePriceListWithDiscountsAndStock() throws Exception {
        cForm f = order("A", "3");
        cBrowse rows = (cBrowse) f.getControl("OB02");
        assertEquals("Rezervace", edt(f::getTitle));
        assertEquals("Mýdlo,ks,21,S1,5,VO,10,3,100.00,300.00", String.join(",", col(rows, 0, "NAZEV"), col(rows, 0, "MJ"), col(rows, 0, "DPHP"),
            col(rows, 0, "SKLAD"), col(rows, 0, "TYP_RAD"), col(rows, 0, "TYP_CENY"), col(rows, 0, "AKT_POCET"), col(rows, 0, "NEDOD_ODB"),
            col(rows, 0, "CENA_MJ"), col(rows, 0, "CENA_C")));
        cell(rows, "PRIR_P", "10");
        cell(rows, "SLEVA_P", "10");
        assertEquals(297.0, Double.parseDouble(col(rows, 0, "CENA_C")));
        fill(f, "SLEVA_P", "50");
        cell(rows, "CENA_C", "148.5");
        assertEquals(100.0, Double.parseDouble(col(rows, 0, "CENA_MJ")));
        assertTrue(save(f));
        assertEquals(List.of(year + ",OD,S1,1,P1"), query("SELECT ROK,DDOK,PREFIX,CDOK,PARTNER FROM OB01"));
        assertEquals(List.of("A,3,100,148.5"), query("SELECT CENIK,POCET_MJ,CENA_MJ,CENA_C FROM OB02"));
    }
}
