/*
 * Backs a stock-card form keyed by warehouse (SKLAD) and catalogue item (CENIK), together with the
 * browses, tabs and buttons placed on it. onCreate stores the form's controls and browses in
 * fields, and onLoad reads the key, fills derived fields and clears the browses. onLoad then calls
 * checkBrowseVisibility, which filters a browse again only when it is visible (or there are no
 * tabs) and its remembered rwd* key differs from the current "SKLAD/CENIK". The search edits, the
 * substitute buttons from loadNah and the PB_N_ buttons all set SKLAD/CENIK and refresh the form,
 * so onLoad runs again. The price browse gets prices and margins from iOnFetch and row colours
 * from iGetBkColor, and scrolling the partner browses fills summary fields by SQL.
 */
package juno;

import fastx.FastX;
import fastx.ctDateTime;

import freelance.PF;
import freelance.WTXTableModel;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cButton;
import freelance.cControl;
import freelance.cEdit;
import freelance.cForm;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.cWFXForm;
import freelance.iBrowseController;
import freelance.iBrowseFetcher;
import freelance.iBrowseVisualiser;

import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import swinglance.FocusHandler;

public class fSK00 extends cUniEval implements iBrowseController, iBrowseVisualiser, iBrowseFetcher, PF.TabbedPaneListener {

    /**
     * Browses on the form, assigned in onCreate and left null when the form lacks them; every use
     * is guarded by a null check.
     */
    protected cBrowse dodavatele;
    protected cBrowse odberatele;
    protected cBrowse ceny;
    protected cBrowse nz158_nah;
    protected cBrowse NZ158_DOD_SLEVY;
    protected cBrowse NZ158_DODSJED;

    /**
     * Each rwd* field holds the "SKLAD/CENIK" key last applied to its browse; onNew and onLoad
     * reset them all to "/" so the next visibility check compares against that value.
     */
    protected String rwdDodavatele;
    protected String rwdOdberatele;
    protected String rwdCeny;
    protected String rwdNz158_nah;
    protected String rwdNZ158_DOD_SLEVY;
    protected String rwdNZ158_DODSJED;
    /**
     * Column indexes of MARZE_H and MARZE_D in the ceny browse, looked up in onCreate and written
     * by iOnFetch.
     */
    int iceny_mh;
    int iceny_md;

    // pristup k dokum. datum (PRIM_KEY), pro browse:
    protected String s_typ;
    /**
     * Key of the loaded card, read from the form in onLoad and set to null by onNew; used as SQL
     * parameters throughout.
     */
    protected String prim_key_SKLAD;
    protected String prim_key_CENIK;
    String origTitle;
    /**
     * Kept so that actions and browse callbacks can call setForm(__form) before using the
     * evaluator's field accessors.
     */
    protected cForm __form;
    /**
     * Ensures form.maximize() runs only once, on the first onNew or onLoad.
     */
    boolean max;

    JPanel OBRAZEK;
    ImageToolbar.ImgPanel IMG_PANEL;
    cEdit SRCH_CENIK;
    cEdit SRCH_SKLAD;
    cControl PB_SRCH;
    cControl PB_OST;
    public cEdit POSL;
    /**
     * One-character separator built from byte 1; it joins SKLAD and CENIK in _PRIMKEY and splits
     * the save response in onSaveOk.
     */
    static final String delim = new String(new byte[]{1});
    /**
     * Price type of the loaded card, compared with each price row in iGetBkColor; onNew sets it to
     * "" and onLoad sets it through defStr.
     */
    String TYP_CENY = "";
    int ceny_tcid;     // TYP_CENY
    int ceny_dlesk;    // DLE_SK
    int ceny_rabat;    // Rabat
    /**
     * S_NAHR is the anchor the substitute buttons are placed beneath; P_NAHR holds those buttons
     * and is created only when S_NAHR exists, so a non-null P_NAHR implies a non-null S_NAHR.
     */
    cControl S_NAHR;
    Vector P_NAHR;

    PF.TabbedPane TABBEDPANE;

    /**
     * Tab-switch callback from the tabbed pane; a browse on a newly shown tab may still carry an
     * old filter, so visibility is checked again.
     */
    public void asyncTabSwitch() {
        checkBrowseVisibility();
    }

    /**
     * For each non-null browse that is showing, or for every browse when there is no tabbed pane,
     * re-filters it when its rwd* key differs from the current key, then stores the key. For
     * example, after onLoad reset rwdCeny to "/", a key of "S1/C5" differs, so ceny is refreshed
     * once; a later tab switch with the same key does nothing.
     */
    public void checkBrowseVisibility() {
        setForm(__form);
        String prim_key = defStr(prim_key_SKLAD) + "/" + defStr(prim_key_CENIK);
        // bez zalozek se obnovuji vsechny browse
        boolean vis = TABBEDPANE == null;
        if (dodavatele != null && (dodavatele.isShowing() || vis) && !prim_key.equals(defStr(rwdDodavatele))) {
            dodavatele.setPersistantWhereAndOrder("A.KOD=? AND A.SKLAD=?", "", prim_key_CENIK, prim_key_SKLAD);
            rwdDodavatele = prim_key;
        }

        if (NZ158_DODSJED != null && (NZ158_DODSJED.isShowing() || vis) && !prim_key.equals(defStr(rwdNZ158_DODSJED))) {
            // dodavatele ze zavodu
            String sklad = null!=cSPEval.sjedCENYSKLAD ? cSPEval.sjedCENYSKLAD : prim_key_SKLAD;
            NZ158_DODSJED.setPersistantWhereAndOrder("A.KOD=? AND A.SKLAD=?", "", prim_key_CENIK, sklad);
            rwdNZ158_DODSJED = prim_key;
        }
        if (odberatele != null && (odberatele.isShowing() || vis) && !prim_key.equals(defStr(rwdOdberatele))) {
            odberatele.setPersistantWhereAndOrder("A.KOD=? AND A.SKLAD=?", "", prim_key_CENIK, prim_key_SKLAD);
            rwdOdberatele = prim_key;
        }
        if (ceny != null && (ceny.isShowing() || vis) && !prim_key.equals(defStr(rwdCeny))) {
            // This browse is refreshed through a URL-style parameter encoded by string2WEB, not
            // through a where clause, and it filters only by CENIK.
            ceny.refreshWithParams("KOD=" + cApplet.string2WEB(prim_key_CENIK));
            rwdCeny = prim_key;
        }
        if (nz158_nah != null && (nz158_nah.isShowing() || vis) && !prim_key.equals(defStr(rwdNz158_nah))) {
            // Filters by CENIK only, yet the remembered key includes SKLAD, so changing just the
            // warehouse still re-filters this browse.
            nz158_nah.setPersistantWhereAndOrder("KOD_PUV=?", null, prim_key_CENIK);
            rwdNz158_nah = prim_key;
        }

        if (NZ158_DOD_SLEVY != null && (NZ158_DOD_SLEVY.isShowing() || vis) && !prim_key.equals(defStr(rwdNZ158_DOD_SLEVY))) {
            NZ158_DOD_SLEVY.setPersistantWhereAndOrder("A.KOD=?", null, prim_key_CENIK);
            rwdNZ158_DOD_SLEVY = prim_key;
        }

    }

    /**
     * Clears the card for a new entry: resets keys and remembered browse keys, unlocks the key
     * fields, applies the access right to the whole form, restores the title and removes the
     * substitute buttons.
     */
    @Override
    public void onNew() {
        super.onNew();
        if (inForm()) {

            // The "/" reset forces the browses to be filtered again on the next load.
            rwdNZ158_DODSJED = "/";
            rwdNZ158_DOD_SLEVY = "/";
            rwdNz158_nah = "/";
            rwdCeny = "/";
            rwdOdberatele = "/";
            rwdDodavatele = "/";
            prim_key_CENIK = null;
            prim_key_SKLAD = null;

            setEnabledList(true, "SKLAD,CENIK,POC_POCET,POC_CENA,MJ_VYSKL");
            TYP_CENY = "";

            if (!max) {
                form.maximize();
                max = true;
            }
            // The whole form is enabled only when cJunoEval.acmGranted grants "SK|KARTY|".
            form.enableAll(cJunoEval.acmGranted("SK|KARTY|"));
            form.setTitle(origTitle);
            removeNah();
            // The search edits are re-enabled and focused only when they exist and are currently
            // showing.
            if (SRCH_CENIK != null && SRCH_CENIK.isShowing()) {
                SRCH_SKLAD.setEnabled(true);
                SRCH_CENIK.setEnabled(true);
                FocusHandler.doSetFocus(SRCH_CENIK);
                PB_SRCH.setEnabled(true);
                PB_OST.setEnabled(true);
            }
            if (IMG_PANEL != null) {
                IMG_PANEL.setImage((String) null);
            }
        }
    }

    /**
     * Removes every button in P_NAHR from the container of S_NAHR, repaints it and empties the
     * list; it does nothing when P_NAHR is null.
     */
    void removeNah() {
        if (P_NAHR != null) {
            cButton b;
            int size = P_NAHR.size();
            Container cont = S_NAHR.getParent();
            for (int i = 0; i < size; ++i) {
                b = (cButton) P_NAHR.get(i);
                cont.remove(b);
            }
            cont.repaint();
            P_NAHR.clear();
        }
    }

    /**
     * Builds one row of buttons 23 px below S_NAHR from the two ';'-separated lists returned by
     * cSkLib.SkNahrady: entries of the first list, in reverse, to the left, then a bold 91 px
     * button for the current item, then entries of the second list to the right, each 151 px wide.
     * Example: S_NAHR at x=10 and a first list "A;B" put B at 10, A at 161, the current item at
     * 312 and the first right-hand entry at 403.
     */
    void loadNah() {
        if (S_NAHR == null) {
            return;
        }

        removeNah();

        Container cont = S_NAHR.getParent();
        cButton b;
        // dokoupene, standardne, nahrazujici
        String sklad = getText("SKLAD");
        String cenik = getText("CENIK");
        String sl[] = cSkLib.SkNahrady(sklad, cenik);
        // Returns without buttons when the lookup gives nothing or both lists are empty.
        if (sl == null || (nullStr(sl[0]) && nullStr(sl[1]))) {
            return;
        }
        String sl1[] = cApplet.strTokenize(sl[0], ";"); // dokoupene
        String sl2[] = cApplet.strTokenize(sl[1], ";"); // nahrazujici

        // When each list is missing or holds only the current item, no row is built.
        if ((sl1 == null || sl1.length == 1 && sl1[0].equals(cenik)) && (sl2 == null || sl2.length == 1 && sl2[0].equals(cenik))) {
            return; // pokud jen to samo, neplnim
        }

        Point p = S_NAHR.getLocation();
        p.y += 23;
        int i;
        if (sl1 != null) {
            // Iterates backwards so the first entry of the list ends next to the current item's
            // button.
            for (i = sl1.length - 1; i >= 0; --i) {
                b = new cButton();
                cont.add(b);
                b.setBounds(p.x, p.y, 151, 21);
                P_NAHR.add(b);
                // With a warehouse set, entries are "cenik:sklad" pairs; the button name carries
                // only the item part, which onValidate reads after the "PB_N_" prefix.
                if (!nullStr(sklad)) {
                    String nss[] = cApplet.strTokenize(sl1[i], ":"); // cenik sklad
                    b.setName("PB_N_" + nss[0]);
                    b.setText(nss[0] + ", " + nss[1] + " <");
                } else {
                    b.setName("PB_N_" + sl1[i]);
                    b.setText(sl1[i] + " <");
                }
                p.x += 151;
            }
        }
        b = new cButton();
        cont.add(b);
        b.setBounds(p.x, p.y, 91, 21);
        P_NAHR.add(b);
        // The lowercase "n" keeps this button out of onValidate's case-sensitive "PB_N_" branch,
        // so clicking the current item does not reload it.
        b.setName("PB_n_" + cenik);
        b.setText(cenik);
        b.setFont(applet.b_Font);
        p.x += 91;
        if (sl2 != null) {
            for (i = 0; i < sl2.length; ++i) {
                b = new cButton();
                cont.add(b);
                b.setBounds(p.x, p.y, 151, 21);
                P_NAHR.add(b);
                if (!nullStr(sklad)) {
                    String nss[] = cApplet.strTokenize(sl2[i], ":"); // cenik sklad
                    b.setName("PB_N_" + nss[0]);
                    b.setText("> " + nss[0] + ", " + nss[1]);
                } else {
                    b.setName("PB_N_" + sl2[i]);
                    b.setText("> " + sl2[i]);
                }
                p.x += 151;
            }
        }
    }

    /**
     * Runs after the record is read: it applies the key to the form, decides whether the card data
     * or only catalogue data is present, fills derived fields, refreshes the browses and
     * substitute buttons, mirrors the key into the search edits and clears the modified flag.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        if (inForm()) {

            rwdNZ158_DODSJED = "/";
            rwdNZ158_DOD_SLEVY = "/";
            rwdNz158_nah = "/";
            rwdCeny = "/";
            rwdOdberatele = "/";
            rwdDodavatele = "/";

            // The key is taken from the form before any field is overwritten, so later SQL uses
            // the values as loaded.
            prim_key_SKLAD = getFormText("SKLAD");
            prim_key_CENIK = getFormText("CENIK");
            ((cWFXForm) form).refreshWithCondition(" A.SKLAD=? AND A.CENIK=?", prim_key_SKLAD, prim_key_CENIK);

            // Set only when NAZEV is empty and NZ158 has a row for the code; the fields are then
            // filled from NZ158 and the key fields stay editable.
            boolean cenik = false;

            if (nullField("NAZEV")) {
                sql.SqlImme("SELECT NAZEV,MJ_VYSKL,MJ_NASKL,KATEGORIE,TYP_CENY,DPHSK FROM NZ158 "
                        + "WHERE KOD=?", 6, prim_key_CENIK);
                if (sql.result()) {
                    cenik = true;
                    setText("NAZEV", sql.SqlImmeNext());
                    setText("MJ_VYSKL", sql.SqlImmeNext());
                    setText("MJ_NASKL", sql.SqlImmeNext());
                    setText("KATEGORIE", sql.SqlImmeNext());
                    setText("TYP_CENY", sql.SqlImmeNext());
                    setText("DPHSK", sql.SqlImmeNext());
                    setText("CENIK", prim_key_CENIK);
                }
            }

            // Branch for a filled card: key fields are locked and stock-derived values are
            // computed.
            if (!cenik) {
                setEnabledList(false, "SKLAD,CENIK,POC_POCET,POC_CENA,MJ_VYSKL");
                setText("_PRIMKEY", prim_key_SKLAD + delim + prim_key_CENIK);

                // Available quantity is stock minus undelivered customer quantity, e.g. AKT_POCET
                // 10 and NEDOD_ODB 3 give 7.
                setDouble("DISPOZICE", getDouble("AKT_POCET") - getDouble("NEDOD_ODB"));

                // VYP_CEN of the warehouse: "P" and "F" are shown with their labels, any other
                // value as "n/a"; s_typ also picks the query in DOD_onScroll.
                sql.SqlImme("SELECT VYP_CEN FROM NZ151 WHERE KOD=?", 1, prim_key_SKLAD);
                s_typ = sql.SqlImmeNext();
                setText("S_TYP", "(" + ("P".equals(s_typ) ? "Průměr" : "F".equals(s_typ) ? "FIFO" : "n/a") + ")");

                if (POSL != null) {
                    // For "F" the price row is the earliest receipt that still has POCET_VJ>0; for
                    // "P" it is the latest receipt of the item in this warehouse.
                    if ("F".equals(s_typ)) {
                        sql.SqlImme("SELECT A.NAKCENA,A.NAKCENA/B.KURZ,B.MENA FROM SK02 A,SK01 B WHERE A.ROK=B.ROK AND A.DDOK=B.DDOK AND A.PREFIX=B.PREFIX AND A.CDOK=B.CDOK AND A.CENIK=?"
                                + " AND A.PREFIX=? AND A.NAKTIME="
                                + "(SELECT MIN(C.NAKTIME) FROM SK02 C WHERE C.CENIK=? AND C.PREFIX=? AND C.POCET_VJ>0)", 3, prim_key_CENIK, prim_key_SKLAD, prim_key_CENIK, prim_key_SKLAD);
                    } else if (getControl("POSL") != null && "P".equals(s_typ)) {
                        sql.SqlImme("SELECT A.NAKCENA,A.NAKCENA/B.KURZ,B.MENA FROM SK02 A,SK01 B WHERE A.ROK=B.ROK AND A.DDOK=B.DDOK AND A.PREFIX=B.PREFIX AND A.CDOK=B.CDOK AND A.CENIK=?"
                                + " AND A.PREFIX=? AND A.NAKTIME="
                                + "(SELECT MAX(C.NAKTIME) FROM SK02 C WHERE C.CENIK=? AND C.PREFIX=?)", 3, prim_key_CENIK, prim_key_SKLAD, prim_key_CENIK, prim_key_SKLAD);
                    }
                    // Read in select order: NAKCENA into POSLKC, NAKCENA/KURZ into POSL, MENA into
                    // POSLMENA.
                    setDouble("POSLKC", sql.SqlImmeNextDouble());
                    setDouble("POSL", sql.SqlImmeNextDouble());
                    setText("POSLMENA", sql.SqlImmeNext());
                }
                double POCET = getDouble("AKT_POCET");
                // Average unit cost rounded to 2 places, e.g. AKT_CENA 125 and AKT_POCET 4 give
                // 31.25; zero stock gives 0 so no division by zero happens.
                setDouble("NAKCENA", POCET != 0 ? (cDokEval.round(getDouble("AKT_CENA") / POCET, 2)) : 0);

                form.setTitle(origTitle + " - ceníková položka: " + prim_key_CENIK);
            } else {
                // Catalogue-only case: the title shows both key parts and the form is enabled
                // according to the access right.
                form.setTitle(origTitle + " - " + prim_key_SKLAD + "/" + prim_key_CENIK);
                form.enableAll(cJunoEval.acmGranted("SK|KARTY|"));
            }

            // Every browse is emptied first so old rows are not shown while checkBrowseVisibility
            // re-filters only the visible ones.
            if (dodavatele != null) {
                dodavatele.clear();
            }
            if (NZ158_DODSJED != null) {
                NZ158_DODSJED.clear();
            }
            if (odberatele != null) {
                odberatele.clear();
            }
            if (ceny != null) {
                ceny.clear();
            }
            if (nz158_nah != null) {
                nz158_nah.clear();
            }
            if (NZ158_DOD_SLEVY != null) {
                NZ158_DOD_SLEVY.clear();
            }
            checkBrowseVisibility();

            TYP_CENY = cApplet.defStr(getText("TYP_CENY"));
            setDouble("AKT_CENA", getDouble("AKT_CENA"));

            if (!max) {
                form.maximize();
                max = true;
            }

            // Rebuilt on every load because the substitute lists depend on the key just loaded.
            loadNah();

            // The search edits mirror the loaded key; enabling, focusing and clearModify are
            // deferred to the event queue so they run after the current load handling finishes.
            if (SRCH_CENIK != null && SRCH_CENIK.isShowing()) {
                setText("SRCH_SKLAD", getText("SKLAD"));
                setText("SRCH_CENIK", getText("CENIK"));
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        SRCH_SKLAD.setEnabled(true);
                        SRCH_CENIK.setEnabled(true);
                        FocusHandler.doSetFocus(SRCH_CENIK);
                        PB_SRCH.setEnabled(true);
                        PB_OST.setEnabled(true);
                        __form.clearModify();
                    }
                });
            }

            if (IMG_PANEL != null) {
                IMG_PANEL.setImage(getText("CENIK"));
            }

            // Setting fields during the load would otherwise leave the form marked as modified.
            __form.clearModify();
        }
    }

    /**
     * Menu 15 deletes after confirmation: _DEL is set to "A" during form.save(), which onSaveOk
     * also checks, then reset, and the form is cleared only if the save succeeded. Other menus go
     * to the supplier browse only while it is showing.
     */
    @Override
    public boolean onMenu(cMenu menu) {
        switch (menu.menuId) {
            case 15:
                if (applet.yesNo("stdconfirm|delete")) {
                    setText("_DEL", "A");
                    boolean save = form.save();
                    setText("_DEL", "");
                    if (save) {
                        form.clear();
                    }
                }
                return true;
            default:
                return form != null && dodavatele != null && dodavatele.isShowing() ? form.handleBrowseMenu(menu, dodavatele) : false;
        }
    }

    /**
     * Unless deleting, the save response holds SKLAD and CENIK joined by delim and becomes the new
     * key and _PRIMKEY; after a delete both key fields are blanked. The supplier browse is
     * refreshed in both cases.
     */
    @Override
    public void onSaveOk(FastX fx) {
        if (!"A".equals(getText("_DEL"))) {
            String p[] = cApplet.strTokenize(fx.readData, delim);
            setText("SKLAD", p[0]);
            setText("CENIK", p[1]);
            setText("_PRIMKEY", fx.readData);
        } else {
            setText("SKLAD,CENIK", "");
        }
        if (dodavatele != null) {
            dodavatele.refreshData();
        }
    }

    /**
     * Looks up the warehouses holding the searched item, limited to the '~'-separated selectFrom
     * list of SRCH_SKLAD when set. If the typed warehouse is empty or not among them, the first
     * found is used; e.g. found "S1~S3" and typed "S2" fail the "~S2~" test, so S1 is taken. It
     * asks before switching away from the current warehouse, then sets the key and refreshes the
     * form.
     */
    void search() {
        String sklad = SRCH_SKLAD.getText();
        String cenik = SRCH_CENIK.getText();
        if (sklad == null || cenik == null) {
            return;
        }

        String sf = SRCH_SKLAD.selectFrom;
        if (nullStr(sf)) {
            sf = "";
        } else {
            // Turns "A~B" into " AND SKLAD IN ('A','B')".
            sf = " AND SKLAD IN ('" + (cApplet.strReplace(sf, "~", "','")) + "')";
        }

        // Single quotes in the item code are doubled because it is placed directly inside the SQL
        // literal.
        String sl = sql.buildList("SELECT SKLAD FROM SK00 WHERE CENIK='" + cApplet.strReplace(cenik, "'", "''") + "'" + sf, "~");
        if (sl != null && (("~" + sl + "~").indexOf("~" + sklad + "~") == -1 || nullStr(sklad))) {
            String[] pl;
            if ((pl = cApplet.strTokenize(sl, "~")) != null && pl.length > 0) {
                sklad = pl[0];
            } else {
                sklad = SRCH_SKLAD.getText();
            }
        }
        String currSklad = getText("SKLAD");
        // Only asked when a card is already loaded and the chosen warehouse differs from it;
        // declining leaves the form unchanged.
        if (!nullStr(currSklad) && !defStr(sklad).equals(currSklad)) {
            if (!applet.yesNoText("<html>Položka byla nalezena na skladě " + sklad + ".<br>Přejete si přepnout na tento sklad?")) {
                return;
            }
        }

        setText("SKLAD", sklad);
        setText("CENIK", cenik);
        form.refresh();
    }

    /**
     * Dispatches button presses by control name once the base validation has passed; every branch
     * except the refused image change returns true.
     */
    @Override
    public boolean onValidate(String name) {
        if (!super.onValidate(name)) {
            return false;
        }

        // The report name is the text after "PBREP_"; the key and the DNY field are passed as
        // parameters.
        if (name.startsWith("PBREP_")) {
            String report = name.substring(6, name.length());
            wro(report
                    + par("P0", getText("SKLAD"))
                    + par("P1", getText("CENIK"))
                    + par("input", "Y")
                    + ctlPar("DNY"));
        } else if (name.equals("PB_ALTADD")) {
            nz158_nah.addRow();
        } else if (name.equals("PB_ALTDEL")) {
            nz158_nah.deleteRow();
        } else if (name.equals("PB_CARKOD")) {
            PF pf = applet.pf("STITKY");
            pf.setText("LIST_KODY", getText("CENIK"));
            pf.setText("LIST_NAZVY", getText("NAZEV"));
            pf.setText("LIST_POCTY", getText("AKT_POCET"));
            pf.setText("FROM_TABLE", "SK00");
            pf.setText("LIST_SKLADY", getText("SKLAD"));
            pf.load();
        } else if (name.equals("PB_SP") || name.equals("PB_SV")) {
            cBrowseForm wtx;
            // The flag is raised only while the window is created and lowered right after, and the
            // filter is applied afterwards.
            WTXTableModel.noExec = true;
            // Names ending in "P" open SK00_0102, others SK00_1112, both filtered by the card key.
            wtx = applet.wtx(name.endsWith("P") ? "SK00_0102" : "SK00_1112");
            WTXTableModel.noExec = false;
            String con = "A.PREFIX=? AND A.CENIK=?";
            int days = getInt("DNY");
            // A non-zero DNY limits rows to that many days back, e.g. 30 keeps rows with C.DAT_UP
            // on or after today minus 30 days.
            if (days != 0) {
                con += " AND C.DAT_UP>=" + ctDateTime.date2SQL(ctDateTime.today().addDays(-days));
            }
            wtx.browse.setPersistantWhereAndOrder(con, null, getText("SKLAD"), getText("CENIK"));
        } else if (name.equals("PB_OST")) {
            // ostatni skladu:
            WTXTableModel.noExec = true;
            cBrowseForm wtx = applet.wtx("SK00_OST");
            WTXTableModel.noExec = false;
            String cenik = getText("CENIK");
            String con = "CENIK=?";
            wtx.browse.setPersistantWhereAndOrder(con, null, cenik);
            wtx.setTitle("Skladové karty - položka " + cenik);
        } else if (name.equals("PB_SRCH")) {
            // hledani skladu a cenikove polozky
            search();
        } else if (name.equals("PB_OBRAZEK")) {
            // Changing the image needs the "NZ|O|" right; without it validation fails.
            if (!cJunoEval.acmGranted("NZ|O|")) {
                return false;
            }
            // modifikace obrazku
            String key = getText("CENIK");
            // A null file name leaves the image unchanged.
            String FILENAME = IMG_PANEL.getFileName(key);
            if (FILENAME != null) {
                cDokEval.FCO_uploadFile("jpg", FILENAME);
                IMG_PANEL.setImage(key);
            }
        } else if (name.startsWith("PB_N_")) {
            String sklad = getText("SKLAD");
            String cenik = name.substring(5, name.length());
            if (sklad != null && cenik != null) {
                setText("SKLAD", sklad);
                setText("CENIK", cenik);
                form.refresh();
                setText("SRCH_CENIK", cenik);
                form.clearModify();
            }
        }
        return true;
    }

    /**
     * Called once for the form itself (inForm) and once per browse; browses are told apart by name
     * and stored in their fields with their formatting and handlers.
     */
    @Override
    public void onCreate(String browseName) {
        super.onCreate(browseName);
        if (inForm()) {

            // Kept for the callbacks that must restore this form before using field accessors.
            __form = form;
            cEdit edit = getEdit("TTISK_CK");
            edit.setBackground(new Color(231, 231, 231));
            edit.setBorder(BorderFactory.createEmptyBorder());
            edit = getEdit("TNETISK_CK");
            edit.setBackground(new Color(231, 231, 231));
            edit.setBorder(BorderFactory.createEmptyBorder());

            // Suppliers use DodController and customers use this class as controller, so a scroll
            // in either fills its own summary fields.
            dodavatele = (cBrowse) getControl("NZ158_DODLIST");
            if (dodavatele != null) {
                dodavatele.setController(new DodController());
                dodavatele.checkModify = false;
                dodavatele.verticalAutoFit = false;
                dodavatele.saveRowIdentifier = "_DODLIST=";
            }
            odberatele = (cBrowse) getControl("NZ158_ODBLIST");
            if (odberatele != null) {
                odberatele.setController(this);
                odberatele.checkModify = false;
                odberatele.verticalAutoFit = false;
            }

            form.oneInstance = true;
            origTitle = form.getTitle();

            S_NAHR = getControl("S_NAHR");
            if (S_NAHR != null) {
                // The button list exists only when the anchor does, which removeNah relies on.
                P_NAHR = new Vector();
            }

            ctlFrame("AKT_POCET,AKT_CENA,NEDOD_DOD,NEDOD_ODB,DISPOZICE", Color.red);

            SRCH_CENIK = getEdit("SRCH_CENIK");
            SRCH_SKLAD = getEdit("SRCH_SKLAD");
            PB_SRCH = getControl("PB_SRCH");
            PB_OST = getControl("PB_OST");
            // ENTER in either search edit runs the same search action as PB_SRCH.
            if (SRCH_CENIK != null) {
                AbstractAction aa = new AbstractAction() {

                    public void actionPerformed(ActionEvent ae) {
                        setForm(__form);
                        search();
                        endAction();
                    }
                };
                SRCH_CENIK.getActionMap().put("FIND", aa);
                cApplet.bindKey(SRCH_CENIK, "ENTER", "FIND");
                SRCH_SKLAD.getActionMap().put("FIND", aa);
                cApplet.bindKey(SRCH_SKLAD, "ENTER", "FIND");
            }

            POSL = getEdit("POSL");
            POSL.decimals = 2;
            edit = getEdit("POSLKC");
            edit.decimals = 2;
            edit = getEdit("AKT_CENA");
            edit.decimals = 2;
            getEdit("DNY").checkModify = false;

            OBRAZEK = (JPanel) form.getComponent("OBRAZEK");
            if (OBRAZEK != null) {
                OBRAZEK.setLayout(new FlowLayout());
                OBRAZEK.add(IMG_PANEL = new ImageToolbar.ImgPanel(applet.APP + "/nz158_", null));
            }
            // Registers this class for tab switches so asyncTabSwitch and onShowTab are called.
            TABBEDPANE = (PF.TabbedPane) form.getComponent("TABBEDPANE");
            if (TABBEDPANE != null) {
                TABBEDPANE.tabbedPaneListener = this;
            }
        } else if (browse.getName().equals("SK00_CENY")) {
            // cenik polozky s browseCena
            ceny = browse;
            ceny.horizontalAutoFit = false;
            ceny.verticalAutoFit = false;
            ceny.setEnabled(false);
            ceny_rabat = ceny.colID("RABAT");
            ceny_dlesk = ceny.colID("DLE_SK");
            ceny_tcid = ceny.colID("TYP_CENY");
            iceny_mh = ceny.colID("MARZE_H");
            iceny_md = ceny.colID("MARZE_D");
            ceny.setVisualiser(this);
            ceny.setFetcher(this);
        } else if (browse.getName().equals("NZ158_NAH")) {
            nz158_nah = browse;
            nz158_nah.horizontalAutoFit = false;
            nz158_nah.verticalAutoFit = false;
            nz158_nah.saveRowIdentifier = "_nz158_nah=";
        } else if (browseName.equals("NZ158_DOD_SLEVY")) {
            int col;
            NZ158_DOD_SLEVY = browse;
            col = NZ158_DOD_SLEVY.colID("CENA");
            // colID returns -1 for a missing column, so the decimal setting is applied only when
            // the column exists.
            if (col != -1) {
                NZ158_DOD_SLEVY.cols[col].dec = 2;
            }
            col = NZ158_DOD_SLEVY.colID("CENASD");
            if (col != -1) {
                NZ158_DOD_SLEVY.cols[col].dec = 2;
            }
        } else if (browseName.equals("NZ158_DODSJED")) {
            NZ158_DODSJED = browse;
            NZ158_DODSJED.setController(new DodSjedController());
            NZ158_DODSJED.saveRowIdentifier = "_DODSJED=";
        }
    }
    
    /**
     * No per-browse setup is needed for the customer browse.
     */
    public void iSetObject(cBrowse b) {
    }

    /**
     * Forwards mouse and scroll events to the supplier browse's own handlers, and only when the
     * browse accepts a scroll does it fill the supplier fields.
     */
    class DodController implements iBrowseController {

        public void iSetObject(cBrowse b) {
        }

        public boolean iOnMouseClicked(MouseEvent m) {
            return dodavatele.iOnMouseClicked(m);
        }

        public boolean iOnMouseDblClicked(MouseEvent m) {
            return dodavatele.iOnMouseDblClicked(m);
        }

        public boolean iOnScrollTo(int row, int col) {
            if (dodavatele.iOnScrollTo(row, col)) {
                DOD_onScroll(row, col);
                return true;
            }
            return false;
        }
    }

    /**
     * Customer browse handlers: events go to the browse itself, and an accepted scroll fills the
     * customer fields.
     */
    public boolean iOnMouseClicked(MouseEvent m) {
        return odberatele.iOnMouseClicked(m);
    }

    public boolean iOnMouseDblClicked(MouseEvent m) {
        return odberatele.iOnMouseDblClicked(m);
    }

    public boolean iOnScrollTo(int row, int col) {
        if (odberatele.iOnScrollTo(row, col)) {
            ODB_onScroll(row, col);
            return true;
        }
        return false;
    }
    
    /**
     * Same forwarding for the plant-supplier browse; its scroll hook DODSJED_onScroll is empty
     * here.
     */
    class DodSjedController implements iBrowseController {

        public void iSetObject(cBrowse b) {
        }

        public boolean iOnMouseClicked(MouseEvent m) {
            return NZ158_DODSJED.iOnMouseClicked(m);
        }

        public boolean iOnMouseDblClicked(MouseEvent m) {
            return NZ158_DODSJED.iOnMouseDblClicked(m);
        }

        public boolean iOnScrollTo(int row, int col) {
            if (NZ158_DODSJED.iOnScrollTo(row, col)) {
                DODSJED_onScroll(row, col);
                return true;
            }
            return false;
        }
    }    

    protected void DODSJED_onScroll(int row, int col) {
    }

    /**
     * For a non-empty PARTNER, fills the supplier summary fields that exist on the form: the price
     * from this supplier's earliest receipt still in stock ("F") or latest receipt ("P"), the
     * highest agreed price and currency from NZ158_DOD, and the open quantity over 'OV' order
     * lines. Exceptions are printed, and endAction runs in every case.
     */
    protected void DOD_onScroll(int row, int col) {
        String partner = dodavatele.getNamedColText("PARTNER");
        if (!nullStr(partner)) {
            try {
                setForm(__form);

                if (getControl("SML_POSL") != null && "F".equals(s_typ)) {
                    getEdit("SML_POSL").checkModify = false;
                    getEdit("SML_POSLMENA").checkModify = false;
                    getEdit("SML_POSL").decimals = 2;
                    sql.SqlImme("SELECT A.NAKCENA,B.MENA FROM SK02 A,SK01 B WHERE A.ROK=B.ROK AND A.DDOK=B.DDOK AND A.PREFIX=B.PREFIX AND A.CDOK=B.CDOK AND B.PARTNER=?"
                            + " AND A.CENIK=? AND A.PREFIX=? AND "
                            + "A.NAKTIME=(SELECT MIN(C.NAKTIME) FROM SK02 C,SK01 D WHERE C.ROK=D.ROK AND C.DDOK=D.DDOK AND C.PREFIX=D.PREFIX AND C.CDOK=D.CDOK AND D.PARTNER=?"
                            + " AND C.CENIK=? AND C.PREFIX=? AND C.POCET_VJ>0)", 2, partner, prim_key_CENIK, prim_key_SKLAD, partner, prim_key_CENIK, prim_key_SKLAD);
                    setDouble("SML_POSL", sql.SqlImmeNextDouble());
                    setText("SML_POSLMENA", sql.SqlImmeNext());
                } else if (getControl("SML_POSL") != null && "P".equals(s_typ)) {
                    getEdit("SML_POSL").checkModify = false;
                    getEdit("SML_POSLMENA").checkModify = false;
                    getEdit("SML_POSL").decimals = 2;
                    sql.SqlImme("SELECT A.NAKCENA,B.MENA FROM SK02 A,SK01 B WHERE A.ROK=B.ROK AND A.DDOK=B.DDOK AND A.PREFIX=B.PREFIX AND A.CDOK=B.CDOK AND B.PARTNER=?"
                            + " AND A.CENIK=? AND A.PREFIX=? AND "
                            + "A.NAKTIME=(SELECT MAX(C.NAKTIME) FROM SK02 C,SK01 D WHERE C.ROK=D.ROK AND C.DDOK=D.DDOK AND C.PREFIX=D.PREFIX AND C.CDOK=D.CDOK AND D.PARTNER=? AND C.CENIK=? AND C.PREFIX=?)", 2, partner, prim_key_CENIK, prim_key_SKLAD, partner, prim_key_CENIK, prim_key_SKLAD);
                    setDouble("SML_POSL", sql.SqlImmeNextDouble());
                    setText("SML_POSLMENA", sql.SqlImmeNext());
                }
                if (getControl("SML_CENA") != null) {
                    getEdit("SML_CENA").checkModify = false;
                    getEdit("SML_MENA").checkModify = false;
                    sql.SqlImme("SELECT MAX(CENA_SJED),MAX(MENA_SJED) FROM NZ158_DOD "
                            + "WHERE PARTNER=? AND KOD=? AND SKLAD=?", 2, partner, prim_key_CENIK, prim_key_SKLAD);
                    setDouble("SML_CENA", sql.SqlImmeNextDouble());
                    setText("SML_MENA", sql.SqlImmeNext());
                }

                // follow dodavatel:
                if (getControl("DOD_NEDOD") != null) {
                    getEdit("DOD_NEDOD").checkModify = false;
                    sql.SqlImme("SELECT SUM(A.POCET_MJ-A.DODANO) FROM OB02 A,OB01 B WHERE A.ROK=B.ROK AND A.DDOK=B.DDOK AND A.PREFIX=B.PREFIX AND A.CDOK=B.CDOK AND "
                            + "B.PARTNER=? AND A.DDOK='OV' AND A.CENIK=? AND A.SKLAD=?", 2, partner, prim_key_CENIK, prim_key_SKLAD);
                    setDouble("DOD_NEDOD", sql.SqlImmeNextDouble());
                }
            } catch (Exception ex) {
                System.out.println(ex);
            } finally {
                endAction();
            }
        }
    }

    /**
     * OnScroll odberatel
     */
    protected void ODB_onScroll(int row, int col) {
        // Fills ODB_NEDOD with the open quantity, POCET_MJ minus DODANO, over 'OD' order lines of
        // the selected customer for this item and warehouse; exceptions are printed and endAction
        // always runs.
        String partner = odberatele.getNamedColText("PARTNER");
        if (!nullStr(partner)) {
            try {
                setForm(__form);
                if (getControl("ODB_NEDOD") != null) {
                    getEdit("ODB_NEDOD").checkModify = false;
                    sql.SqlImme("SELECT SUM(A.POCET_MJ-A.DODANO) FROM OB02 A,OB01 B WHERE A.ROK=B.ROK AND A.DDOK=B.DDOK AND A.PREFIX=B.PREFIX AND A.CDOK=B.CDOK AND "
                            + "B.PARTNER=? AND A.DDOK='OD' AND A.CENIK=? AND A.SKLAD=?", 2, partner, prim_key_CENIK, prim_key_SKLAD);
                    setDouble("ODB_NEDOD", sql.SqlImmeNextDouble());
                }
            } catch (Exception ex) {
                System.out.println(ex);
            } finally {
                endAction();
            }
        }
    }

    /**
     * Tab 1 fills the supplier fields and tab 2 the customer fields for the current row, since
     * those fields are not updated while their tab is hidden.
     */
    public void onShowTab(int idx) {
        if (idx == 1) {
            DOD_onScroll(dodavatele.rowCurrent(), dodavatele.colCurrent());
        } else if (idx == 2) {
            ODB_onScroll(odberatele.rowCurrent(), odberatele.colCurrent());
        }
    }

    public void iDrawRowHeader(Graphics g, int row, int yPos) {
    }

    /**
     * Dark background used for the current price row.
     */
    static final Color bg = new Color(32, 32, 96);

    /**
     * In the first row, for columns after index 2, a price row whose TYP_CENY matches the card's
     * gets the dark background with green text; every other cell uses the browse's default
     * colours.
     */
    public Color iGetBkColor(boolean sel, int col, int row) {
        if (col > 2 && TYP_CENY.equals(ceny.getTableText(row, ceny_tcid))) {
            // aktualni
            if (row == 0) {
                ceny.paintedTextColor = Color.green;
                return bg;
            }
        }
        return ceny.iGetBkColor(sel, col, row);
        
    }

    /**
     * Unit cost is AKT_CENA divided by AKT_POCET, or 0 for zero stock. Rows with DLE_SK "A" get
     * CENA_BD from the RABAT percentage, e.g. unit 50 and RABAT 20 give 60.00, and CENA_SD from it
     * at the VAT rate chosen by DPHSK ("2", "1", otherwise 0). Margins then follow: CENA_BD 60 and
     * unit 50 give MARZE_H 16.67 and MARZE_D 20.00.
     */
    public void iOnFetch(int row) {
        double cena = cApplet.string2double(__form.getControl("AKT_CENA").getText());
        double pocet = cApplet.string2double(__form.getControl("AKT_POCET").getText());
        double cenaJednotkova = pocet != 0 ? (cena / pocet) : 0;
        double procento;
        if ("A".equals(ceny.getTableDataText(row, ceny_dlesk))) {
            // procentem, dopocitam cenu na zaklade overhead a DPH
            String dph = __form.getText("DPHSK");
            double sazba;

            if ("2".equals(dph)) {
                sazba = cDokEval.DPHHi();
            } else if ("1".equals(dph)) {
                sazba = cDokEval.DPHLo();
            } else {
                sazba = 0;
            }
            procento = cApplet.string2double(ceny.getTableText(row, ceny_rabat));
            // cena bez dph:
            double cBD = cenaJednotkova * (100 + procento) / 100;
            ceny.setNamedColText(row, "CENA_BD", cApplet.formatDouble(cBD, 2));
            // cena s DPH:
            ceny.setNamedColText(row, "CENA_SD", cApplet.formatDouble(cDokEval.Celkem_Zaklad(cBD, sazba), 2));
        }

        // CENA_BD is read back from the row so that rows not priced by percentage use their stored
        // price; a zero price or zero cost makes the matching margin 0.
        double changed_CBD = cApplet.string2double(ceny.getNamedColText(row, "CENA_BD"));

        // marze:
        double MARZE_H = changed_CBD != 0 ? (((changed_CBD - cenaJednotkova) / changed_CBD) * 100) : 0;
        double MARZE_D = cenaJednotkova != 0 ? (((changed_CBD - cenaJednotkova) / cenaJednotkova) * 100) : 0;
        ceny.setColText(row, iceny_mh, cApplet.formatDouble(MARZE_H, 2));
        ceny.setColText(row, iceny_md, cApplet.formatDouble(MARZE_D, 2));
    }
}
