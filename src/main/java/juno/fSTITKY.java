/*
 * Lets the user edit a list of label entries (count, code, bar code, name) in a table, choose a
 * label sheet layout, pick the start position on the sheet, and send it all to a report. onLoad
 * splits the "~"-separated LIST_ fields into the parallel arrays KODY, CKODY, NAZVY, POCTY and
 * fills gaps from database lookups chosen by FROM_TABLE. The inner Model shows those arrays
 * directly and writes edits back into them. Before printing, storeToFields joins the arrays back
 * into the LIST_ fields. onValidate handles the buttons: print, import from partsbil, import from
 * the clipboard, and the grid of position buttons that kresli draws and tucni highlights.
 */
package juno;

import freelance.cApplet;
import freelance.cButton;
import freelance.cControl;
import freelance.cEdit;
import freelance.cForm;
import freelance.cUniEval;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

    public class fSTITKY extends cUniEval {

        /**
         * Anchor control beside which the position grid is drawn. P_papir holds the grid buttons
         * and exists only when the anchor was found in onCreate.
         */
        cControl S_papir;
        Vector P_papir;

        cForm __form;

        Table TABLE;
        Model MODEL;

        /**
         * Set by Model.setValueAt on any cell edit.
         */
        boolean modified;           // if TABLE data modified

        cEdit A_KOD;

        /**
         * Per-column sort direction, indexed by model column. Being static, it is shared by every
         * instance of the form. While a flag is false the comparator keeps natural order; the
         * header click flips it after each sort, so clicks alternate the direction.
         */
        static boolean[] ascending = {false, false, false, false};
        /**
         * The editor most recently handed out by Table.T.getCellEditor. onCustomSave uses it to
         * commit a pending edit, and the paste key binding writes clipboard text into it.
         */
        static TableCellEditor lastEditor;

        /**
         * Scratch reference reused by kresli and tucni while they walk the grid buttons.
         */
        cButton b;

        /**
         * Background for the grid button at the chosen start position; bila is the background for
         * every other button.
         */
        static Color tucna = new Color(224, 255, 224);
        static Color bila = Color.white;

        /**
         * Parallel arrays indexed by table row. They are rebuilt in onLoad and are all null when
         * LIST_KODY is empty. Model reads and writes them in place.
         */
        String[] KODY;
        String[] CKODY;
        String[] NAZVY;
        String[] SKLADY;

        int[] POCTY;

        /**
         * Header texts for the four table columns, in the order Model.getValueAt uses them: count,
         * code, bar code, name.
         */
        static String[] columnNames = {"Počet štítků", "Kód", "Čár. kód", "Název"};


        /**
         * Does nothing when the A_KOD edit was not found on the form.
         */
        public void popVarianta(int action) {
            if (A_KOD == null) return;
            A_KOD.setSelectOptions("aa", "");
        }

        /**
         * Caches the form, the TABLE component and the A_KOD edit. It also turns off the modify
         * check on cancel. The position-grid button list is created only when the KOTVA1 anchor
         * exists, so kresli and tucni depend on that control being present.
         */
        public void onCreate(String pkod) {
            super.onCreate(pkod);

            /*
              CONSTRUCTOR
            */

            __form = form;

            TABLE = (Table) __form.getComponent("TABLE");
            A_KOD = getEdit("A_KOD");

            form.setCheckModifyOnCancel(false);

            /*
              cKotva
            */
            S_papir = getControl("KOTVA1");
            if (S_papir != null) {
                P_papir = new Vector();
            }
        }

        public void onNew() {
            super.onNew();
        }

        /**
         * Doubles each single quote so a value can sit inside a quoted SQL literal, e.g. a'b
         * becomes a''b. Null is returned unchanged.
         */
        private static String sqlText(String s) {
            if (s == null) return s;
            return s.replace("'", "''");
        }

        /**
         * Returns whether at least one partsbil row matches the given WHERE condition; the caller
         * supplies the whole condition text.
         */
        public boolean checkPartsbill(String cond) {
            sql.SqlImme("select dl from partsbil where " + cond, 1);
            return sql.result();
        }


        /**
         * Builds the table contents from the LIST_ fields. Missing names and bar codes are filled
         * from the table named in FROM_TABLE, then totals are shown and a fresh Model is
         * installed. The Model reads the arrays live, so they must be complete before setModel is
         * called.
         */
        public void onLoad() {

            String fromTable;

            // set A_KOD

            sql.SqlImme("SELECT A_KOD FROM NZ_STITKY WHERE ORD=0", 1);
            if (sql.result()) {
                setText("A_KOD", sql.SqlImmeNext());
                onValidate("A_KOD");
            }

            fromTable = getText("FROM_TABLE");

            // Printing starts at the first column of the first row unless the user picks another
            // position.
            setText("XPOZ", "1");
            setText("YPOZ", "1");


            // fill KODY from LIST_KODY

            KODY = cApplet.strTokenize(getText("LIST_KODY"), "~");
            // When exactly one warehouse is listed it goes into SKLAD, and the lookups below
            // filter by that control. With several, each row uses SKLADY at the same index.
            SKLADY = cApplet.strTokenize(getText("LIST_SKLADY"), "~");
            int n_sklady = (SKLADY != null) ? SKLADY. length: 0;
            if (n_sklady == 1) setText("SKLAD", SKLADY[0]);

            int n = (KODY != null) ? KODY.length : 0;
            if (n > 0) {

                // set POCTY

                POCTY = new int[n];
                // Every row defaults to one label. LIST_POCTY, read below, overrides this for as
                // many rows as it has entries.
                for (int i = 0; i < n; i++)
                    if (i < POCTY.length)
                        POCTY[i] = 1;

                // fill NAZVY from LIST_NAZVY

                NAZVY = new String[n];

                // Each optional list may be shorter than LIST_KODY. Rows beyond its length keep
                // null, which the lookups below replace.
                String x[] = cApplet.strTokenize(getText("LIST_NAZVY"), "~");
                if (x != null) {
                    for (int i = 0; i < n; i++)
                        if (i < x.length)
                            NAZVY[i] = x[i];
                }

                x = cApplet.strTokenize(getText("LIST_POCTY"), "~");
                if (x != null) {
                    for (int i = 0; i < n; i++)
                        if (i < x.length)
                            POCTY[i] = cApplet.string2int(x[i]);
                }

                // fill CKODY from LIST_CKODY

                CKODY = new String[n];

                x = cApplet.strTokenize(getText("LIST_CKODY"), "~");
                if (x != null)
                    for (int i = 0; i < n; i++)
                        if (i < x.length)
                            CKODY[i] = x[i];


                // collect NAZVY and CKODY from sql

                int count = 0;
                String product = "", barcode = "";

                // The branch is picked by whether the comma list contains FROM_TABLE as a
                // substring, so an empty FROM_TABLE also takes this branch. The import buttons
                // rely on that when they clear FROM_TABLE.
                if (("OB01,OB02,SK00,INVENTURA".indexOf(fromTable) > -1) || (nullStr(fromTable))) {
                    /* objednavky,prijemky */
                    product = "";
                    barcode = "";
                    count = 0;

                    // For each code, the name, bar code and do-not-print flag come from the price
                    // list. When a warehouse is known, the stock card's print flag also comes back
                    // and the query asks for five columns instead of four.
                    for (int i = 0; (i < n) && (i < POCTY.length); i++) {
                        String xTISK_CK = "";
                        String xNETISK_CK = "";

                        product = "";
                        barcode = "";
                        count = 0;

                        // With several warehouses, SKLADY[i] must exist for every row, so
                        // LIST_SKLADY has to be as long as LIST_KODY.
                        if ((n_sklady > 1) && (SKLADY != null))
                            sql.SqlImme("SELECT A.NAZEV,B.CKOD,#nullvalue[A.NETISK_CK,'N'],A.MIN_BAL,#nullvalue[C.TISK_CK,'N'] FROM NZ158 A, NZ158_CK B,SK00 C WHERE A.KOD=C.CENIK AND #=[A.KOD,B.CENIK] AND A.KOD='" + sqlText(KODY[i]) + "' AND C.SKLAD='" + sqlText(SKLADY[i]) + "'", 5);
                        else if (n_sklady == 1)
                            sql.SqlImme("SELECT A.NAZEV,B.CKOD,#nullvalue[A.NETISK_CK,'N'],A.MIN_BAL,#nullvalue[C.TISK_CK,'N'] FROM NZ158 A, NZ158_CK B,SK00 C WHERE A.KOD=C.CENIK AND #=[A.KOD,B.CENIK] AND A.KOD='" + sqlText(KODY[i]) + "' AND C.SKLAD='" + sqlText(getText("SKLAD")) + "'", 5);
                        else
                            sql.SqlImme("SELECT A.NAZEV,B.CKOD,#nullvalue[A.NETISK_CK,'N'],A.MIN_BAL FROM NZ158 A, NZ158_CK B WHERE  #=[A.KOD,B.CENIK] AND A.KOD='" + sqlText(KODY[i]) + "' ", 4);

                        if (sql.result()) {
                            product = sql.SqlImmeNext();
                            barcode = sql.SqlImmeNext();
                            xNETISK_CK = sql.SqlImmeNext();
                            count = sql.SqlImmeNextInt();
                            // The fifth column is read only when a warehouse query ran. With no
                            // warehouse, xTISK_CK stays empty and the zeroing test below never
                            // matches, so counts are kept.
                            if (n_sklady >= 1) xTISK_CK = sql.SqlImmeNext();
                            if (nullStr(product)) product = "Nenalezeno v ceníku.(1)";
                            if (nullStr(NAZVY[i])) NAZVY[i] = product.trim();
                            // With no bar code stored, the item code itself is used as the bar
                            // code.
                            if (nullStr(barcode)) barcode = KODY[i];
                            CKODY[i] = barcode;
                            // A row's count drops to 0 only when the price list says not to print
                            // and the stock card does not say to print. storeToFields later leaves
                            // zero-count rows out of the printed lists.
                            if ("A".equals(xNETISK_CK) && "N".equals(xTISK_CK))  /* Nastav pocet */
                                POCTY[i] = 0;
                        } else {
                            if (nullStr(product)) product = "Nenalezeno v ceníku.(2)";
                            if (nullStr(NAZVY[i])) NAZVY[i] = product.trim();
                            if (nullStr(barcode)) barcode = KODY[i];
                            CKODY[i] = barcode;
                        }
                    }
                } else if (("NZ158".indexOf(fromTable) > -1) || (nullStr(fromTable))) {
                    /*  naskladneni */
                    product = "";
                    barcode = "";
                    count = 0;

                    for (int i = 0; (i < n) && (i < POCTY.length); i++) {
                        String xNETISK_CK = "";

                        product = "";
                        barcode = "";
                        count = 0;
                        // Stock-receipt variant: there is no warehouse filter, and the price-list
                        // flag alone zeroes the count.
                        sql.SqlImme("SELECT A.NAZEV,B.CKOD,#nullvalue[A.NETISK_CK,'N'],A.MIN_BAL FROM NZ158 A, NZ158_CK B WHERE #=[A.KOD,B.CENIK] AND A.KOD='" + sqlText(KODY[i]) + "'", 4);

                        if (sql.result()) {
                            product = sql.SqlImmeNext();
                            barcode = sql.SqlImmeNext();
                            xNETISK_CK = sql.SqlImmeNext();
                            count = sql.SqlImmeNextInt();
                            if (nullStr(product)) product = "Nenalezeno v ceníku.(1)";
                            if (nullStr(NAZVY[i])) NAZVY[i] = product.trim();
                            if (nullStr(barcode)) barcode = KODY[i];
                            CKODY[i] = barcode;
                            if ("A".equals(xNETISK_CK))
                                POCTY[i] = 0;
                        } else {
                            if (nullStr(product)) product = "Nenalezeno v ceníku.(3)";
                            if (nullStr(NAZVY[i])) NAZVY[i] = product.trim();
                            if (nullStr(barcode)) barcode = KODY[i];
                            CKODY[i] = barcode;
                        }
                    }
                } else if ("NZ151U".equals(fromTable)) {
                    String product1 = "";
                    String barcode1 = "";
                    for (int i = 0; (i < n) && (i < POCTY.length); i++) {
                        // In this branch and the two below, codes with no matching row keep
                        // whatever LIST_CKODY gave, possibly null. Found rows fall back to the
                        // code when the bar code is empty and get a fixed prefix unless they
                        // already have it, e.g. code A7 with no CAR_KOD becomes ULOZA7.
                        sql.SqlImme("SELECT NAZEV,CAR_KOD FROM NZ151U  WHERE  KOD='" + sqlText(KODY[i]) + "'", 2);
                        if (sql.result()) {
                            product1 = sql.SqlImmeNext();
                            barcode1 = sql.SqlImmeNext();
                            if (nullStr(barcode1)) barcode1 = KODY[i];
                            if (nullStr(NAZVY[i])) NAZVY[i] = product1.trim();
                            if (!barcode1.startsWith("ULOZ")) barcode1 = "ULOZ" + barcode1;
                            CKODY[i] = barcode1;
                        }
                    }
                } else if ("NZ125_TRIDY".equals(fromTable)) {
                    String product1 = "";
                    String barcode1 = "";
                    for (int i = 0; (i < n) && (i < POCTY.length); i++) {
                        sql.SqlImme("SELECT KOD,CKOD FROM NZ125_TRIDY  WHERE  KOD='" + sqlText(KODY[i]) + "'", 2);
                        if (sql.result()) {
                            product1 = sql.SqlImmeNext();
                            barcode1 = sql.SqlImmeNext();
                            if (nullStr(barcode1)) barcode1 = KODY[i];
                            if (nullStr(NAZVY[i])) NAZVY[i] = product1.trim();
                            if (!barcode1.startsWith("TRIDA")) barcode1 = "TRIDA" + barcode1;
                            CKODY[i] = barcode1;
                        }
                    }
                } else if ("NZ401".equals(fromTable)) {
                    String product1 = "";
                    String barcode1 = "";
                    for (int i = 0; (i < n) && (i < POCTY.length); i++) {
                        // Here the name column is built in the query from two columns joined by a
                        // space.
                        sql.SqlImme("SELECT PRIJMENI##' '##JMENO,CKOD FROM NZ401  WHERE  KOD='" + sqlText(KODY[i]) + "'", 2);
                        if (sql.result()) {
                            product1 = sql.SqlImmeNext();
                            barcode1 = sql.SqlImmeNext();
                            if (nullStr(barcode1)) barcode1 = KODY[i];
                            if (nullStr(NAZVY[i])) NAZVY[i] = product1.trim();
                            if (!barcode1.startsWith("USER")) barcode1 = "USER" + barcode1;
                            CKODY[i] = barcode1;
                        }
                    }
                }

                setText("N_ROWS", "Načtených řádků: " + n);


                // Total labels is the sum of the counts, including any zeroed above.
                count = 0;
                for (int i = 0; (i < n) && (i < POCTY.length); i++)
                    count = count + POCTY[i];
                setText("N_STICKERS", "Etiket k tisku: " + cApplet.formatDouble(count, 0));
                // Pages are the total divided by labels per sheet (X_POCET × Y_POCET), plus 0.49,
                // then rounded. For example, 25 labels on a 3 × 8 sheet gives 25/24 + 0.49 = 1.53,
                // which rounds to 2. This first estimate ignores the start position; setTEXTY adds
                // it later.
                setText("N_PAGES", "Stránek k tisku: " + cApplet.formatDouble(Math.round((count / (getFormDouble("X_POCET") * getFormDouble("Y_POCET"))) + 0.49), 0));
            } else {
                NAZVY = null;
                CKODY = null;
                KODY = null;
                POCTY = null;
            }

            // A new Model is installed on every load so the table reads the freshly built arrays.
            TABLE.T.setModel(MODEL = new Model());
            TableColumnModel tcm = TABLE.T.getColumnModel();
            MODEL.addMouseListenerToHeaderInTable(TABLE.T);
            // This is set after setModel so the column model already holds the four columns. The
            // widths below then survive later model events.
            TABLE.T.setAutoCreateColumnsFromModel(false);

            tcm.getColumn(0).setPreferredWidth(10);
            tcm.getColumn(1).setPreferredWidth(30);
            tcm.getColumn(2).setPreferredWidth(30);
            tcm.getColumn(3).setPreferredWidth(150);

        }

        /**
         * Commits a cell that is still being edited before saving. If the editor rejects its
         * value, the save is refused.
         */
        public boolean onCustomSave() {
            if (TABLE.T.isEditing()) {
                if (lastEditor != null) {
                    if (!lastEditor.stopCellEditing())
                        return false;
                }
            }

            return true;
        }

        /**
         * Dispatches on the control that fired. The parent's validation runs first and can veto.
         * Every branch that does not return earlier returns true.
         */
        public boolean onValidate(String ctl) {
            if (!super.onValidate(ctl)) return false;

            // Printing needs a label type. It saves the form, then copies the table back into the
            // LIST_ fields so the report receives the edited rows. Both start coordinates must lie
            // inside the sheet before the report runs with the layout, checkbox, list and position
            // controls as parameters.
            if ("PB_TISK".equals(ctl)) {
                if ("".equals(getText("A_KOD"))) {
                    applet.warnText("Vyberte typ etiket.");
                    return false;
                }
                form.save();
                MODEL.storeToFields();
                if (!check_size(getInt("XPOZ"), getInt("X_POCET")))
                    return false;
                if (!check_size(getInt("YPOZ"), getInt("Y_POCET")))
                    return false;
                cJunoEval.report(getText("REPORT"), getText("REPORT") + ".xr" +
                        ctlPar("CB_REPRCK") +
                        ctlPar("CB_KOD") +
                        ctlPar("CB_NAZEV") +
                        ctlPar("CB_LOGO") +
                        ctlPar("CB_FIRMA") +
                        ctlPar("CB_BORDER") +
                        ctlPar("LIST_KODY") +
                        ctlPar("LIST_CKODY") +
                        ctlPar("LIST_POCTY") +
                        ctlPar("LIST_NAZVY") +
                        ctlPar("FROM_TABLE") +
                        ctlPar("XPOZ") +
                        ctlPar("YPOZ") +
                        ctlPar("Y_POCET") +
                        ctlPar("X_POCET"));

            } else if ("XPOZ".equals(ctl)) {
                // A start position outside the sheet is rejected before the highlight and page
                // count are updated.
                if (!check_size(getInt("XPOZ"), getInt("X_POCET")))
                    return false;
                tucni();
            } else if ("YPOZ".equals(ctl)) {
                if (!check_size(getInt("YPOZ"), getInt("Y_POCET")))
                    return false;
                tucni();
            } else if ("A_KOD".equals(ctl)) {
                // Choosing a label type loads its sheet size, description, report and checkbox
                // settings. When the type has no row, all six checkboxes default to "A". The
                // position is reset to 1,1 because the old one may not exist on the new sheet, and
                // the grid is then redrawn and highlighted.
                if (!"".equals(getText("A_KOD"))) {
                    sql.SqlImme("SELECT POPIS,X_POCET,Y_POCET,REPORT,PB_REPRCK,PB_KOD,PB_NAZEV,PB_LOGO,PB_FIRMA,PB_BORDER FROM NZ_STITKY WHERE A_KOD=? ", 10, getText("A_KOD"));
                    if (sql.result()) {
                        setText("POPIS", sql.SqlImmeNext());
                        setText("X_POCET", sql.SqlImmeNext());
                        setText("Y_POCET", sql.SqlImmeNext());
                        setText("REPORT", sql.SqlImmeNext());
                        setText("CB_REPRCK", sql.SqlImmeNext());
                        setText("CB_KOD", sql.SqlImmeNext());
                        setText("CB_NAZEV", sql.SqlImmeNext());
                        setText("CB_LOGO", sql.SqlImmeNext());
                        setText("CB_FIRMA", sql.SqlImmeNext());
                        setText("CB_BORDER", sql.SqlImmeNext());
                    } else {
                        setText("CB_REPRCK", "A");
                        setText("CB_KOD", "A");
                        setText("CB_NAZEV", "A");
                        setText("CB_LOGO", "A");
                        setText("CB_FIRMA", "A");
                        setText("CB_BORDER", "A");
                    }

                    setText("XPOZ", "1");
                    setText("YPOZ", "1");

                    kresli();
                    tucni();
                }
            } else if ("PB_PARTSBIL_IMP".equals(ctl)) {
                // import the label list from partsbil by invoice or delivery note number
                {
                    String invoice = getText("PARTSBIL_INVOICE");
                    String dl = getText("PARTSBIL_DL");
                    String sklad = getText("SKLAD");
                    // An invoice number takes priority over a delivery-note number; at least one
                    // is needed.
                    if (nullStr(invoice) && nullStr(dl)) {
                        applet.okBox("Zadejte číslo faktury nebo dodacího listu.", "Chyba");
                        return true;
                    }
                    // With no warehouse chosen, the user is asked. Answering yes leaves the
                    // handler so a warehouse can be picked first; answering no goes on without
                    // one.
                    if (nullStr(sklad)) if (applet.yesNoText("Bez vybraného skladu budou počty čár. kodů omezeny položkou ceníku 'Netisknout ČK'.<br>Vyberet-li sklad budou počty nastaveny podle sklad. karet.<br>Chcete vybrat sklad?"))
                        return true;

                    // The document is first checked to exist in partsbil. Only then is the
                    // external import routine run with the document number and the warehouse.
                    if (!nullStr(invoice)) {
                        if (!checkPartsbill(" INVOICE='" + sqlText(invoice) + "' ")) {
                            applet.okBox("Faktura '" + invoice + "' nenalezena.", "Chyba");
                            return true;
                        }
                        cApplet.fastX().DX("..\\..\\juno_ford\\x\\partsbil_imp", par("PARTSBIL_INVOICE", invoice) + par("SKLAD", sklad));
                    } else {
                        if (!checkPartsbill(" DL='" + sqlText(dl) + "'")) {
                            applet.okBox("Dodací list '" + dl + "' nenalezen.", "Chyba");
                            return true;
                        }
                        cApplet.fastX().DX("..\\..\\juno_ford\\x\\partsbil_imp", par("PARTSBIL_DL", dl) + par("SKLAD", sklad));
                    }

                    // The routine's output must split into exactly three parts: codes, names and
                    // counts, each already "~"-joined. Any other shape is reported as a load
                    // error, and a first part starting with NO DATA is shown to the user as is.
                    String ret[] = cApplet.strTokenize(cApplet.fastX().readData, new String(new byte[]{10}));
                    if (ret == null || ret.length != 3) {
                        applet.okBox("Při načítání došlo k chybě.", "Chyba");
                        return true;
                    }
                    if (ret[0].startsWith("NO DATA")) {
                        applet.okBox(ret[0], "Chyba");
                        return true;
                    }


                    // Setting the label type again and evaluating its relation refreshes the
                    // dependent layout fields before the grid is redrawn.
                    setText("A_KOD", getText("A_KOD"));
                    A_KOD.evalRelation();
                    kresli();
                    tucni();
                    setText("LIST_KODY", ret[0]);
                    setText("LIST_NAZVY", ret[1]);
                    setText("LIST_POCTY", ret[2]);
                    setText("LIST_SKLADY", sklad);
                    setText("SKLAD", sklad);
                    // Emptying FROM_TABLE makes onLoad take the first lookup branch, which can
                    // zero counts using the warehouse stored in LIST_SKLADY and SKLAD.
                    setText("FROM_TABLE", "");
                    form.refresh();
                    return true;
                }
            } else if ("PB_CLIP_IMP".equals(ctl)) {
                /*
                 * clipboard lines: pocet<TAB>kod<TAB>ckod<TAB>nazev
                 */

                try {
                    // Each clipboard line with exactly four fields adds one entry to the four
                    // "~"-joined lists; lines with any other field count are skipped. Any failure
                    // reading the clipboard is caught and the form is left as it was.
                    Transferable clipData = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
                    if (clipData.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                        String pocty = "", kody = "", ckody = "", nazvy = "";
                        boolean found = false;
                        String s = (String) (clipData.getTransferData(DataFlavor.stringFlavor));
                        String lines[] = cApplet.strTokenize(s, new String(new byte[]{10}));
                        int n = (lines != null) ? lines.length : 0;
                        for (int i = 0; (i < n) && (i < lines.length); i++) {
                            String strings[] = cApplet.strTokenize(lines[i], new String(new byte[]{9}));
                            if (((strings != null) ? strings.length : 0) == 4) {
                                found = true;
                                if (i == 0) {
                                    pocty = strings[0];
                                    kody = strings[1];
                                    ckody = strings[2];
                                    nazvy = strings[3];
                                } else {
                                    pocty += "~" + strings[0];
                                    kody += "~" + strings[1];
                                    ckody += "~" + strings[2];
                                    nazvy += "~" + strings[3];
                                }
                            }
                        }
                        // The form is cleared to drop the previous lists, but the label type is
                        // kept and re-evaluated. The grid is redrawn and the new lists are put in
                        // place.
                        if (found) {
                            final String typ_stitek = getText("A_KOD");
                            __form.clear();
                            setText("A_KOD", typ_stitek);
                            A_KOD.evalRelation();
                            kresli();
                            tucni();
                            setText("LIST_KODY", kody);
                            setText("LIST_CKODY", ckody);
                            setText("LIST_NAZVY", nazvy);
                            setText("LIST_POCTY", pocty);
                            setText("FROM_TABLE", "");
                            form.refresh();
                        }
                    }
                } catch (Exception e) {
                }
            } else if (ctl.startsWith("#")) {
                String s = ctl.substring(1, ctl.length());
                String flds[] = cApplet.strTokenize(s, "#");
                if (flds != null) {
                    setText("XPOZ", flds[0]);
                    setText("YPOZ", flds[1]);
                    tucni();
                }
            }

            return true;
        }

        /**
         * Accepts a 1-based position z only when 1 ≤ z ≤ d. For example, with d = 3, both 0 and 4
         * show a warning with the sheet size and return false.
         */
        boolean check_size(int z, int d) {
            if ((z > d) | (z <= 0)) {
                applet.warnText("Chybné zadání.<br>Rozměry stránky jsou [ " + getText("X_POCET") + " ; " + getText("Y_POCET") + " ] [ sloupců ; řádků ]");
                return false;
            }
            return true;
        }

        /**
         * Rebuilds the position grid. Previous buttons are removed from the anchor's container
         * first, so repeated calls don't stack them. Then one button is placed per sheet cell, row
         * by row.
         */
        void kresli() {
            Container cont = S_papir.getParent();
            Point pos = S_papir.getLocation();

            if (P_papir != null) {
                int n = P_papir.size();
                for (int i = 0; i < n; i++) {
                    b = (cButton) P_papir.get(i);
                    cont.remove(b);
                }
                cont.repaint();
                P_papir.clear();
            }


            // The grid starts 20 px right and 25 px below the anchor. Buttons are 60 × 21 px and
            // spaced 62 px apart across and 23 px down, so a sheet 3 wide spans 20 + 3 × 62 px.
            pos.x += 20;
            int xpos = pos.x;
            pos.y += 25;
            int width = 60;

            for (int y = 1; y <= getInt("Y_POCET"); y++) {
                pos.x = xpos;
                for (int x = 1; x <= getInt("X_POCET"); x++) {
                    b = new cButton();
                    cont.add(b);
                    b.setBounds(pos.x, pos.y, width, 21);
                    // The caption "x,y" is what tucni compares with XPOZ and YPOZ. The "#x#y" name
                    // is what the "#" branch of onValidate parses.
                    b.setText("" + x + "," + y);
                    b.setName("#" + x + "#" + y);

                    b.setEnabled(true);
                    b.setVisible(true);
                    b.setHorizontalAlignment(cButton.CENTER);


                    P_papir.add(b);
                    pos.x += width + 2;
                }
                pos.y += 23;
            }
        }


        /**
         * Paints every grid button white, then paints the one whose caption equals "XPOZ,YPOZ" in
         * the highlight colour. It then recomputes the totals. Nothing happens when there is no
         * grid.
         */
        void tucni() {
            if (P_papir != null) {
                int n = P_papir.size();
                for (int i = 0; i < n; i++) {
                    b = (cButton) P_papir.get(i);
                    if (b != null) {
                        b.setBackground(bila);
                        if (b.getText().equals("" + getText("XPOZ") + "," + getText("YPOZ")))
                            b.setBackground(tucna);
                    }
                }
                setTEXTY();
            }
        }

        /**
         * Recomputes the label total and the page count, taking the empty cells before the start
         * position into account. Rows whose code is null or empty are not counted. The method
         * returns early when there are no codes.
         */
        public void setTEXTY() {

            int count;
            int stickers = 0;
            if (KODY == null) return;

            for (int i = 0, l = KODY.length; i < l; i++)
                if (!nullStr(KODY[i]) && !KODY[i].equals("")) {
                    stickers = stickers + POCTY[i];
                }

            (__form.getControl("N_STICKERS")).setText("Etiket k tisku: " + cApplet.double2string(stickers));
            // Cells skipped before the start = (YPOZ − 1) × X_POCET + (XPOZ − 1). For example,
            // start 2,3 on a sheet 3 wide skips 2 × 3 + 1 = 7 cells.
            count = ((cApplet.string2int((__form.getControl("YPOZ")).getText()) - 1) * cApplet.string2int((__form.getControl("X_POCET")).getText()) + cApplet.string2int((__form.getControl("XPOZ")).getText()) - 1);

            count = stickers + count;
            (__form.getControl("N_PAGES")).setText("Stránek k tisku: " + cApplet.formatDouble(Math.round(((double) count / (cApplet.string2int((__form.getControl("X_POCET")).getText()) * cApplet.string2int((__form.getControl("Y_POCET")).getText()))) + 0.49), 0));
        }

        /**
         * Cell editor built on an EF text field. It keeps the field in E so the paste binding can
         * write into it, and gives selected cells a red border.
         */
        static class Editor extends DefaultCellEditor {
            public Editor() {
                super(new EF());
            }

            EF E;

            public Component getTableCellEditorComponent(JTable table,
                                                         Object value, boolean isSelected, int row, int column) {
                E = (EF) super.getTableCellEditorComponent(
                        table, value, isSelected, row, column);


                if (isSelected)
                    E.setBorder(BorderFactory.createLineBorder(Color.RED));

                // The value goes through EF.setText with the column, so the caret or selection
                // depends on which column is edited.
                if (value != null)
                    E.setText(value.toString(), column);

                return E;
            }
        }

        /**
         * In the count column the whole text is selected, so typing replaces the number. In other
         * columns the caret goes to the end, so typing appends.
         */
        static class EF extends JTextField {
            public void setText(String s, int column) {
                super.setText(s);
                if (column == 0)
                    this.select(0, s.length());
                else
                    this.select(s.length(), s.length());
            }
        }

        /**
         * Table model backed directly by the outer parallel arrays instead of its own data vector.
         * Reads and edits go straight to KODY, CKODY, NAZVY and POCTY, so any change to those
         * arrays shows on the next repaint or fire.
         */
        class Model extends DefaultTableModel {

            /**
             * Always true here, so the row count depends only on whether KODY exists.
             */
            boolean _init = true;

            public Model() {
                super();
            }

            // Add a mouse listener to the Table to trigger a table sort

            // when a column heading is clicked in the JTable.

            public void addMouseListenerToHeaderInTable(JTable table) {
                final JTable tableView = table;
                tableView.setColumnSelectionAllowed(false);
                MouseAdapter listMouseListener = new MouseAdapter() {
                    // A single click on a header sorts by that column's model index, which stays
                    // correct after columns are moved. The direction flag flips afterwards, so the
                    // next click on the same column sorts the other way.
                    public void mouseClicked(MouseEvent e) {
                        TableColumnModel columnModel = tableView.getColumnModel();
                        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
                        int column = tableView.convertColumnIndexToModel(viewColumn);
                        if (e.getClickCount() == 1 && column != -1) {
                            Model model = (Model) TABLE.T.getModel();
                            model.sortByColumn(column);
                            ascending[column] = !ascending[column];

                        }
                    }
                };
                JTableHeader th = tableView.getTableHeader();
                th.addMouseListener(listMouseListener);
            }

            public int getRowCount() {
                if (_init && KODY != null)
                    return KODY.length;
                return 0;
            }

            public int getColumnCount() {
                return columnNames.length;
            }

            public boolean isCellEditable(int row, int col) {
                return true;
            }

            public String getColumnName(int col) {
                return columnNames[col];
            }

            /**
             * The count is returned as a string so the text editor shows and edits it like the
             * other columns.
             */
            public Object getValueAt(int row, int col) {
                switch (col) {
                    case 0:
                        return Integer.toString(POCTY[row]);
                    case 1:
                        return KODY[row];
                    case 2:
                        return CKODY[row];
                    case 3:
                        return NAZVY[row];
                }
                return null;
            }

            public void setValueAt(Object value, int row, int col) {

                switch (col) {
                    case 0:
                        // Text that cannot be parsed, or a null value treated as "0", goes through
                        // cApplet.string2int. The totals are refreshed right away because the
                        // count changed.
                        POCTY[row] = cApplet.string2int((value != null) ? value.toString() : "0");
                        setTEXTY();
                        modified = true;
                        break;
                    case 1:
                        KODY[row] = value.toString();
                        modified = true;
                        break;
                    case 2:
                        CKODY[row] = value.toString();
                        modified = true;
                        break;
                    case 3:
                        NAZVY[row] = value.toString();
                        modified = true;
                        break;
                }
            }

            /**
             * Copies the rows with a non-empty code into a rows × 4 string matrix and sorts it
             * with the column comparator. The sorted rows are then written back into the parallel
             * arrays, and listeners are told to redraw.
             */
            public void sortByColumn(int column) {
                int rows = KODY.length;
                if (rows > 0) {
                    String[][] data = new String[rows][4];
                    for (int i = 0; i < rows; i++) {
                        if (!cApplet.nullStr(KODY[i])) {
                            data[i][0] = Integer.toString(POCTY[i]);
                            data[i][1] = KODY[i];
                            data[i][2] = CKODY[i];
                            data[i][3] = NAZVY[i];
                        }
                    }
                    Arrays.sort(data, new ArrayColumnComparator(column));

                    for (int i = 0; i < rows; i++) {
                        if (!cApplet.nullStr(KODY[i])) {
                            POCTY[i] = cApplet.string2int(data[i][0]);
                            KODY[i] = data[i][1];
                            CKODY[i] = data[i][2];
                            NAZVY[i] = data[i][3];
                        }
                    }
                    fireTableDataChanged();
                }
            }

            public class ArrayColumnComparator implements Comparator {
                private int colToSort = 0;

                ArrayColumnComparator(int column) {
                    colToSort = column;
                }

                public int compare(Object s1, Object s2) {
                    String[] row1 = (String[]) s1;
                    String[] row2 = (String[]) s2;

                    // The text comparison is computed first and replaced by a numeric difference
                    // for the count column, so "10" sorts after "9". A set direction flag negates
                    // the result to reverse the order.
                    int diff = cApplet.defStr(row1[colToSort]).compareTo(cApplet.defStr(row2[colToSort]));
                    if (colToSort == 0)
                        diff = cApplet.string2int(row1[0]) - cApplet.string2int(row2[0]);
                    if (ascending[colToSort]) diff *= -1;
                    return diff;
                }
            }

            /**
             * Joins the rows back into the "~"-separated LIST_ fields, keeping only rows with a
             * code and a count above zero. The "~" goes before every entry except the first. Null
             * bar codes and names pass through cApplet.defStr so the four lists stay aligned.
             */
            public void storeToFields() {
                if (KODY == null) return;

                int n = 0;
                int rows = KODY.length;
                String ckody = "", pocty = "", nazvy = "", kody = "";

                for (int i = 0; i < rows; i++) {
                    if (!cApplet.nullStr(KODY[i]) && POCTY[i] > 0) {
                        if (n > 0) {
                            kody += "~";
                            ckody += "~";
                            pocty += "~";
                            nazvy += "~";
                        }
                        kody += KODY[i];
                        ckody += cApplet.defStr(CKODY[i]);
                        pocty += POCTY[i];
                        nazvy += cApplet.defStr(NAZVY[i]);
                        n++;
                    }
                }

                setText("LIST_KODY", kody);
                setText("LIST_CKODY", ckody);
                setText("LIST_POCTY", pocty);
                setText("LIST_NAZVY", nazvy);
            }

        }

        /**
         * Scroll pane that wraps the single JTable T and that onCreate finds by the name TABLE.
         */
        public static class Table extends JScrollPane {
            public JTable T = new JTable() {

                // A new Editor is made for every cell edit and remembered in lastEditor for saving
                // and pasting.
                public TableCellEditor getCellEditor(int row, int column) {
                    return lastEditor = new Editor();
                }

                public TableCellRenderer getCellRenderer(int rr, int cc) {
                    return super.getCellRenderer(rr, cc);
                }

                // On Shift+Insert (key press only) or Ctrl+V, the clipboard text replaces the text
                // of the last editor's field. The keystroke is still passed to JTable's normal
                // binding, and clipboard errors are ignored.
                protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
                    int keyCode = ks.getKeyCode();
                    int mod = ks.getModifiers();
                    boolean ctrl = (mod & InputEvent.CTRL_DOWN_MASK) != 0;
                    boolean shift = (mod & InputEvent.SHIFT_DOWN_MASK) != 0;
                    try {
                        // paste
                        // Shift+Insert
                        if ((pressed && shift && keyCode == KeyEvent.VK_INSERT) ||
                                // Ctrl+V
                                (ctrl && keyCode == 'V')) {
                            Transferable clipData = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
                            if (clipData.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                                String s = (String) (clipData.getTransferData(DataFlavor.stringFlavor));
                                if (lastEditor != null && lastEditor instanceof Editor)
                                    ((Editor) lastEditor).E.setText(s);
                            }
                        }

                    } catch (Exception e1) {
                    }

                    return super.processKeyBinding(ks, e, condition, pressed);
                }

            };


            public Table() {
                super();
                // Rows are made 19% taller with integer maths, e.g. a 16 px row becomes 16 × 119 /
                // 100 = 19 px.
                T.setRowHeight(119 * T.getRowHeight() / 100);
                getViewport().setView(T);
            }

        }


    }
