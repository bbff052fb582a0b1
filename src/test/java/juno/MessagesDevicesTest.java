/*
 * Drives the messenger, document links, workflow, printing, device readers, script helpers, photo
 * upload and password change through the buttons, menus and commands a user reaches. Each test
 * then checks the database rows, window titles, colours and TestApp.messages that these actions
 * leave. click finds a button by tooltip or text and presses it, and await polls a condition every
 * 50 ms. The messenger keeps static state that initialize hands out and destroy drops after each
 * test. Tests that set the juno.files or juno.cardreader system property clear it in a finally
 * block, so later tests see no value there.
 */
package juno;

import static org.junit.jupiter.api.Assertions.*;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cForm;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Messages, workflow, printing, devices and the helpers for other code (J12–J23). */
class MessagesDevicesTest extends TestApp {
    /**
     * A fresh directory for each test: the juno.files root, the home of the barcode scan file and
     * of the card reader FIFO.
     */
    @TempDir
    File dir;

    @AfterEach
    void closeMessenger() {
        // Dropping the static messenger after every test keeps one test's window and messages out
        // of the next; the card-reader test also calls this itself before disposing the app.
        Messenger.destroy();
    }

    /** The user clicks the button of the container with the tip or text. */
    static void click(Container c, String label) throws Exception {
        edt(() -> {
            // A button matches if its tooltip or its text equals the label, so icon-only toolbar
            // buttons are found by tooltip; assertNotNull puts the missing label in the failure.
            AbstractButton b = find(c, AbstractButton.class, x -> label.equals(x.getToolTipText()) || label.equals(x.getText()));
            assertNotNull(b, label);
            // doClick(0) presses the button with no visual hold, so its action listeners have run
            // by the time this returns.
            b.doClick(0);
            return null;
        });
    }

    /** Waits up to 10 s for the condition. */
    static void await(Callable<Boolean> c) throws Exception {
        // 200 rounds of 50 ms make the 10 s budget; the loop leaves as soon as the condition
        // holds, and the final assert evaluates it once more, so a timeout fails on the latest
        // result.
        for (int i = 0; i < 200 && !edt(c); i++) Thread.sleep(50);
        assertTrue(edt(c));
    }

    /** The Messenger window, opened by the toolbar button, with the messages read now (menu 33). */
    Messenger messenger() throws Exception {
        click(app.getContentPane(), "Messenger");
        menu(selected(), 33);
        return Messenger.initialize();
    }

    void send(String to, String subj, String body) throws Exception {
        cForm f = selected();
        // The selected form must be the new-message form, opened by messenger menu 14 or by a
        // document's send-link menu; the name check fails fast otherwise.
        assertEquals("messenger_new", f.getName());
        fill(f, "TO", to);
        fill(f, "SUBJ", subj);
        // A null body leaves CONTENT as the form filled it, so a message can go with a subject
        // alone.
        if (body != null) fill(f, "CONTENT", body);
        assertTrue(edt(f::save));
    }

    @Test
    void messagesToAUserAndToEveryoneAreListedUnreadAndReadOnceSelected() throws Exception {
        // eva gives the message a recipient other than the logged-in juno; later the test logs in
        // as her.
        sql("INSERT INTO FX_USER(NAME,PASSWORD,DESCRIPTION) VALUES('eva','eva','Eva')");
        Messenger m = messenger();
        assertEquals("Messenger", m.FORM.getName());
        menu(m.FORM, 14);
        send("eva", "Porada", "<b>V pondělí</b>");
        menu(m.FORM, 14);
        send("@EVERYONE - Všichni uživatelé", "Všem", "Text");
        // Ordered by subject, then recipient: the direct message makes one EVA row, while the one
        // to @EVERYONE makes one row for each of ADMIN, EVA and JUNO; recipients come back
        // upper-cased.
        assertEquals(List.of("JUNO,EVA,Porada", "JUNO,ADMIN,Všem", "JUNO,EVA,Všem", "JUNO,JUNO,Všem"),
            query("SELECT UPPER(SENDER),RECIPIENT,SUBJECT FROM FX_MSG ORDER BY SUBJECT,RECIPIENT"));
        menu(m.FORM, 33);
        // Reading the messages again announces in the status dock the newest one that juno has not
        // yet read.
        assertEquals("Messenger - nová zpráva: Všem", cApplet.statusDock.getText2());
        menu(m.FORM, 13);

        // The queued answer fills the connect dialog with eva's name and password, so the session
        // switches to her.
        inputs.add(new String[] { "eva", "eva" });
        command(app, "connect");
        Messenger e = messenger();
        // eva has two messages: the direct one in row 0, with its subject in column 3, and her
        // copy of the one to everyone in row 1, with its sender in column 1.
        assertEquals(2, edt(() -> e.LIST.getRowCount()));
        assertEquals("Porada", edt(() -> e.LIST.getValueAt(0, 3)));
        assertEquals("juno", edt(() -> e.LIST.getValueAt(1, 1)));
        click(app.getContentPane(), "Messenger");
        // Pressing the toolbar button while unread messages exist sets this title.
        assertEquals("Messenger - Máte nové zprávy", edt(() -> e.FORM.getTitle()));
        // Unread rows are painted red; selecting row 0 marks it read and it turns blue, while row
        // 1 stays red.
        assertEquals(Color.red, colour(e, 0));
        edt(() -> {
            e.LIST.setRowSelectionInterval(0, 0);
            return null;
        });
        assertEquals(Color.blue, colour(e, 0));
        assertEquals(Color.red, colour(e, 1));
        // Selecting a row loads its HTML body into TEXT.
        assertTrue(edt(() -> e.TEXT.getText()).contains("pond"));
        edt(() -> {
            e.LIST.setRowSelectionInterval(1, 1);
            return null;
        });
        // Once both messages are read, the title loses the new-messages note.
        assertEquals("Messenger", edt(() -> e.FORM.getTitle()));
    }

    static Color colour(Messenger m, int row) throws Exception {
        // Column 0 of the row is rendered through the table's own renderer, so the colour is the
        // one the user sees, with the read or unread choice applied.
        return edt(() -> m.LIST.prepareRenderer(m.LIST.getCellRenderer(row, 0), row, 0).getForeground());
    }

    @Test
    void messagesToActiveUsersGoToTheLoggedInOnesAndToAGroupToItsUsers() throws Exception {
        sql("INSERT INTO FX_USER(NAME,PASSWORD,DESCRIPTION) VALUES('eva','eva','Eva'),('petr','petr','Petr')");
        // Group sklad holds both users, so naming the group must reach each of its members.
        sql("INSERT INTO FX_GROUP(GROUP_NAME,USER_NAME) VALUES('sklad','eva'),('sklad','petr')");
        Messenger m = messenger();
        menu(m.FORM, 14);
        send("@ACTIVE - Aktivní uživatelé", "Aktivním", null);
        menu(m.FORM, 14);
        send("sklad,juno", "Skladu", null);
        menu(m.FORM, 14);
        send("eva,@ACTIVE - Aktivní uživatelé,petr", "Jmenovaným", null);
        // @ACTIVE reached only JUNO, the one user logged in; sklad,juno gives EVA, PETR and JUNO;
        // the mixed list gives EVA and PETR by name and JUNO through @ACTIVE.
        assertEquals(List.of("Aktivním,JUNO", "Jmenovaným,EVA", "Jmenovaným,JUNO", "Jmenovaným,PETR", "Skladu,EVA", "Skladu,JUNO", "Skladu,PETR"),
            query("SELECT SUBJECT,RECIPIENT FROM FX_MSG ORDER BY SUBJECT,RECIPIENT"));
    }

    void invoice(int cdok) throws Exception {
        // A VF invoice of the current year in series 01 for partner P1, dated today; its
        // identifier reads year/VF/01/cdok.
        sql("INSERT INTO FA01(ROK,DDOK,PREFIX,CDOK,PARTNER,DAT_UP) VALUES(?,'VF','01',?,'P1',?)", year, cdok, java.sql.Date.valueOf(LocalDate.now()));
    }

    @Test
    void documentLinkIsSentAndOpensTheDocument() throws Exception {
        invoice(7);
        cForm b = command(app, "dbr:VF");
        // Menu 100015 on the VF browse opens a new message whose subject names the current
        // invoice.
        menu(b, 100015);
        // Identifier layout ROK/DDOK/PREFIX/CDOK: invoice 7 of the current year gives
        // year/VF/01/7.
        String id = year + "/VF/01/7";
        assertEquals("Doklad: " + id, text(selected(), "SUBJ"));
        send("juno", "Doklad: " + id, null);
        edt(() -> {
            b.close(true);
            return null;
        });

        Messenger m = messenger();
        edt(() -> {
            m.LIST.setRowSelectionInterval(0, 0);
            return null;
        });
        // The body carries the link appmsg:20008 followed by the identifier.
        assertTrue(edt(() -> m.TEXT.getText()).contains("appmsg:20008," + id));
        edt(() -> {
            javax.swing.JEditorPane p = m.TEXT.getPane();
            // A click on the link is simulated by an ACTIVATED hyperlink event whose URL is null,
            // so the handler works from the description string alone.
            p.fireHyperlinkUpdate(new HyperlinkEvent(p, HyperlinkEvent.EventType.ACTIVATED, null, "appmsg:20008," + id));
            return null;
        });
        cForm dok = selected();
        // The link opens a cDokForm on invoice 7.
        assertTrue(dok instanceof cDokForm);
        assertEquals("7", text(dok, "CDOK"));
        // the document form sends its link the same way
        menu(dok, 100015);
        assertEquals("Doklad: " + id, text(selected(), "SUBJ"));
    }

    @Test
    void workflowInstanceIsStartedForTheDocumentAndItsSubjectOpened() throws Exception {
        invoice(7);
        invoice(8);
        // The juno_dok: command takes year;DDOK;PREFIX;CDOK separated by semicolons and opens that
        // document.
        app.stdDlgCmdHandle("juno_dok:" + year + ";VF;01;7");
        cForm dok = selected();
        click(dok.toolbar, "Workflow");
        // The confirmation question shows the user is asked before the instance is made; the next
        // message names its subject, VF:identifier.
        assertTrue(TestApp.messages.contains("Nová instance s dokladem?"), TestApp.messages.toString());
        assertTrue(TestApp.messages.contains("Workflow: nová instance VF VF:" + year + "/VF/01/7"), TestApp.messages.toString());
        // no e-signature button: cESIGN stays switched off by its init()
        assertNull(find(dok.toolbar, AbstractButton.class, x -> "Služba ESIGN".equals(x.getToolTipText())));
        assertFalse(cESIGN.init());

        edt(() -> {
            // Passing the subject string of invoice 8 to displaySubject opens that document.
            wfm.WFManager.getDefault().displaySubject("VF:" + year + "/VF/01/8");
            return null;
        });
        assertEquals("8", text(selected(), "CDOK"));

        // the selected documents of a document browse go into one instance
        cBrowseForm b = (cBrowseForm) command(app, "dbr:VF");
        edt(() -> {
            // Rows 0 and 1 hold invoices 7 and 8.
            b.browse.selection(new int[] { 0, 1 });
            return null;
        });
        click(b.toolbar, "Workflow");
        assertTrue(TestApp.messages.contains("Nová instance s označenými doklady?"), TestApp.messages.toString());
        String last = TestApp.messages.get(TestApp.messages.size() - 1);
        // The subject of an instance with several documents joins their subjects with ~, so both
        // identifiers must appear in it.
        assertTrue(last.startsWith("Workflow: nová instance VF VF:") && last.contains("~") && last.contains("VF:" + year + "/VF/01/7")
            && last.contains("VF:" + year + "/VF/01/8"), last);
    }

    @Test
    void scriptHelpersReadTheCompanyAndServerFiles() throws Exception {
        sql("DELETE FROM REGDPH");
        sql("INSERT INTO REGDPH(NAZEV,REG_DO) VALUES('Stará',DATE '2000-01-01')");
        // Of the two rows, the one with REG_DO set is passed over; IDENTIFIKACE returns the name,
        // DIC and CORIENT of the other.
        sql("INSERT INTO REGDPH(NAZEV,DIC,CORIENT) VALUES('Firma','CZ123','5')");
        Scriptease.clear();
        Scriptease.Ident i = Scriptease.IDENTIFIKACE();
        assertEquals("Firma", i.NAZEV);
        assertEquals("CZ123", i.DIC);
        assertEquals("5", i.CORIENT);

        // The helper reads the file from the juno.files root, here the temp directory; the
        // property is cleared in finally.
        System.setProperty("juno.files", dir.getPath());
        try {
            Files.writeString(new File(dir, "sablona.txt").toPath(), "obsah");
            assertEquals("obsah", Scriptease.getFastXFileAsString("sablona.txt"));
        }
        finally {
            System.clearProperty("juno.files");
        }
        // XFDF output writes 12.5 as it is, escapes &, < and > in values and names the PDF file.
        freelance.StrBuffer x = Scriptease.XFDF_new("form.pdf", false, true);
        Scriptease.XFDF_field(x, "CENA", 12.5);
        Scriptease.XFDF_field(x, "FIRMA", "Kovo & Drevo <CZ>");
        String s = Scriptease.XFDF_finalize(x).toString();
        assertTrue(s.contains("<field name=\"CENA\"><value>12.5</value></field>"), s);
        assertTrue(s.contains("<field name=\"FIRMA\"><value>Kovo &amp; Drevo &lt;CZ&gt;</value></field>"), s);
        assertTrue(s.contains("form.pdf"), s);

        fastx.Resource r = new fastx.Resource();
        // A key sheet|rows|row|column addresses a cell: sheet1|rows|5|B becomes Range B5 on the
        // sheet named by sheet1|name.
        r.set("sheet1|name", "List1");
        r.set("sheet1|rows|5|B", "Kabel 3\" šedý");
        freelance.StrBuffer v = Scriptease.VBXLS_new(false, "sklad.xls", null);
        Scriptease.VBXLS_cellsByResource(v, r);
        // The double quote in the value is doubled, as a VBScript string literal needs.
        assertTrue(v.toString().contains("Set sheet=workbook.Sheets(\"List1\")\nsheet.Range(\"B5\").Value=\"Kabel 3\"\" šedý\"\n"), v.toString());
    }

    /** The pages a printer gets from the pane (drawn on an image). */
    static int pages(PrintPane p) {
        PrintPane.DocumentRenderer r = new PrintPane.DocumentRenderer();
        r.editor = p;
        java.awt.Graphics2D g = new java.awt.image.BufferedImage(600, 850, java.awt.image.BufferedImage.TYPE_INT_RGB).createGraphics();
        int i = 0;
        while (i < 50 && r.print(g, new java.awt.print.PageFormat(), i) == java.awt.print.Printable.PAGE_EXISTS) i++;
        return i;
    }

    @Test
    void printPreviewShowsTheHtmlAndPrintsItsPagesThroughTheJavaPrintService() throws Exception {
        // Filled by the timer: slot 0 holds the dialog's text and slot 1 its page count.
        Object[] shown = new Object[2];
        // Every 100 ms the timer looks for a showing preview dialog, records what it shows and
        // presses its print button.
        javax.swing.Timer t = new javax.swing.Timer(100, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof PrintPane.Dlg && w.isShowing()) {
                    PrintPane.Dlg d = (PrintPane.Dlg) w;
                    shown[0] = d.TEXT.getText();
                    shown[1] = pages(d.TEXT);
                    d.print.doClick(0);
                }
        });
        t.start();
        try {
            // 100 paragraphs make the receipt longer than one page.
            boolean ok = edt(() -> PrintPane.print("<html><body>Účtenka 1" + "<p>Položka</p>".repeat(100) + "</body></html>"));
            // print reports success exactly when a default print service exists, so the expected
            // result depends on the machine.
            assertEquals(javax.print.PrintServiceLookup.lookupDefaultPrintService() != null, ok);
        }
        finally {
            t.stop();
        }
        assertTrue(((String) shown[0]).contains("tenka 1"), (String) shown[0]);
        // More than one page, yet under the cap of 50.
        assertTrue((int) shown[1] > 1 && (int) shown[1] < 50, "pages " + shown[1]);
    }

    @Test
    void thePrintedPageOfThePaneAndOfAContainerLiesWithinThePaper() throws Exception {
        PrintPane.DocumentRenderer r = new PrintPane.DocumentRenderer();
        // Printing an empty pane sets up the renderer's pFormat; the container renderer has its
        // pFormat from its constructor.
        edt(() -> r.print(new PrintPane()));
        for (java.awt.print.PageFormat f : new java.awt.print.PageFormat[] { r.pFormat, new PrintPane.ContainerRenderer(new javax.swing.JPanel()).pFormat })
            assertTrue(f.getImageableX() + f.getImageableWidth() <= f.getWidth() && f.getImageableY() + f.getImageableHeight() <= f.getHeight());
    }

    @Test
    void mobileTerminalGetsTheAnswerOfTheClassItNames() throws Exception {
        // Constructing a DataReader opens a server on loopback port 8777; the client retries up to
        // 100 times at 50 ms while the connection is refused.
        edt(() -> new DataReader());
        String answer = null;
        for (int i = 0; answer == null && i < 100; i++) {
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), 8777)) {
                DataOutputStream o = new DataOutputStream(s.getOutputStream());
                // The request is the importer class name, then one data line with fields split by
                // |, both as UTF strings; the answer comes back as one UTF string.
                o.writeUTF("juno.fINVENTURA$MobileImporter");
                o.writeUTF("ULOZ1|A1|2|USER1");
                answer = new DataInputStream(s.getInputStream()).readUTF();
            }
            catch (java.net.ConnectException e) {
                Thread.sleep(50);
            }
        }
        // no stocktake form is open: the importer answers so
        assertEquals("Otevřete formulář skladové inventury", answer);
        // The same answer is shown to the user.
        assertTrue(TestApp.messages.contains(answer));
    }

    @Test
    void mobileTerminalNamingAClassThatIsNoImporterIsRefusedBeforeItIsMade() throws Exception {
        DataReader d = edt(() -> new DataReader());
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), 8777)) {
                new DataOutputStream(s.getOutputStream()).writeUTF("juno.DataReader");
                // Only the class name is sent; the socket closes right after.
                break;
            }
            catch (java.net.ConnectException e) {
                Thread.sleep(50);
            }
        }
        // The refusal appears in the reader's own ERROR field.
        await(() -> "neznámá třída juno.DataReader".equals(d.ERROR.getText()));
        // No other DataReader window is showing, so none was built from the named class.
        for (Window w : Window.getWindows()) assertTrue(w == d || !(w instanceof DataReader && w.isShowing()));
    }

    @Test
    void barcodeFileFillsTheBrowseAndReportsTheUnknownCode() throws Exception {
        sql("INSERT INTO NZ_158_KAT(KOD) VALUES('K')");
        sql("INSERT INTO NZ158(KOD,NAZEV,MJ_VYSKL,KATEGORIE) VALUES('A1','Šroub','ks','K')");
        // Item A1 with barcode 8590001 is the one code the scan can find.
        sql("INSERT INTO NZ158_CK(CKOD,CENIK) VALUES('8590001','A1')");
        File f = new File(dir, "scan.dat");
        // Two lines of the same code, one ending CRLF and one LF, add up to a count of 3; the
        // third line has an unknown code and no count.
        Files.writeString(f.toPath(), "ULOZ1|8590001|2|USER1\r\nULOZ1|8590001|1|USER1\nULOZ1|NEZNAMY||USER1\n");
        file = f;
        sql("INSERT INTO NZII10(KOD,I_O,DPH1_PROC,DPH2_PROC,KODDPH0) VALUES('T','O',12,21,'Z0')");
        cForm dok = command(app, "dok:VF");
        fill(dok, "D_REZIM", "T");
        cBrowse rows = (cBrowse) dok.getControl("FA02");
        // as a stock document's menu 70007 calls it, on the document's lines
        edt(() -> {
            // importFile writes item codes into CENIK and summed counts into POCET_MJ of the
            // invoice's lines.
            new SKBarcodeImporter(dok.uniEval.sql).importFile(rows, "CENIK", "POCET_MJ", null, null);
            return null;
        });
        assertEquals("A1", edt(() -> rows.getNamedColText(0, "CENIK")), TestApp.messages.toString());
        assertEquals("Šroub", edt(() -> rows.getNamedColText(0, "TEXT")));
        assertEquals(3, cApplet.string2double(edt(() -> rows.getNamedColText(0, "POCET_MJ"))));
        // The unknown code adds no line, so row 1 stays empty.
        assertEquals("", edt(() -> rows.getNamedColText(1, "CENIK")), TestApp.messages.toString());
        String msg = TestApp.messages.get(TestApp.messages.size() - 1);
        // The closing message counts the inserted lines and lists the codes not found.
        assertTrue(msg.startsWith("Bylo vloženo 1 řádek.") && msg.contains("1 kódů nebylo nalezeno:<br>NEZNAMY"), msg);
    }

    @Test
    void photoOfTheCurrentRowIsUploadedAndShown() throws Exception {
        sql("INSERT INTO NZ151(KOD,NAZEV) VALUES('S1','Hlavní')");
        cBrowseForm f = (cBrowseForm) command(app, "wtx:NZ151");
        System.setProperty("juno.files", dir.getPath());
        try {
            // The toolbar stores a photo under the prefix APP/nz158_ followed by the current row's
            // key; the FX_ACM row for key NZ|O| is what gives it the upload button.
            ImageToolbar itb = edt(() -> new ImageToolbar(f.browse, cApplet.APP + "/nz158_", "NZ|O|"));
            File jpg = new File(dir, "foto.jpg");
            Files.write(jpg.toPath(), new byte[] { 1, 2, 3 });
            // the user chooses the photo in the file dialog the button opens
            javax.swing.Timer t = new javax.swing.Timer(100, e -> {
                for (Window w : Window.getWindows()) {
                    javax.swing.JFileChooser c = w.isShowing() && w instanceof Container ? find((Container) w, javax.swing.JFileChooser.class, x -> true) : null;
                    if (c != null) {
                        c.setSelectedFile(jpg);
                        c.approveSelection();
                    }
                }
            });
            t.start();
            try {
                click(itb, "Uložit fotografii k záznamu...");
            }
            finally {
                t.stop();
            }
            // S1 is the current row's KOD, so the file lands in juno/nz158_S1.jpg under the
            // juno.files root with its bytes unchanged.
            File stored = new File(dir, "juno/nz158_S1.jpg");
            assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(stored.toPath()));
            // The URL field shows the stored photo as a file URI.
            assertEquals(dir.toURI() + "juno/nz158_S1.jpg", itb.tb.URL.getText());

            sql("DELETE FROM FX_ACM WHERE ACM_KEY='NZ|O|'");
            ImageToolbar without = edt(() -> new ImageToolbar(f.browse, cApplet.APP + "/nz158_", "NZ|O|"));
            // With the FX_ACM row for that key gone, a new toolbar has no upload button.
            assertNull(find(without, AbstractButton.class, b -> "Uložit fotografii k záznamu...".equals(b.getText())));
        }
        finally {
            System.clearProperty("juno.files");
        }
    }

    @Test
    void cardSwipesOnTheReaderNamedBySettingAreLookedUp() throws Exception {
        Messenger.destroy();
        edt(() -> {
            // The running app is disposed so that a fresh one starts with the card-reader setting.
            app.dispose();
            return null;
        });
        File port = new File(dir, "ttyS0");
        // mkfifo makes a named pipe that stands in for a serial port; exit status 0 means it was
        // made.
        assertEquals(0, new ProcessBuilder("mkfifo", port.getPath()).start().waitFor());
        System.setProperty("juno.cardreader", port.getPath());
        try {
            // juno.cardreader names the pipe while the app starts; it is cleared once the app is
            // up.
            app = TestApp.start();
        }
        finally {
            System.clearProperty("juno.cardreader");
        }
        sql("INSERT INTO NZ_KARTY(KOD,PARTNER,POKL) VALUES('K1','P1','N')");
        // Opening a FIFO for writing blocks until the reader side has it open, so the app's reader
        // is listening once this returns.
        try (FileOutputStream o = new FileOutputStream(port)) {
            // %code?; frames one swipe; code NEZNAMA has no NZ_KARTY row.
            o.write("%NEZNAMA?;".getBytes());
            o.flush();
            await(() -> TestApp.messages.contains("Karta NEZNAMA není registrována."));
            // This frame ends without ; and is still handled; K1 is registered, but the till has
            // not been opened.
            o.write("%K1?".getBytes());
            o.flush();
            await(() -> TestApp.messages.contains("Pokladna dosud nebyla otevřena."));
        }
    }

    @Test
    void passwordChangeFromTheMainMenuIsTheOneTheNextLoginAsks() throws Exception {
        javax.swing.JMenu file = edt(() -> app.getJMenuBar().getMenu(0));
        JMenuItem it = edt(() -> file.getItem(file.getItemCount() - 1));
        // The last item of the first menu is the password change.
        assertEquals("alterPassword", it.getActionCommand());
        // The queued answers give the old password, then the new one; a wrong old password leaves
        // the stored one unchanged.
        inputs.add(new String[] { "spatne", "nove" });
        command(app, "alterPassword");
        assertTrue(TestApp.messages.contains("Heslo nebylo změněno: chybné heslo."));
        assertEquals(List.of("juno"), query("SELECT PASSWORD FROM FX_USER WHERE NAME='juno'"));

        inputs.add(new String[] { "juno", "nove" });
        edt(() -> {
            it.doClick(0);
            return null;
        });
        assertTrue(TestApp.messages.contains("Heslo bylo změněno."));
        // After the change, connecting with the old password returns null, while the new one
        // connects.
        assertNull(fastx.FastX.connect(fastx.FastX.defaultUrl(), "juno", "juno"));
        assertNotNull(fastx.FastX.connect(fastx.FastX.defaultUrl(), "juno", "nove"));
    }
}
