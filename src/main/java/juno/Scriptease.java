/*
 * Static helpers for form scripts: a cached company identity read from REGDPH, loaders for FastX
 * resources and files, file dialogs and paths, and builders that return XFDF form-data text or an
 * Excel-driving VBScript. The builders depend on call order. XFDF_new starts the document and sets
 * the encoding flag that later XFDF_field calls read, and XFDF_finalize closes it. VBXLS_new
 * starts the script and defines workbook, which VBXLS_cellsByResource then fills. Writing the
 * returned text out and opening it are left to the caller, for instance through stringToFile and
 * XFDF_viewFile.
 */
package juno;

import fastx.FastX;
import fastx.FastXSql;
import fastx.Resource;

import freelance.StrBuffer;
import freelance.cApplet;
import freelance.plus.transfers.DataTransfers;

public class Scriptease {
    /**
     * Filled on the first IDENTIFIKACE call and kept until clear() resets it.
     */
    static Ident ident;
    public static class Ident {
        public String NAZEV;
        public String FU;
        public String OBCE;
        public String ICO;
        public String DIC;
        public String ULICE;
        public String OBEC;
        public String PRIJMENI;
        public String JMENO;
        public String PSC;
        public String CINNOST1;
        public String CINNOST2;
        public String OPOS_PRIJM;
        public String OPOS_JMENO;
        public String BUCET;
        public String BUSTAV;
        public String FAX;
        public String EMAIL;
        public String TEL;
        public String KOD_NZA46;
        public String OKRES;
        public String REJSTRIK;
        public String STAT;

        public String OPOS_POST;
        public String SEST_JMENO;
        public String SEST_TEL;
        public String ULICE_BEZ_C;
        public String CPOP;
        public String CORIENT;
        }
    public Scriptease() {
        }
    public static void clear() {
        ident=null;
        }
    /**
     * Each SqlImmeNext reads the next column, so the assignments below must follow the order of
     * the SELECT list, and the 28 passed to SqlImme matches its column count.
     */
    public static Ident IDENTIFIKACE() {
        if (ident==null) {
            ident=new Ident();
            FastXSql sql=cApplet.sql();
            sql.SqlImme("SELECT DIC,FU,OBCE,ULICE,PSC,PRIJMENI,JMENO,TEL,EMAIL,FAX,nazev,obec,okres,cinnost1,cinnost2,opos_prijm,opos_jmeno,bucet,bustav,REJSTRIK,KOD_NZA46,STAT,OPOS_POST,SEST_JMENO,SEST_TEL,ULICE_BEZ_C,CPOP,CORIENT FROM REGDPH WHERE REG_DO IS NULL OR REG_DO>=#today[]",28);
            ident.DIC=sql.SqlImmeNext();
            ident.FU=sql.SqlImmeNext();
            ident.OBCE=sql.SqlImmeNext();
            ident.ULICE=sql.SqlImmeNext();
            ident.PSC=sql.SqlImmeNext();
            ident.PRIJMENI=sql.SqlImmeNext();
            ident.JMENO=sql.SqlImmeNext();
            ident.TEL=sql.SqlImmeNext();
            ident.EMAIL=sql.SqlImmeNext();
            ident.FAX=sql.SqlImmeNext();
            ident.NAZEV=sql.SqlImmeNext();
            ident.OBEC=sql.SqlImmeNext();
            ident.OKRES=sql.SqlImmeNext();
            ident.CINNOST1=sql.SqlImmeNext();
            ident.CINNOST2=sql.SqlImmeNext();
            ident.OPOS_PRIJM=sql.SqlImmeNext();
            ident.OPOS_JMENO=sql.SqlImmeNext();
            ident.BUCET=sql.SqlImmeNext();
            ident.BUSTAV=sql.SqlImmeNext();
            ident.REJSTRIK=sql.SqlImmeNext();
            ident.KOD_NZA46=sql.SqlImmeNext();
            ident.STAT=sql.SqlImmeNext();
            ident.OPOS_POST=sql.SqlImmeNext();
            ident.SEST_JMENO=sql.SqlImmeNext();
            ident.SEST_TEL=sql.SqlImmeNext();
            ident.ULICE_BEZ_C=sql.SqlImmeNext();
            ident.CPOP=sql.SqlImmeNext();
            ident.CORIENT=sql.SqlImmeNext();
            }
        return ident;
        }
    /**
     * Runs a FastX DX request and parses its text reply into a Resource tree; a null reply or null
     * data gives null.
     */
    public static Resource getXResource(String app,String params) {
        FastX.XRESULT x=cApplet.fastX().DX( app,  params);
        if (x==null ||x.data==null) return null;
        Resource r=new Resource();
        char[] cc=x.data.toCharArray();
        Resource.load(r,cc,cc.length,0);
        return r;
        }    
    public static Resource getXIFResource(String name) {
        // The command fields are joined with the \007 character, the same as in
        // getFastXFileAsString.
        return cApplet.fastX().loadResourceCmd("Task="+cApplet.APP+".readxif\007Loc=Y\007Data="+name);
        }   
    public static String getFastXFileAsString(String jmeno) {
        return cApplet.fastX().fastx("dl","Loc=Y\007Data=../"+jmeno);
        }     
    public static String chooseFile(String sufix) {
        return cApplet.openFileDlg(sufix,false);
        }
    public static boolean stringToFile(String s,String name) {
        return DataTransfers.stringToFile(s,name);
        }
    
    public static String absolutePath(String fileName) {
        // Resolves the name against the JVM working directory; for example, 'out.xfdf' run from
        // /home/app gives '/home/app/out.xfdf'.
        return System.getProperty("user.dir")+"/"+fileName;
        }
    public static void showFile(String jmeno) {
        cApplet.showDocument("file:///"+jmeno);
        }
    /**
     * Set by XFDF_new and read by every following XFDF_field call, so fields use the encoding of
     * the document started most recently.
     */
    static boolean useUTF;
    public static StrBuffer XFDF_new(String jmeno,boolean keepPath) {
        return XFDF_new(jmeno, keepPath,false);
        }
    public static StrBuffer XFDF_new(String jmeno,boolean keepPath,boolean isUTF) {
        useUTF=isUTF;
        // The name is cut after the last slash of either kind, so 'forms/dir\a.pdf' gives 'a.pdf';
        // with keepPath the full name is prefixed by the FastX server path instead.
        int pos=jmeno.lastIndexOf('/');
        int pos1=jmeno.lastIndexOf('\\');
        if (pos1>pos) pos=pos1;
        String fileOnly=pos!=-1 ? jmeno.substring(pos+1,jmeno.length()) : jmeno;
        return new StrBuffer("<?xml version=\"1.0\" encoding=\""+(useUTF ? "UTF-8" : "windows-1250")+"\"?>"+
            "<xfdf xmlns=\"http://ns.adobe.com/xfdf/\" xml:space=\"preserve\"><f href=\""+
            (keepPath ? (cApplet.fastX().serverPath()+jmeno ): fileOnly)+"\"/>"+
            "<fields>");
        }
    public static StrBuffer XFDF_field(StrBuffer sb,String name,String value) {
        // For UTF output the value is encoded to UTF-8 bytes and decoded back with the platform
        // default charset; an encoding failure is ignored and the value kept as it is.
        try {if (useUTF && value!=null) value=new String(value.getBytes("UTF8"));}
        catch (Exception x) {}
        // The value is escaped for XML, the name goes in as it is; a null value prints as "null".
        sb.append("\n<field name=\""+name+"\"><value>"+cJunoEval.html(value)+"</value></field>");
        return sb;
        }
    public static StrBuffer XFDF_field(StrBuffer sb,String name,double value) {
        // Numbers are formatted first, here by cApplet.double2string and below by
        // Integer.toString, and then go through the string overload.
        return XFDF_field(sb, name, cApplet.double2string(value));
        }
    public static StrBuffer XFDF_field(StrBuffer sb,String name,int value) {
        return XFDF_field(sb, name, Integer.toString(value));
        }
    public static StrBuffer XFDF_finalize(StrBuffer sb) {
        sb.append("\n</fields></xfdf>");
        return sb;
        }
    public static void XFDF_viewFile(String name) {
        if (cApplet.OS_Win()) {
            try {
                Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler "+absolutePath(name));
                }
            catch (Exception x) {
                showFile(absolutePath(name));
                }
            }
        else showFile(absolutePath(name));
        }
    public static String XLS_chooseFile() {
        return cApplet.openFileDlg("xls",false);
        }
    public static StrBuffer VBXLS_new(boolean viditelne,boolean chooseFile) {
        return VBXLS_new(viditelne, chooseFile, null);
        }
    /**
     * A cancelled file dialog returns null, so no script is started.
     */
    public static StrBuffer VBXLS_new(boolean viditelne,boolean chooseFile,String cmd) {
        String path=null;
        if  (chooseFile) {
            path=XLS_chooseFile();
            if (path==null) return null;
            }
        return VBXLS_new(viditelne,path, cmd);
        }
    /**
     * A null path gives null; otherwise the script starts Excel, optionally visible, opens the
     * workbook and runs cmd. If workbook is still empty, it adds a new one, so later lines can
     * always use workbook.
     */
    public static StrBuffer VBXLS_new(boolean viditelne,String path,String cmd) {
        StrBuffer sb=new StrBuffer();
        if (path==null) return null;
        sb.append("Set app = CreateObject(\"Excel.Application\")\n");
        if (viditelne) sb.append("app.Visible=True\n");
        if (path!=null) sb.append("Set workbook=app.Workbooks.Open( \""+path+"\")\n");
        if (cmd!=null) sb.append(cmd+"\n");
        sb.append("if (isEmpty(workbook)) then Set workbook=app.Workbooks.Add()\n");
        return sb;
        }
    /**
     * Only children whose names start with 'sheet' are read, each selected by its 'name'
     * attribute; inside them, children other than rows, columns, clearRange, clearColumns and
     * inline are ignored.
     */
    public static void VBXLS_cellsByResource(StrBuffer sb, Resource r) {
        if (r==null) return;
        for (Resource rsheet=r.child;rsheet!=null;rsheet=rsheet.next) {
            if (!rsheet.sName.startsWith("sheet")) continue;
            String sheetName=rsheet.get("name");
            sb.append("Set sheet=workbook.Sheets(\""+sheetName+"\")\n");
            for (Resource rn2=rsheet.child;rn2!=null;rn2=rn2.next) {
                // Under rows, each child is a row number whose children are column letters; for
                // example, rows/5/B holding x yields sheet.Range("B5").Value="x".
                if ("rows".equals(rn2.sName)) for (Resource r1=rn2.child;r1!=null;r1=r1.next) {
                    String s=r1.sName;
                    for (Resource r2=r1.child;r2!=null;r2=r2.next) {
                        String col=r2.sName; String val=r2.sData;
                        if (val==null) val="";
                        // Double quotes are doubled so the value stays inside the VBScript string
                        // literal; a null value writes an empty cell.
                        sb.append("sheet.Range(\""+col+s+"\").Value=\""+cApplet.strReplace(val,"\"","\"\"")+"\"\n");
                        }
                    }
                else if ("columns".equals(rn2.sName)) for (Resource r1=rn2.child;r1!=null;r1=r1.next) {
                    String s=r1.sName;
                    for (Resource r2=r1.child;r2!=null;r2=r2.next) {
                        String row=r2.sName; String val=r2.sData;
                        if (val==null) val="";
                        sb.append("sheet.Range(\""+s+row+"\").Value=\""+cApplet.strReplace(val,"\"","\"\"")+"\"\n");
                        }
                    }
                else if ("clearRange".equals(rn2.sName)) {
                    // The range text is placed in the script as it is, without escaping.
                    sb.append("sheet.Range(\"");
                    sb.append(rn2.sData); 
                    sb.append("\").Select\nSelection.ClearContents\n");
                    }
                else if ("clearColumns".equals(rn2.sName)) {
                    sb.append("sheet.Columns(\"");
                    sb.append(rn2.sData); 
                    sb.append("\").Select\nSelection.ClearContents\n");
                    }
                else if ("inline".equals(rn2.sName)) {
                    sb.append(rn2.sData+"\n");
                    }

                }
            }
        }
    }
