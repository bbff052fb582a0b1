/*
 * Imports scanner data lines of the form location|code|quantity|user into a browse grid.
 * importFile takes the text, either given or read from a chosen file, and passes each line to
 * processCodeLine. processCodeLine normalises the location and code through database lookups and
 * calls store. store sums quantities per code, location and user in COUNTER, with INDEX holding
 * each key's position. importFile then writes one grid row per summed item and reports row counts
 * and unit totals. UMISTENI and USER carry the current line's values from processCodeLine to
 * store.
 */
package juno;

import fastx.FastXSql;
import fastx.ctDateTime;

import freelance.ResCache;
import freelance.StrBuffer;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.plus.transfers.DataTransfers;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class SKBarcodeImporter {
    public SKBarcodeImporter(FastXSql sql) {
        this.sql=sql;
        }
    void chooseFile() {
        // The chosen path is static, so the dialog appears only the first time; later imports in
        // the same run reuse that file.
        if (importFile==null) importFile=cApplet.openFileDlg("dat",false);
        }
    FastXSql sql;
    static String importFile;
    static final String CR=new String(new byte[]{13});
    String UMISTENI,USER;
    /**
     * Maps the key code/location/user to the index of its Item in COUNTER; COUNTER keeps items in
     * the order each key first appeared.
     */
    HashMap INDEX=new HashMap();
    Vector COUNTER=new Vector();
    static String esc(String s) {
        return s==null ? null : s.replace("'","''");
        }
    public void importFile(cBrowse b,String klic,String pocet,String umist,String user) {
        importFile(b,klic,pocet,umist,user,null,null,null);
        }
    public void importFile(cBrowse b,String klic,String pocet,String umist,String user,String mn,String datC) {
        importFile(b,klic,pocet,umist,user,null,mn,datC);
        }
    public void importFile(cBrowse b,String klic,String pocet,String umist,String user,String data,String mn,String datC) {
        try {
            // Both collections are cleared so totals from an earlier import do not carry over into
            // this one.
            INDEX.clear();
            COUNTER.clear();
            USER="";UMISTENI="";
            double kontrol=0;
            double kontrol1=0;
            byte[] src;
            if (data==null) {
                chooseFile();
                if (importFile==null) throw new RuntimeException("Soubor nebyl nalezen");
                src=ResCache.stream2Bytes(new FileInputStream(importFile));
                data=new String(src);
                }
            // StringTokenizer treats the separator as a set of delimiter characters and skips
            // empty tokens, so blank lines never reach processCodeLine.
            StringTokenizer st=new StringTokenizer(data,DataTransfers.lineSeparator());
            while (st.hasMoreElements()) {
                String line=st.nextToken();
                if (line!=null && line.endsWith(CR)) { 
                    line=line.substring(0,line.length()-1);
                    }
                // A null or empty column name for location or user makes processCodeLine skip that
                // field and use an empty string.
                processCodeLine(line,cApplet.nullStr(umist),cApplet.nullStr(user));
                }
            Item i;
            int sz=COUNTER.size();
            StrBuffer nf=new StrBuffer();
            boolean found=true;
            int notFound=0;
            for (int k=0;k<sz;k++) {
                // a row whose code was not accepted is reused for the next item
                if (found && !b.addRow()) return;
                found=true;
                i=(Item)COUNTER.get(k);
                // A false return means the grid rejected the code: the item is listed as not
                // found, its quantity goes to kontrol1 instead of kontrol, and found=false stops
                // the next pass from adding another row.
                if (!b.setNamedColText(klic,i.CENIK)) {
                    found=false;
                    nf.append("<br>");
                    nf.append(i.CENIK+" / "+i.UMISTENI);
                    notFound++;
                    kontrol1+=i.POCET;
                    }
                // A failed quantity write ends the import without the summary box.
                if (!b.setNamedColText(pocet,Double.toString(i.POCET))) return;
                if (found) kontrol+=i.POCET;
                if (umist!=null) b.setNamedColText(umist,i.UMISTENI);
                if (mn!=null) b.setNamedColText(mn,Double.toString(i.POCET));
                if (datC!=null) b.setNamedColText(datC,ctDateTime.now().getDateTimeString());
                if (user!=null) b.setNamedColText(user,i.USER);
                }
            // Example: items with quantities 2, 5 and 1 where only the last code is rejected
            // report 2 rows, a total of 7 and 1 unplaced unit.
            if (notFound > 0) cApplet.okBox("Bylo vloženo "+(sz-notFound)+" řádek. <br>Kontrolní součet (počet jendotek) "+
                Double.toString(kontrol)+" .<br>"+notFound+" kódů nebylo nalezeno:"+nf.toString()+
                "<br>Kontrolní součet ( nevložených jednotek): "+Double.toString(kontrol1),"Upozornění");
            else cApplet.okBox("Bylo vloženo "+sz+" řádek.<br>Kontrolní součet (počet jednotek) "+Double.toString(kontrol)+" .","Informace");
            }
        catch (Exception x) {cApplet.errText(x.getMessage());}
        }
    protected void processCodeLine(String line,boolean skipUmisteni,boolean skipUser) {
        String ss[] = cApplet.strTokenize(line,"|");
        if (ss!=null) for (int i=0;i<ss.length;i++) if (ss[i]!=null) ss[i]=ss[i].trim();
        if (!skipUmisteni) {
            // Examples: '12' becomes 'ULOZ12', 'ULOZ12' stays as it is, and 'ULOZULOZ12' becomes
            // 'ULOZ12'; if NZ151U has that bar code, its KOD replaces the value.
            UMISTENI=ss[0];
            if (UMISTENI.startsWith("ULOZULOZ")) UMISTENI=UMISTENI.substring(4);
            else if (!UMISTENI.startsWith("ULOZ")) UMISTENI="ULOZ"+UMISTENI;
            sql.SqlImme("SELECT KOD,NAZEV FROM NZ151U WHERE CAR_KOD='"+esc(UMISTENI)+"'",2);
            if (sql.result()) UMISTENI=sql.SqlImmeNext();
            }
        else UMISTENI="";
        if (!skipUser) {
            // The optional fourth field is the user, with any leading 'USER' cut off.
            USER=ss.length > 3 ? ss[3] : "";
            if (USER.startsWith("USER")) USER=USER.substring(4,USER.length());
            }
        else USER="";
        // A missing or empty third field counts as quantity 1.
        double pocet=cApplet.string2double( ss.length > 2 && !cApplet.nullStr(ss[2]) ? ss[2] : "1");
        // If NZ158_CK maps the scanned code to a non-empty CENIK, that value is stored instead.
        sql.SqlImme("SELECT CENIK FROM NZ158_CK WHERE CKOD='"+esc(ss[1])+"'",1);
        String cenik=sql.SqlImmeNext();
        if (!cApplet.nullStr(cenik)) ss[1]=cenik;
        store(ss[1],pocet);
        } 
    protected void store(String kod,double pocet) {
        // Example: the lines '12|A|3' and 'ULOZ12|A|2' normalise to the same location and key, so
        // they end up as one Item with quantity 5.
        Integer ii=(Integer)INDEX.get(kod+"/"+UMISTENI+"/"+USER);
        if (ii==null) {
            int n=COUNTER.size();
            COUNTER.add(new Item(kod,UMISTENI,pocet,USER));
            ii=new Integer(n);
            INDEX.put(kod+"/"+UMISTENI+"/"+USER,ii);
            }
        else {
            int k=ii.intValue();
            Item i;
            i=(Item)COUNTER.get(k);
            i.POCET+=pocet;
            COUNTER.set(k,i);
            }
        }
    class Item {
        public String CENIK;
        public String UMISTENI;
        public String USER;
        public double POCET;
        public Item(String s,String u,double pocet,String user) {
            CENIK=s;
            POCET=pocet;
            UMISTENI=u;
            USER=user;
        }
    }
}
