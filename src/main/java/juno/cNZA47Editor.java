/*
 * Shows a partner's addresses and their contacts as an HTML table in a rich-text pane, and reuses
 * the same pane for the edit form of one address or contact. load reads the partner's two address
 * codes, its address rows and then each address's contact rows into maps kept in ADDRESSES, with
 * contacts nested under "NZA48", and renders every map through processHtml templates. The edit and
 * add methods fill a form template, set ADRESA, KONTAKT and the editing flags, and later saves,
 * pastes and checkSave read that state. Saves, deletes and assigns send parameters to one server
 * script path, then call reload on success, which rebuilds the list for the stored PARTNER.
 */
package juno;

import fastx.FastX;
import fastx.FastXSql;

import freelance.cApplet;
import freelance.cEdit;
import freelance.cForm;
import freelance.cUniEval;
import freelance.plus.controls.cRichText;
import freelance.plus.transfers.DataTransfers;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ToolTipManager;
import javax.swing.text.html.HTMLDocument;

import swinglance.Form;

/**
 * Also listens to its form's resizes, so it can grow or shrink with the form after embed.
 */
public class cNZA47Editor extends cRichText implements ComponentListener {
    /**
     * One HashMap per address row, keyed by column name plus A_KOD, TYP, IS_SADR, IS_FADR and,
     * only when the address has contacts, "NZA48" holding a Vector of contact maps; replaced by
     * each load.
     */
    Vector ADDRESSES;

    /**
     * Set by load when it gets a non-null partner and reused by reload and by the add methods,
     * which do nothing while it is null.
     */
    protected String PARTNER;
    /**
     * Codes of the address and contact being edited, as strings; load clears both to null, and the
     * save methods send them to the server.
     */
    protected String ADRESA;
    protected String KONTAKT;

    /**
     * Read by componentResized to decide whether width and height follow the form's size changes.
     */
    public boolean horizontalAutoFit = true, verticalAutoFit = true;
    /**
     * Tell which form is open; onPaste fills address fields, contact fields or nothing from them.
     */
    public boolean editingAddress=false, editingKontakt=false;

    /**
     * Last seen form width and height; -1 means no resize event yet, so the first event only
     * records the size.
     */
    int frw = -1;
    int frh = -1;

    /**
     * The pane is read-only and changes are not tracked. The document base is set to the server
     * path so relative image sources such as freelance/img/... resolve against it; any exception
     * is ignored, which also skips tooltip registration if it occurs before it.
     */
    public cNZA47Editor(String name) {
        setEditable(false);
        ignoreModify();
        setName(name);
        try {
            ((HTMLDocument)getPane().getDocument()).setBase(FastX.getURL(cApplet.fastX().serverPath()));
            ToolTipManager.sharedInstance().registerComponent(this);
        } catch (Exception e) {}

    }

    /**
     * Rebuilds the list for the stored partner, leaving any open form.
     */
    public String reload() {
        return load(PARTNER);
    }

    /**
     * Returns the generated HTML and also shows it in the pane.
     */
    public String load(String partner) {
        KONTAKT=ADRESA=null;
        editingKontakt=editingAddress=false;
        // A null argument reuses the stored partner; otherwise the argument becomes the stored
        // partner.
        if (partner==null) partner=PARTNER;
        else PARTNER=partner;
        // quotes doubled so the code stays a single SQL literal
        String partnerSql = partner==null ? null : partner.replace("'","''");
        FastXSql sql = cApplet.sql();
        ADDRESSES = new Vector();
        // Reads the two codes F_ADR and S_ADR that onAddressCreate compares with each address's
        // A_KOD.
        sql.SqlImme("SELECT F_ADR,S_ADR FROM NZA46 WHERE KOD='"+partnerSql+"'",2);
        String F_ADR=sql.SqlImmeNext();
        String S_ADR=sql.SqlImmeNext();
        // The column count sets how many values each row yields: A_KOD plus 7 columns gives 8 for
        // the default list.
        String[] addrColumns = cApplet.strTokenize(getAddressColumns(),",");
        sql.SqlImmeRows("SELECT A_KOD,"+getAddressColumns()+" FROM NZA47 WHERE PARTNER='"+partnerSql+"'",1+addrColumns.length,-1);
        while (sql.result()) {
            HashMap addrRec=new HashMap();
            addrRec.put("A_KOD",sql.SqlImmeNext());
            // Values are read in SELECT order, so the keys match the columns of getAddressColumns
            // one by one.
            for (int i=0;i<addrColumns.length;i++) addrRec.put(addrColumns[i],sql.SqlImmeNext());
            ADDRESSES.add(addrRec);
            // Runs before rendering, so TYP and the IS_ flags are in the map when the address row
            // template is filled.
            onAddressCreate(addrRec,F_ADR,S_ADR);
            sql.fetchNext();
        }
        int addrSize = ADDRESSES.size();
        String[] kontaktColumns = cApplet.strTokenize(getKontaktColumns(),",");
        String html = getAddressHeader();
        // Contacts are queried in a second pass, after the whole address result has been read,
        // because the same sql object runs each query.
        for (int i=0;i<addrSize;i++) {
            HashMap addrRec = (HashMap)ADDRESSES.get(i);
            String A_KOD = (String) addrRec.get("A_KOD");
            sql.SqlImmeRows("SELECT A_KOD,"+getKontaktColumns()+" FROM NZA48 WHERE ADRESA="+A_KOD,1+kontaktColumns.length,-1);
            // The address row is added before its contact rows, so each contact appears under its
            // own address.
            html += processHtml(getAddressRow(addrRec),addrRec);
            Vector kRecs = new Vector();
            while (sql.result()) {
                HashMap kontaktRec=new HashMap();
                kontaktRec.put("A_KOD",sql.SqlImmeNext());
                kontaktRec.put("ADRESA",A_KOD);
                // Each contact keeps its parent code under ADRESA and the parent map under ADDR.
                kontaktRec.put("ADDR",addrRec);
                for (int k=0;k<kontaktColumns.length;k++) kontaktRec.put(kontaktColumns[k],sql.SqlImmeNext());
                kRecs.add(kontaktRec);
                html += processHtml(getKontaktRow(kontaktRec),kontaktRec);
                onContactCreate(kontaktRec);
                sql.fetchNext();
            }
            // The key is added only when contacts exist; getByKey treats the missing Vector as
            // empty.
            if (kRecs.size()>0) addrRec.put("NZA48",kRecs);
        }
        // Calls the parent's setText, because this class's own setText does nothing.
        super.setText(html);
        this.doLayout();
        return html;
    }

    /**
     * Server script path used by every save, delete and assign request.
     */
    public String getDXPath() {
        return "../../juno/x/wfox/com_nza47";
    }

    /**
     * Comma list used both in the NZA47 SELECT and as map keys that fill the %(...) placeholders
     * of the address templates.
     */
    public String getAddressColumns() {
        return "ULICE,MISTO,PSC,TEL_FAX,FAX,ZEME,BLOK";
    }

    public String getKontaktColumns() {
        return "JMENO,ODDELENI,EMAIL,FUNKCE,TEL_FAX,FAX,TEL_PRIV";
    }

    public String getAddressHeader() {
        return "<table align=top valign=top cellspacing=1 cellpadding=1 width=\"100%\">"+
               "<tr><td colspan=4><a href=\"unieval:NZA47_adresaAdd\">Přidat adresu</a></td></tr>";
    }

    /**
     * Template with %(...) placeholders filled later by processHtml; BLOK "A" gives a grey row,
     * any other value blue, and the action links carry the address code as an int: parameter.
     */
    public String getAddressRow(HashMap addrRec) {
        String color = ("A".equals(addrRec.get("BLOK")))?"#cccccc":"#3366cc";
        String ret = "<tr>"+
               "<td bgcolor="+color+" nowrap><font color=#ffffff><b>%(TYP):</td>"+
               "<td bgcolor="+color+" nowrap><font color=#ffffff>%(ULICE)</td>"+
               "<td bgcolor="+color+" nowrap><font color=#ffffff>%(MISTO)</td>"+
               "<td bgcolor="+color+" nowrap><font color=#ffffff>%(PSC)</td>"+
               "<td bgcolor="+color+" nowrap><font color=#ffffff>%(TEL_FAX)</td>"+
               "<td bgcolor="+color+" nowrap><font color=#ffffff>%(FAX)</td>"+
               "<td></td>"+
               "<td valign=center nowrap>&nbsp;"+
                    "<a title=\"Upravit...\" href=\"unieval:NZA47_adresaEdit@int:%(A_KOD)\"><img width=16 height=16 align=MIDDLE border=1 src=\"freelance/img/detailbt.gif\"></a>&nbsp;"+
                    "<a title=\"Zrušit...\" href=\"unieval:NZA47_adresaDel@int:%(A_KOD)\"><img width=16 height=16 align=MIDDLE border=1 src=\"freelance/img/delrec.gif\"></a></td>"+
                    "<a title=\"Nový kontakt...\" href=\"unieval:NZA47_kontaktAdd@int:%(A_KOD)\"><img width=16 height=16 align=MIDDLE  border=1 src=\"freelance/img/addrec.gif\"></a>&nbsp;"+
               "</tr>";
        return ret;
    }

    /**
     * The edit link passes both the address code and the contact code, because kontaktEdit finds
     * the contact inside its address's list.
     */
    public String getKontaktRow(HashMap kontaktRec) {
        String ret = "<tr bgcolor=#ffffe0>"+
               "<td></td>"+
               "<td><b>Kontakt:</td>"+
               "<td nowrap>%(JMENO)</td>"+
               "<td nowrap>Funkce: %(FUNKCE)</td>"+
               "<td nowrap>Tel: %(TEL_FAX)</td>"+
               "<td nowrap>Fax:%(FAX)</td>"+
               "<td nowrap>Privat:%(TEL_PRIV)</td>"+
               "<td valign=center nowrap>&nbsp;"+
                "<a title=\"Upravit...\" href=\"unieval:NZA47_kontaktEdit@int:%(ADRESA),,int:%(A_KOD)\"><img width=16 height=16 align=MIDDLE border=1 src=\"freelance/img/detailbt.gif\"></a>&nbsp;"+
                "<a title=\"Zrušit...\" href=\"unieval:NZA47_kontaktDel@int:%(A_KOD)\"><img width=16 height=16 align=MIDDLE border=1 src=\"freelance/img/delrec.gif\"></a></td>"+
               "</tr>";
        return ret;
    }

    /**
     * Each object tag makes a control named like its column, so the inner save string carries
     * pairs such as ULICE=; the BLOK checkbox appears only with the NZ|A47B| right. With a null
     * record processHtml empties every placeholder.
     */
    public String getAddressForm(HashMap addrRec) {
        String str = "<table cellpadding=0 width=\"100%\">";

        if (cUniEval.acmGranted("NZ|A47B|")) {
            str+="<tr><td width=100 align=right><b>Blokovaná </td><td colspan=3><object value=\"%(BLOK)\" classid=freelance.cCheckBox name=BLOK></td></td></tr>";
        }
        str+="<tr><td width=100 align=right><b>Ulice </td><td><object value=\"%(ULICE)\" classid=freelance.cEdit name=ULICE></td>"+
                    "<td align=right><b>Místo </td><td><object value=\"%(MISTO)\" classid=freelance.cEdit name=MISTO></td></tr>"+
                    "<tr><td width=100 align=right><b>PSČ </td><td><object value=\"%(PSC)\" classid=freelance.cEdit name=PSC></td>"+
                    "<td align=right><b>Telefon/fax </td><td><object value=\"%(TEL_FAX)\" classid=freelance.cEdit name=TEL_FAX></td></tr>"+
                    "<tr><td width=100 align=right><b>Fax </td><td><object value=\"%(FAX)\" classid=freelance.cEdit name=FAX></td>"+
                    "<td align=right><b>Země </td><td><object value=\"%(ZEME)\" classid=freelance.cEdit name=ZEME></td></tr>"+
                    "<tr><td width=100 align=right><b>Sídlo </td><td><object value=\"%(IS_SADR)\" classid=freelance.cCheckBox name=IS_SADR></td>"+
                    "<td align=right><b>Fakt.adresa. </td><td><object value=\"%(IS_FADR)\" classid=freelance.cCheckBox name=IS_FADR></td></tr>"+
                    "</table>";
        str+="<a href=\"unieval:NZA47_saveAdresa\">[Uložit]</a>";
        str+="&nbsp;<a href=\"unieval:NZA47_reload\">[Zpět na seznam]</a>&nbsp;<a href=\"unieval:NZA47_copy\">[Kopírovat]</a>&nbsp;<a href=\"unieval:NZA47_paste\">[Vložit]</a>";
        return str;
    }

    /**
     * Contact fields use the NZA48 column names, so the same maps fill both the list row and this
     * form.
     */
    public String getKontaktForm(HashMap kontaktRec) {
        String ret= "<table cellpadding=0 width=\"100%\"><tr><td align=right><b>Jméno a příjmení </td><td><object value=\"%(JMENO)\" classid=freelance.cEdit name=JMENO></td><td align=right><b>Funkce </td><td><object value=\"%(FUNKCE)\" classid=freelance.cEdit name=FUNKCE></td></tr>"+
                "<tr><td align=right><b>Oddělení </td><td><object value=\"%(ODDELENI)\" classid=freelance.cEdit name=ODDELENI></td><td align=right><b>E-mail </td><td><object value=\"%(EMAIL)\" classid=freelance.cEdit name=EMAIL></td></tr>"+
                "<tr><td align=right><b>Telefon/fax </td><td><object value=\"%(TEL_FAX)\" classid=freelance.cEdit name=TEL_FAX></td><td align=right><b>Fax </td><td><object value=\"%(FAX)\" classid=freelance.cEdit name=FAX></td></tr>"+
                "<tr><td align=right><b>Telefon privát </td><td><object value=\"%(TEL_PRIV)\" classid=freelance.cEdit name=TEL_PRIV></td></tr>"+
                "<tr><td colspan=4><a href=\"unieval:NZA47_saveKontakt\">[Uložit]</a>&nbsp;<a href=\"unieval:NZA47_reload\">[Zpět na seznam]</a>&nbsp;<a href=\"unieval:NZA47_copy\">[Kopírovat]</a>&nbsp;<a href=\"unieval:NZA47_paste\">[Vložit]</a></td></tr></table>";
        return ret;
    }

    /**
     * Detects the open form from the save string: ULICE= means the address form, otherwise JMENO=
     * means the contact form. It saves without reloading, does nothing on a null string and always
     * returns true.
     */
    public boolean checkSave() {
        String saveString = getInnerSaveString();
        if (saveString==null) return true;
        if (saveString.indexOf("ULICE=")>=0) saveAdresa(false);
        else if (saveString.indexOf("JMENO=")>=0) saveKontakt(false);
        return true;
    }

    /**
     * In a BorderLayout the pane takes the centre; otherwise it is placed at the gaps and sized to
     * the container, for example 800x600 with gaps 10 and 5 gives location (10,5) and size
     * 780x595.
     */
    public void embed(Container con, int horizGap, int vertGap) {
        if (con.getLayout() instanceof BorderLayout) con.add(this,BorderLayout.CENTER);
        else {
            con.add(this);
            setLocation(horizGap,vertGap);
            Dimension d = con.getSize();
            setSize(d.width-2*horizGap,d.height-vertGap);
            cForm f = cUniEval.getForm(this);
            if (f!=null) {
                // Widening the form by one pixel fires a resize, so componentResized stores the
                // form size that later changes are measured against.
                f.addComponentListener(this);
                Dimension df = f.getSize();
                df.width++;
                f.setSize(df);
            }
        }
    }

    /**
     * The way to set content from outside, since setText ignores its value.
     */
    public void setRawText(String value) {
        super.setText(value);
    }

    public void setText(String value) {}

    public void clear() {
        super.getPane().clear();
    }

    public void componentHidden(ComponentEvent componentEvent) {
    }

    public void componentMoved(ComponentEvent componentEvent) {
    }

    /**
     * Adds the form's size change to this component; for example form width 800 to 850 turns a
     * width of 780 into 830, when horizontalAutoFit is on.
     */
    public void componentResized(ComponentEvent e) {
        Dimension d = ((Component) e.getSource()).getSize();
        if (frh != -1) {
            Dimension d1 = this.getSize();
            this.setSize(horizontalAutoFit ? d1.width + d.width - frw : d1.width,
                    verticalAutoFit ? d1.height + d.height - frh : d1.height);
            doLayout();
        }
        // Stored after the first event too, so each later event applies only its own change.
        frw = d.width;
        frh = d.height;
    }

    public void componentShown(ComponentEvent componentEvent) {
    }

    public String getSaveString() {return "";}

    /**
     * Replaces each %(KEY) with the value from hash (defStr, so missing keys become defaults,
     * escaped for HTML and not searched again); with a null hash every placeholder is removed,
     * which gives empty forms. An unclosed "%(" takes the rest of the string as the key.
     */
    public static String processHtml(String str,HashMap hash) {
        if (str==null) return "";
        int i=0,ii=0;
        // Example: "Tel: %(TEL_FAX)" with TEL_FAX "123" gives i=5, ii=14, key "TEL_FAX", result
        // "Tel: 123" and i=8, just past the inserted value.
        while ((i=str.indexOf("%(",i))!=-1) {
            ii=str.indexOf(")",i+2);
            if (ii==-1) ii=str.length();
            String key = str.substring(i+2,ii);
            if (hash!=null) {
                // Quotes become &quot; because form templates place values inside value="..."
                // attributes.
                String value = cJunoEval.html(cApplet.defStr((String)hash.get(key))).replace("\"","&quot;");
                // Math.min keeps the cut inside the string when no closing bracket was found.
                str = str.substring(0,i)+value+str.substring(Math.min(ii+1,str.length()),str.length());
                i += value.length();
            } else {
                // i stays put, since the text after the removed placeholder now starts at i.
                str = str.substring(0,i)+str.substring(Math.min(ii+1,str.length()),str.length());
            }

        }
        return str;
    }

    /**
     * Linear search returning the first map whose value under keyname equals keyvalue as a String,
     * so callers turn int codes into strings; a null Vector gives null.
     */
    public static HashMap getByKey(Vector vector,String keyname,String keyvalue) {
        int size;
        size = vector==null?0:vector.size();
        for (int i=0;i<size;i++) {
            HashMap rec = (HashMap)vector.get(i);
            if (keyvalue.equals(rec.get(keyname))) return rec;
        }
        return null;
    }

    /**
     * Looks only in the maps of the last load; an unknown code leaves the pane and state
     * unchanged.
     */
    public void adresaEdit(int A_KOD) {
        HashMap addrRec = getByKey(ADDRESSES,"A_KOD",""+A_KOD);
        if (addrRec!=null) {
            ADRESA=""+A_KOD;
            super.setText(processHtml(getAddressForm(addrRec),addrRec));
            editingAddress=true;
            editingKontakt=false;
            // Called after setText because it looks up the ZEME control, which comes from the
            // rendered form.
            this.onAdresaEdit();
        }
    }

    public void adresaAdd() {
        if (PARTNER!=null) {
            // A null record gives an empty form.
            super.setText(processHtml(getAddressForm(null),null));
            editingAddress=true;
            editingKontakt=false;
            this.onAdresaEdit();
        }
    }

    /**
     * Finds the address first, then the contact in its nested "NZA48" list; if either is missing
     * nothing changes.
     */
    public void kontaktEdit(int A_KOD,int K_KOD) {
        HashMap addrRec = getByKey(ADDRESSES,"A_KOD",""+A_KOD);
        if (addrRec!=null) {
            HashMap contactRec = getByKey((Vector)addrRec.get("NZA48"),"A_KOD",""+K_KOD);
            if (contactRec!=null) {
                ADRESA=""+A_KOD;
                KONTAKT=""+K_KOD;
                super.setText(processHtml(getKontaktForm(contactRec),contactRec));
                editingAddress=false;
                editingKontakt=true;
                this.onKontaktEdit();
            }
        }
    }

    /**
     * Stores the parent address code so saveKontakt sends it with the new contact.
     */
    public void kontaktAdd(int A_KOD) {
        if (PARTNER!=null) {
            ADRESA=""+A_KOD;
            super.setText(processHtml(getKontaktForm(null),null));
            editingAddress=false;
            editingKontakt=true;
            this.onKontaktEdit();
        }
    }

    public void saveAdresa() {
        saveAdresa(true);
    }

    /**
     * Sends the form's save string together with PARTNER, ADRESA and _IS_ADR=A; the list is
     * rebuilt only when reload is true and the request succeeded, and checkSave passes false.
     */
    public void saveAdresa(boolean reload) {
        FastX fx = cApplet.fastX();
        String saveString = getInnerSaveString();
        fx.DX(getDXPath(),
                saveString+
                cUniEval.par2WEB("PARTNER",PARTNER)+
                cUniEval.par2WEB("ADRESA",ADRESA)+
                cUniEval.par2WEB("_IS_ADR","A")
                );
        if (reload && fx.ok()) reload();
    }

    public void saveKontakt() {
        saveKontakt(true);
    }

    /**
     * Same request as saveAdresa but with KONTAKT and without _IS_ADR.
     */
    public void saveKontakt(boolean reload) {
        FastX fx = cApplet.fastX();
        String saveString = getInnerSaveString();
        fx.DX(getDXPath(),
                saveString+
                cUniEval.par2WEB("PARTNER",PARTNER)+
                cUniEval.par2WEB("ADRESA",ADRESA)+
                cUniEval.par2WEB("KONTAKT",KONTAKT)
                );
        if (reload && fx.ok()) reload();
    }

    public void adresaDelete(int A_KOD) {
        FastX fx = cApplet.fastX();
        // A "no" answer returns before any request is sent.
        if (!cApplet.yesNoText("Chcete zrušit tuto adresu?")) return;
        fx.DX(getDXPath(),
                cUniEval.par2WEB("PARTNER",PARTNER)+
                cUniEval.par2WEB("ADRESA",""+A_KOD)+
                cUniEval.par2WEB("_DEL","A")
                );
        if (fx.ok()) reload();
    }

    public void kontaktDelete(int K_KOD) {
        FastX fx = cApplet.fastX();
        // Only the contact code and _DEL are sent.
        if (!cApplet.yesNoText("Chcete zrušit tento kontakt?")) return;
        fx.DX(getDXPath(),
                cUniEval.par2WEB("KONTAKT",""+K_KOD)+
                cUniEval.par2WEB("_DEL","A")
                );
        if (fx.ok()) reload();
    }

    /**
     * PARTNER is joined with "" so a null partner is sent as the text "null".
     */
    public void adresaAssign(int A_KOD,String mode) {
        FastX fx = cApplet.fastX();
        // Sends _ASSIGN=1 with the given mode as _TYP, then reloads on success.
        fx.DX(getDXPath(),
                cUniEval.par2WEB("PARTNER",""+PARTNER)+
                cUniEval.par2WEB("ADRESA",""+A_KOD)+
                cUniEval.par2WEB("_ASSIGN","1")+
                cUniEval.par2WEB("_TYP",mode)
                );
        if (fx.ok()) reload();
    }

    /**
     * Example: A_KOD "5", S_ADR "5", F_ADR "7" gives TYP "Sídlo" and IS_SADR "A"; a null F_ADR or
     * S_ADR never matches.
     */
    public void onAddressCreate(HashMap addrRec, String F_ADR,String S_ADR) {
        String A_KOD = (String)addrRec.get("A_KOD");
        if (A_KOD.equals(S_ADR)) {
            if (A_KOD.equals(F_ADR)) addrRec.put("TYP","Sídlo/Fakt.adr.");
            else addrRec.put("TYP","Sídlo");
        } else if (A_KOD.equals(F_ADR)) {
            addrRec.put("TYP","Fakt. adr.");
        } else {
            addrRec.put("TYP","Adresa");
        }
        // These flags fill the two checkboxes of the address form.
        if (A_KOD.equals(S_ADR)) addrRec.put("IS_SADR","A");
        if (A_KOD.equals(F_ADR)) addrRec.put("IS_FADR","A");
    }

    /**
     * Called after the contact's row has been rendered, so changes made here to the map do not
     * reach that row.
     */
    public void onContactCreate(HashMap kontaktRec) {

    }


    public void onKontaktEdit() {
        ((cEdit)cForm.getComponent(cUniEval.getForm(this),"FUNKCE")).setRelationParams("NZA48_FUN");
    }

    public void onAdresaEdit() {
        ((cEdit)cForm.getComponent(cUniEval.getForm(this),"ZEME")).setRelationParams("NZ105");
    }

    /**
     * Puts the open form's save string on the system clipboard; any exception is printed and the
     * clipboard stays unchanged.
     */
    public void copy() {
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                    new StringSelection(getInnerSaveString(false)),null);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Reads each field from the pasted text as a URL parameter; TEL_FAX and FAX exist in both
     * forms, so text copied from one form kind partly fills the other.
     */
    protected void onPaste(String txt) {
        cForm f=cUniEval.getForm(this);
        if (editingAddress) {
            f.setComponentText("ULICE",DataTransfers.getFastXURLParamValue(txt,"ULICE"));
            f.setComponentText("MISTO",DataTransfers.getFastXURLParamValue(txt,"MISTO"));
            f.setComponentText("PSC",DataTransfers.getFastXURLParamValue(txt,"PSC"));
            f.setComponentText("ZEME",DataTransfers.getFastXURLParamValue(txt,"ZEME"));
            f.setComponentText("TEL_FAX",DataTransfers.getFastXURLParamValue(txt,"TEL_FAX"));
            f.setComponentText("FAX",DataTransfers.getFastXURLParamValue(txt,"FAX"));
        }
        if (editingKontakt) {
            f.setComponentText("JMENO",DataTransfers.getFastXURLParamValue(txt,"JMENO"));
            f.setComponentText("FUNKCE",DataTransfers.getFastXURLParamValue(txt,"FUNKCE"));
            f.setComponentText("ODDELENI",DataTransfers.getFastXURLParamValue(txt,"ODDELENI"));
            ((cEdit)Form.getComponent(this,"EMAIL")).setText(DataTransfers.getFastXURLParamValue(txt,"EMAIL"));
            ((cEdit)Form.getComponent(this,"TEL_FAX")).setText(DataTransfers.getFastXURLParamValue(txt,"TEL_FAX"));
            ((cEdit)Form.getComponent(this,"FAX")).setText(DataTransfers.getFastXURLParamValue(txt,"FAX"));
            f.setComponentText("TEL_PRIV",DataTransfers.getFastXURLParamValue(txt,"TEL_PRIV"));
        }
    }

    /**
     * Only plain text is pasted; other clipboard content is ignored.
     */
    public void paste() {
        try {
            Transferable	 t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                String txt = (String) t.getTransferData(DataFlavor.stringFlavor);
                if (txt!=null) onPaste(txt);
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }
}
