/* Stand-in for the application server and its requester: a session of a user on the embedded H2 database; parameters, rights,
 * messages and sessions are read from its FX_* tables, services and stored procedures answer in the form their callers parse. */
package fastx;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Parameters of commands are "NAME=value" pairs separated by BEL (see param). Commands that the
 * server performs by its own processing (posting, storno, depreciation, …) are not performed here:
 * they answer an empty success.
 */
public class FastX {
    /** Right key of framework acmUcetnictvi(): access to the accounting archive and accounting documents. */
    public static final String ACM_UCETNICTVI = "UC|UCETNICTVI|";

    private static final Map<String, Connection> CONNECTIONS = new HashMap<>();

    /** Header tables (X) whose KC and DEV the server sums from the lines (L) on save: the lines, a line's KC, its DEV (DF sums its own recap). */
    private static final Map<String, String[]> TOTALS = Map.of("FA01", new String[] { "FA02", "L.CENA_C*COALESCE(X.KURZ,1)", "L.CENA_C" },
        "SK01", new String[] { "SK02", "L.KC", "L.DEV" }, "SK11", new String[] { "SK12", "L.KC", "L.DEV" });

    public String APP = "juno";
    public String readData;
    public boolean silent;

    private final Connection con;
    private final String user;
    private final String cid;
    private boolean ok;
    private final ReentrantLock lock = new ReentrantLock();

    private FastX(Connection con, String user, String cid) {
        this.con = con;
        this.user = user;
        this.cid = cid;
    }

    // ---------------------------------------------------------------- connection

    /** JDBC URL of the database: property juno.db, else a file database under the user's home. */
    public static String defaultUrl() {
        String u = System.getProperty("juno.db");
        return u != null && !u.isEmpty() ? u : "jdbc:h2:~/juno/juno";
    }

    /** Logs user in on the database at url (created with schema.sql when new); null when the user or password is refused. */
    public static synchronized FastX connect(String url, String user, String password) throws SQLException {
        Connection c = open(url);
        String name;
        synchronized (c) {
            try (PreparedStatement ps = c.prepareStatement("SELECT NAME FROM FX_USER WHERE UPPER(NAME)=UPPER(?) AND PASSWORD=?")) {
                ps.setString(1, user);
                ps.setString(2, password == null ? "" : password);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) return null;
                    name = rs.getString(1);
                }
            }
            try (PreparedStatement ps = c.prepareStatement(
                    "INSERT INTO FX_SESSION(USER_NAME,HOST,LOGIN_TIME) VALUES(?,?,CURRENT_TIMESTAMP)", Statement.RETURN_GENERATED_KEYS)) {
                ps.setString(1, name);
                ps.setString(2, host());
                ps.executeUpdate();
                try (ResultSet rs = ps.getGeneratedKeys()) {
                    rs.next();
                    return new FastX(c, name, rs.getString(1));
                }
            }
        }
    }

    /** One connection per URL; the first one of this program creates a new database and drops the sessions of earlier runs. */
    private static Connection open(String url) throws SQLException {
        Connection c = CONNECTIONS.get(url);
        if (c != null && !c.isClosed()) return c;
        c = DriverManager.getConnection(url, "sa", "");
        try (Statement st = c.createStatement()) {
            // NZ158 has a column named LIMIT
            st.execute("SET NON_KEYWORDS LIMIT");
            boolean isNew;
            try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME='FX_USER'")) {
                rs.next();
                isNew = rs.getInt(1) == 0;
            }
            if (isNew) {
                try (InputStreamReader r = new InputStreamReader(FastX.class.getResourceAsStream("/schema.sql"), StandardCharsets.UTF_8)) {
                    org.h2.tools.RunScript.execute(c, r);
                } catch (java.io.IOException | NullPointerException e) {
                    throw new SQLException("schema.sql cannot be read", e);
                }
            }
            st.execute("DELETE FROM FX_SESSION");
        }
        CONNECTIONS.put(url, c);
        return c;
    }

    private static String host() {
        try {
            return java.net.InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "localhost";
        }
    }

    public java.sql.Connection connection() { return con; }

    public String user() { return user; }

    public String CID() { return cid; }

    /** Ends the session: the user leaves the cidlist. */
    public void close() {
        update("DELETE FROM FX_SESSION WHERE ROWID=?", cid);
    }

    // ---------------------------------------------------------------- parameters and rights

    /** Value of a DB parameter, null when there is none. */
    public String dbParam(String name) {
        return first("SELECT VAL FROM FX_PARAM WHERE NAME=?", name);
    }

    /** The logged-in user has key when FX_ACM has a row for both whose VAL is not 'N'. */
    public boolean acmGranted(String key) {
        String v = first("SELECT COALESCE(VAL,'') FROM FX_ACM WHERE UPPER(USER_NAME)=UPPER(?) AND ACM_KEY=?", user, key);
        return v != null && !"N".equals(v);
    }

    public String acmProperty(String key) {
        return first("SELECT VAL FROM FX_ACM WHERE UPPER(USER_NAME)=UPPER(?) AND ACM_KEY=?", user, key);
    }

    public boolean acmUcetnictvi() {
        return acmGranted(ACM_UCETNICTVI);
    }

    // ---------------------------------------------------------------- encoding

    public static java.net.URL getURL(String s) {
        if (s == null) return null;
        try {
            return new java.net.URL(s);
        } catch (java.net.MalformedURLException e) {
            try {
                return new File(s).toURI().toURL();
            } catch (Exception x) {
                return null;
            }
        }
    }

    /** One command parameter: BEL, name, '=', value. */
    public static String param(String name, String value) {
        return "\u0007" + name + "=" + (value == null ? "" : value);
    }

    public static String param(String name, double value) {
        return param(name, Utils.double2string(value));
    }

    /** URL encoding (UTF-8) of a value that may hold any character. */
    public static String string2WEB(String s) {
        return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    public static String web2String(String s) {
        try {
            return s == null ? "" : URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The NAME=value pairs of BEL-separated parameters. */
    static Map<String, String> params(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) return m;
        for (String p : s.split("\u0007")) {
            int e = p.indexOf('=');
            if (e > 0) m.put(p.substring(0, e).trim(), p.substring(e + 1));
        }
        return m;
    }

    // ---------------------------------------------------------------- paths and files

    /** Base of server pages and files: http://<juno.server>/ when that property is set, else a file: URL of the server file directory. */
    public String serverPath() {
        String s = System.getProperty("juno.server");
        s = s == null || s.isEmpty() ? filesDir().toURI().toString() : "http://" + s;
        return s.endsWith("/") ? s : s + "/";
    }

    /** Base of server task URLs (…Task=x&CID=y). */
    public String fastxPath() {
        return serverPath() + "fastx?";
    }

    /** Directory of the server's files: property juno.files, else ~/juno/files. */
    static File filesDir() {
        String s = System.getProperty("juno.files");
        return new File(s != null && !s.isEmpty() ? s : System.getProperty("user.home") + "/juno/files");
    }

    private File appFile(String name) {
        return new File(new File(filesDir(), APP), name).toPath().normalize().toFile();
    }

    /** Reads the resource file named by Data= (Task=<APP>.readxif) from the application's server directory; null when missing. */
    public fastx.Resource loadResourceCmd(String cmd) {
        String text = readFile(appFile(params("\u0007" + cmd).getOrDefault("Data", "")));
        ok = text != null;
        if (text == null) return null;
        Resource r = new Resource();
        char[] cc = text.toCharArray();
        Resource.load(r, cc, cc.length, 0);
        return r;
    }

    private static String readFile(File f) {
        try {
            return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
        } catch (java.io.IOException e) {
            return null;
        }
    }

    public void lock(java.io.File f) { lock.lock(); }

    public void unlock() {
        if (lock.isHeldByCurrentThread()) lock.unlock();
    }

    // ---------------------------------------------------------------- commands

    public boolean ok() { return ok; }

    private String answer(String s) {
        readData = s;
        ok = s != null;
        return s;
    }

    private XRESULT result(String s) {
        answer(s);
        if (s == null) return null;
        XRESULT r = new XRESULT();
        r.data = s;
        return r;
    }

    /** Raw commands: flance (Command=msg), cidlist, dl (a server file), dx (File=services.xr or another server module). */
    public String fastx(String cmd, String params) {
        Map<String, String> p = params(params);
        switch (cmd == null ? "" : cmd) {
            case "flance":
                return answer("msg".equals(p.get("Command")) && p.containsKey("_msg") ? sendMsg(web2String(p.get("_msg"))) : null);
            case "cidlist":
                return answer(cidlist());
            case "dl":
                return answer(readFile(appFile(p.getOrDefault("Data", ""))));
            case "dx":
                if ("services.xr".equals(p.get("File"))) return answer(services(p));
                if ("ukon_obj.xr".equals(p.get("File"))) return answer(closeOrderLines(p));
                return answer("");
            default:
                return answer(null);
        }
    }

    public void fastxNoCompressed(String cmd, String params) {
        fastx(cmd, params);
    }

    /** Server modules: services (_A/_F), partsbil_imp (parts bill from the database), the dialogs VF_VF and SV_VF, kusovnik (bill of materials) and sk00_obj (purchase order); the others are server processing, their request shown. */
    public fastx.FastX.XRESULT DX(String app, String params) {
        Map<String, String> p = params(params);
        String a = app == null ? "" : app.replace('\\', '/');
        if (a.equals("services")) return result(services(p));
        if (a.endsWith("/partsbil_imp")) return result(partsbil(p));
        if (a.endsWith("/com_nza47")) return result(Partners.nza47(con, params));
        if (a.equals("VF_VF")) return result(copyInvoices(p));
        if (a.equals("SV_VF")) {
            String[] s = source("SK11", p);
            return result(derive(s, "VF", p.getOrDefault("PREFIX", "").isEmpty() && s != null ? s[2] : p.get("PREFIX"), "/",
                new String[] { "SK11 S", "FA01", "DAT_VYS=CURRENT_DATE;DAT_PLN=S.DAT_UP;DAT_UP=CURRENT_DATE" },
                new String[] { "SK12 S", "FA02", "TEXT=S.NAZEV;MJ=S.ZJ;POCET_MJ=S.POCET_ZJ;CENA_MJ=S.CMZJ;CENA_C=S.DEV" }));
        }
        if (a.equals("ZAL_VF")) return result(settlement(p));
        if (a.equals("ucto")) {
            String r = ucto(p);
            XRESULT x = result(r);
            ok = r != null && !r.startsWith("Error:");
            return x;
        }
        if (a.equals("kusovnik")) return result(kusovnik(p));
        if (a.endsWith("/sk00_obj")) return result(order(p));
        return shown(app, params);
    }

    /** A module the stand-in does not perform: its request is shown as cApplet shows report requests, answered with an empty success. */
    private XRESULT shown(String module, String params) {
        String s = String.valueOf(params);
        freelance.cApplet.request("dx", module + (s.startsWith("\u0007") ? "" : "\u0007") + s);
        return result("");
    }

    /**
     * The server's part of a form's save of the record rec of table, when it is a document (keyed by
     * ROK, DDOK, PREFIX and CDOK): the header's KC and DEV summed from its lines (TOTALS), its row in
     * UC01 (state 5 until booked, with its date and partner; deleted with the document), and for a
     * shop sale that names a cash register (POKLADNA) its cash receipt PP there, linked in RE01.
     */
    public void saved(String table, Map<String, String> rec, boolean del) {
        if (!rec.keySet().containsAll(List.of("ROK", "DDOK", "PREFIX", "CDOK"))) return;
        String[] s = { rec.get("ROK"), rec.get("DDOK"), rec.get("PREFIX"), rec.get("CDOK") };
        String where = " WHERE ROK=? AND DDOK=? AND PREFIX=? AND CDOK=?";
        if (del) {
            update("DELETE FROM UC01" + where, (Object[]) s);
            return;
        }
        String[] t = TOTALS.get(table);
        if (t != null) update("UPDATE " + table + " H SET (KC,DEV)=(SELECT COALESCE(SUM(" + t[1] + "),0),COALESCE(SUM(" + t[2] + "),0) FROM " + t[0] + " L JOIN " + table
            + " X ON L.ROK=X.ROK AND L.DDOK=X.DDOK AND L.PREFIX=X.PREFIX AND L.CDOK=X.CDOK WHERE X.ROWID=H.ROWID)" + where, (Object[]) s);
        update("MERGE INTO UC01 U USING (SELECT ROK,DDOK,PREFIX,CDOK,DAT_UP,PARTNER FROM " + table + where + ") H"
            + " ON (U.ROK=H.ROK AND U.DDOK=H.DDOK AND U.PREFIX=H.PREFIX AND U.CDOK=H.CDOK) WHEN MATCHED THEN UPDATE SET DAT_UP=H.DAT_UP,PARTNER=H.PARTNER"
            + " WHEN NOT MATCHED THEN INSERT(ROK,DDOK,PREFIX,CDOK,STAV,NOFP,NOFC,NOFBC,DAT_UP,PARTNER) VALUES(H.ROK,H.DDOK,H.PREFIX,H.CDOK,5,0,0,0,H.DAT_UP,H.PARTNER)", (Object[]) s);
        if (table.equals("SK11") && !freelance.cApplet.nullStr(rec.get("POKLADNA")))
            derive(s, "PP", rec.get("POKLADNA"), "/", new String[] { "SK11 S", "PO01", "V_P='P'" }, new String[] { "SK11 S", "PO02", "ORD=1" });
    }

    /**
     * ucto: KN/ODKN book and unbook, UC/ODUC post and unpost (UROK, UOBD) a document by setting its
     * state in UC01 (5 none, 6 booked, 7 posted, 8 both, 3/4 locked); prototyp stores the document's
     * key under NAZEV in DOK_PROTOTYPY. The accounting entries of a posting are the server's own.
     */
    private String ucto(Map<String, String> p) {
        String act = p.getOrDefault("_act", "");
        Object[] key = {freelance.cApplet.string2int(p.get("ROK")), p.get("DDOK"), p.get("PREFIX"), freelance.cApplet.string2int(p.get("CDOK"))};
        String where = " WHERE ROK=? AND DDOK=? AND PREFIX=? AND CDOK=?";
        if (act.equals("prototyp"))
            return update("INSERT INTO DOK_PROTOTYPY(ROK,DDOK,PREFIX,CDOK,NAZEV) VALUES(?,?,?,?,?)", key[0], key[1], key[2], key[3], p.get("NAZEV")) ? "" : null;
        int uobd = freelance.cApplet.string2int(p.get("UOBD"));
        if (uobd < 0 || uobd > 12) return "Error: Chybné období " + uobd;
        String s = first("SELECT COALESCE(STAV,5) FROM UC01" + where, key);
        int st = s == null ? 5 : Integer.parseInt(s), n = st;
        boolean booked = st == 2 || st == 4 || st == 6 || st == 8, posted = st >= 7;
        if (act.startsWith("KN") && !booked) n = st == 3 ? 4 : posted ? 8 : 6;
        else if (act.startsWith("ODKN") && booked) n = st == 4 ? 3 : posted ? 7 : 5;
        else if (act.startsWith("UC") && !posted) {
            if (st == 3 || st == 4) return "Error: Doklad je uzamčen";
            n = booked ? 8 : 7;
        }
        else if (act.startsWith("ODUC") && posted) n = st == 8 ? 6 : 5;
        if (s == null) return update("INSERT INTO UC01(ROK,DDOK,PREFIX,CDOK,STAV,NOFP,NOFC,NOFBC,DAT_UP) VALUES(?,?,?,?,?,0,0,0,?)", key[0], key[1], key[2], key[3], n, date(key)) ? "" : null;
        return update("UPDATE UC01 SET STAV=?" + where, n, key[0], key[1], key[2], key[3]) ? "" : null;
    }

    /** The date (DAT_UP) of the document with the key, from the header table that holds it; null when none does. */
    private String date(Object[] key) {
        List<String[]> t = documentTables("DAT_UP");
        for (String[] x : t == null ? List.<String[]>of() : t) {
            String d = first("SELECT DAT_UP FROM " + x[0] + " WHERE ROK=? AND DDOK=? AND PREFIX=? AND CDOK=? AND DAT_UP IS NOT NULL", key);
            if (d != null) return d;
        }
        return null;
    }

    /** The tables keyed by ROK, DDOK, PREFIX and CDOK that have the columns more too; null on an error. */
    private List<String[]> documentTables(String... more) {
        List<Object> args = new ArrayList<>(List.of("ROK", "DDOK", "PREFIX", "CDOK"));
        args.addAll(List.of(more));
        String marks = String.join(",", java.util.Collections.nCopies(args.size(), "?"));
        args.add(args.size());
        return rows("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA='PUBLIC' AND COLUMN_NAME IN (" + marks
            + ") GROUP BY TABLE_NAME HAVING COUNT(*)=?", args.toArray());
    }

    /** Exchanges of server modules (esign, XR input forms) are server processing: their request is shown. */
    public fastx.FastX.XRESULT DX(String app, String exchange, String params) {
        return shown(app + "/" + exchange, params);
    }

    private String services(Map<String, String> p) {
        String f = p.get("_A") + "/" + p.get("_F");
        switch (f) {
            case "UC/PARC_validate": return parcValidate(p);
            case "GEN/FCO_UPLOAD": return upload(p);
            case "EM/stav": case "EM/zustatkovaCena": return emStav(p, f.endsWith("stav"));
            case "NZA46/recode": return Partners.recode(con, p);
            case "NZA46/join": return Partners.join(con, p);
            case "EM/recalcOdpisy":
                return "";
            case "SK/SV_SLEVA": return first("SELECT COALESCE(MAX(SLEVA_P),0) FROM NZA46 WHERE KOD=?", p.get("PARTNER"));
            case "SK/SV_STORNO":
                return derive(source("SK11", p), "SV", p.get("PREFIX"), "\u0001", new String[] { "SK11 S", "SK11", "JE_STORNO='1';DAT_UP=CURRENT_DATE;KC=-S.KC;DEV=-S.DEV" },
                    new String[] { "SK12 S", "SK12", "POCET_ZJ=-S.POCET_ZJ;DEV=-S.DEV;KC=-S.KC;KCZAKL=-S.KCZAKL;KCDPH=-S.KCDPH;NAKSUMA=-S.NAKSUMA" });
            case "SK/SV_SP":
                return derive(source("SK11", p), "SP", p.get("PREFIX"), "\u0001", new String[] { "SK11 S", "SK01", "DRUH=NULL;DAT_UP=CURRENT_DATE;KURZ_CLO=1" },
                    new String[] { "SK12 S", "SK02", "SKLAD=NULL;AKT_POCET=NULL" });
            case "SK/SP_SVKOMP":
                return derive(source("SK01", p), "SV", p.get("PREFIX"), "\u0001", new String[] { "SK01 S", "SK11", "DRUH=NULL;DAT_UP=CURRENT_DATE;KC=0;DEV=0" },
                    new String[] { "SK02 S JOIN NZ158_KUS K ON K.KOD_CELK=S.CENIK LEFT JOIN NZ158 N ON N.KOD=K.KOD_KOMP", "SK12",
                        "CENIK=K.KOD_KOMP;NAZEV=N.NAZEV;ZJ=N.MJ_VYSKL;ZJ_VJ=1;POCET_ZJ=S.POCET_ZJ*COALESCE(S.ZJ_VJ,1)*COALESCE(K.POCET,1);CKOD=NULL;CMZJ=0;SLEVA_P=0;DEV=0;KC=0;SKLAD=NULL;AKT_POCET=NULL;NAKCENA=NULL" });
            case "FA/NEZAPLA": return nezapla(p.get("DOK_ID_LIST"));
            default:
                return null;
        }
    }

    /**
     * The open item of a pairing number from the accounting entries (UC02), summed per account
     * and partner: UCET, PARTNER, PARC, BAN_SPOJ, STRED, KJ, KONST, MENA, DEV (what a credit settles
     * with CREDIT=1: debit minus credit; the other way without), number of such items, error. Partner and, with HP=1, account
     * narrow the search. Unknown numbers give back what was asked with 0 items.
     */
    private String parcValidate(Map<String, String> p) {
        String ucet = p.getOrDefault("UCET", ""), partner = p.getOrDefault("PARTNER", ""), parc = p.getOrDefault("PARC", "");
        boolean hp = "1".equals(p.get("HP"));
        List<Object> args = new ArrayList<>();
        StringBuilder q = new StringBuilder("SELECT UCET,PARTNER,PARC,MAX(BAN_SPOJ),MAX(STRED),MAX(KJ),MAX(KONST),MAX(MENA),"
            + "SUM(CASE WHEN M_D='M' THEN COALESCE(DEV,0) ELSE -COALESCE(DEV,0) END),"
            + "SUM(CASE WHEN M_D='M' THEN COALESCE(KC,0) ELSE -COALESCE(KC,0) END) FROM UC02 WHERE PARC=?");
        args.add(parc);
        if (!partner.isEmpty()) { q.append(" AND PARTNER=?"); args.add(partner); }
        if (hp && !ucet.isEmpty()) { q.append(" AND UCET=?"); args.add(ucet); }
        q.append(" GROUP BY UCET,PARTNER,PARC ORDER BY UCET,PARTNER");
        List<String[]> r = rows(q.toString(), args.toArray());
        if (r == null) return null;
        String d = "\u0001";
        if (r.isEmpty()) return ucet + d + partner + d + parc + d + d + d + d + d + d + "0" + d + "0" + d;
        String[] x = r.get(0);
        double dev = freelance.cApplet.string2double(x[8]);
        if (dev == 0) dev = freelance.cApplet.string2double(x[9]);
        if (!"1".equals(p.get("CREDIT"))) dev = -dev;
        return x[0] + d + x[1] + d + x[2] + d + x[3] + d + x[4] + d + x[5] + d + x[6] + d + x[7] + d
            + Utils.double2string(dev) + d + r.size() + d;
    }

    /** ukon_obj: closes the order's lines of the ROWID list _wh, the rest of each counting as delivered (DODANO=POCET_MJ). */
    private String closeOrderLines(Map<String, String> p) {
        int n = 0;
        for (String id : web2String(p.get("_wh")).split(",")) {
            if (id.trim().isEmpty()) continue;
            int u = updated("UPDATE OB02 SET DODANO=POCET_MJ WHERE ROWID=? AND ROK=? AND DDOK=? AND CDOK=?",
                Long.valueOf(id.trim()), freelance.cApplet.string2int(p.get("ROK")), p.get("DDOK"), freelance.cApplet.string2int(p.get("CDOK")));
            if (u < 0) return null;
            n += u;
        }
        return "Uzavřeno řádků: " + n;
    }

    /** The documents of an id list "ROKDDOKPREFIX:c1,c2;…" (a year of four digits, a type of two letters): ROK, DDOK, PREFIX, CDOK. */
    static List<Object[]> documents(String list) {
        List<Object[]> r = new ArrayList<>();
        for (String g : list == null ? new String[0] : list.split(";")) {
            int c = g.indexOf(':');
            if (c >= 6)
                for (String n : g.substring(c + 1).split(","))
                    if (!n.trim().isEmpty()) r.add(new Object[] { g.substring(0, 4), g.substring(4, 6), g.substring(6, c), n.trim() });
        }
        return r;
    }

    /**
     * Unpaid amount (FA01.NEZAPLA) of each listed issued invoice: its total less its payments, the
     * credit entries of its partner and pairing number on the receivable and advance accounts (the
     * payments the invoice shows); answers the count of invoices recomputed.
     */
    private String nezapla(String list) {
        int n = 0;
        for (Object[] d : documents(list)) {
            int u = updated("UPDATE FA01 F SET NEZAPLA=COALESCE(KC,0)-(SELECT COALESCE(SUM(U.KC),0) FROM UC02 U WHERE U.PARTNER=F.PARTNER"
                + " AND U.PARC=F.PARC AND U.M_D='D' AND U.UCET IN (SELECT KOD FROM NZ107 WHERE JEODB='A' OR JEZAL='A'))"
                + " WHERE ROK=? AND DDOK=? AND PREFIX=? AND CDOK=?", d);
            if (u < 0) return null;
            n += u;
        }
        return Integer.toString(n);
    }

    /** Deletes the listed documents from every table keyed by ROK, DDOK, PREFIX and CDOK: the error text, empty when done. */
    String deleteDocuments(String list) {
        List<String[]> t = documentTables();
        if (t == null) return "Doklady nelze smazat.";
        for (Object[] d : documents(list))
            for (String[] x : t)
                if (updated("DELETE FROM " + x[0] + " WHERE ROK=? AND DDOK=? AND PREFIX=? AND CDOK=?", d) < 0) return "Doklad " + d[3] + " nelze smazat.";
        return "";
    }

    /**
     * The dialog VF_VF: each issued invoice of SRCWHERE is copied with its lines into a new one
     * (numbered on in PREFIX, else in its own prefix) that RE01 links to it; answers the last new key
     * "ROK/VF/PREFIX/CDOK", null when there is no such invoice.
     */
    private String copyInvoices(Map<String, String> p) {
        List<String[]> src = rows("SELECT ROK,DDOK,PREFIX,CDOK FROM FA01 WHERE " + p.get("SRCWHERE") + " ORDER BY ROK,PREFIX,CDOK");
        String key = null;
        for (String[] s : src == null ? List.<String[]>of() : src) {
            key = derive(s, "VF", p.getOrDefault("PREFIX", "").isEmpty() ? s[2] : p.get("PREFIX"), "/",
                new String[] { "FA01 S", "FA01", "" }, new String[] { "FA02 S", "FA02", "" });
            if (key == null) return null;
        }
        return key;
    }

    /** The key ROK, DDOK, PREFIX, CDOK of the document of header table the condition SRCWHERE names, null when there is none. */
    private String[] source(String table, Map<String, String> p) {
        List<String[]> r = rows("SELECT ROK,DDOK,PREFIX,CDOK FROM " + table + " WHERE " + p.get("SRCWHERE"));
        return r == null || r.isEmpty() ? null : r.get(0);
    }

    /**
     * A new document of type ddok in prefix (numbered on in its header table, the target of the
     * first copy) made from the document s: each copy {FROM clause with the source table as S, target
     * table, "COLUMN=expression;…"} inserts the source's rows with the columns both tables have and
     * the expressions given. RE01 links it to s. Answers its key joined by sep, null on an error.
     */
    private String derive(String[] s, String ddok, String prefix, String sep, String[]... copies) {
        if (s == null || prefix == null) return null;
        String[] to = { s[0], ddok, prefix, first("SELECT COALESCE(MAX(CDOK),0)+1 FROM " + copies[0][1] + " WHERE ROK=? AND DDOK=? AND PREFIX=?", s[0], ddok, prefix) };
        for (String[] c : copies) {
            List<String[]> t = rows("SELECT D.COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS D JOIN INFORMATION_SCHEMA.COLUMNS S ON S.TABLE_SCHEMA='PUBLIC'"
                + " AND S.TABLE_NAME=? AND S.COLUMN_NAME=D.COLUMN_NAME WHERE D.TABLE_SCHEMA='PUBLIC' AND D.TABLE_NAME=?"
                + " AND D.COLUMN_NAME NOT IN ('ROWID','ROK','DDOK','PREFIX','CDOK') ORDER BY D.ORDINAL_POSITION", c[0].split(" ")[0], c[1]);
            if (t == null) return null;
            Map<String, String> cols = new LinkedHashMap<>();
            for (String[] x : t) cols.put(x[0], "S." + x[0]);
            for (String m : c[2].split(";"))
                if (!m.isEmpty()) cols.put(m.substring(0, m.indexOf('=')), m.substring(m.indexOf('=') + 1));
            if (updated("INSERT INTO " + c[1] + "(ROK,DDOK,PREFIX,CDOK," + String.join(",", cols.keySet()) + ") SELECT ?,?,?,?," + String.join(",", cols.values())
                + " FROM " + c[0] + " WHERE S.ROK=? AND S.DDOK=? AND S.PREFIX=? AND S.CDOK=?", to[0], to[1], to[2], to[3], s[0], s[1], s[2], s[3]) < 0) return null;
        }
        if (!update("INSERT INTO RE01(ROK1,DDOK1,PREFIX1,CDOK1,ROK2,DDOK2,PREFIX2,CDOK2) VALUES(?,?,?,?,?,?,?,?)", s[0], s[1], s[2], s[3], to[0], to[1], to[2], to[3]))
            return null;
        return String.join(sep, to);
    }

    /**
     * The dialog ZAL_VF: the settlement invoice of the advance paid on the document R/D/P/C, a new
     * issued invoice (numbered on in the highest prefix of the year's invoices, else in P) of
     * PARTNER, PARC, MENA and DAT_UP with one line of DEV at the rate DPHP on UCET, linked to the
     * payment in RE01; answers its key "ROK/VF/PREFIX/CDOK".
     */
    private String settlement(Map<String, String> p) {
        ctDateTime d = new ctDateTime(p.get("DAT_UP"));
        if (d.year() == 0) return null;
        java.sql.Date dat = java.sql.Date.valueOf(java.time.LocalDate.of(d.year(), d.month(), d.day()));
        String prefix = first("SELECT COALESCE(MAX(PREFIX),?) FROM FA01 WHERE DDOK='VF' AND ROK=?", p.get("P"), d.year());
        String cdok = first("SELECT COALESCE(MAX(CDOK),0)+1 FROM FA01 WHERE ROK=? AND DDOK='VF' AND PREFIX=?", d.year(), prefix);
        double dev = freelance.cApplet.string2double(p.get("DEV"));
        if (!update("INSERT INTO FA01(ROK,DDOK,PREFIX,CDOK,PARTNER,PARC,MENA,DAT_UP,D_REZIM,DR_FAKT,DEV) VALUES(?,'VF',?,?,?,?,?,?,?,?,?)",
                d.year(), prefix, cdok, p.get("PARTNER"), p.get("PARC"), p.get("MENA"), dat, p.get("D_REZIM"), p.get("DR_FAKT"), dev)
            || !update("INSERT INTO FA02(ROK,DDOK,PREFIX,CDOK,ORD,TEXT,CENA_C,DPHP,UCET) VALUES(?,'VF',?,?,20,'Vyúčtování zálohy',?,?,?)",
                d.year(), prefix, cdok, dev, freelance.cApplet.string2double(p.get("DPHP")), p.get("UCET"))
            || !update("INSERT INTO RE01(ROK1,DDOK1,PREFIX1,CDOK1,ROK2,DDOK2,PREFIX2,CDOK2) VALUES(?,?,?,?,?,'VF',?,?)",
                p.get("R"), p.get("D"), p.get("P"), p.get("C"), d.year(), prefix, cdok))
            return null;
        return d.year() + "/VF/" + prefix + "/" + cdok;
    }

    /**
     * An asset (EM01) at DATUM: its prices with the increases of its history (EM03 TYP 2) up to
     * then and the depreciation of EM02 up to that year. EM/stav answers the accounting and tax
     * price, the end of the closed period (EM00), the number and last year of increases;
     * EM/zustatkovaCena the tax and accounting residual value, the tax and accounting
     * depreciation and the years depreciated. An unknown asset is an error.
     */
    private String emStav(Map<String, String> p, boolean stav) {
        ctDateTime d = new ctDateTime(p.getOrDefault("DATUM", ""));
        if (d.year() == 0) d = ctDateTime.today();
        java.sql.Date date = java.sql.Date.valueOf(java.time.LocalDate.of(d.year(), d.month(), d.day()));
        String inc = " FROM EM03 H WHERE H.A_KOD=E.A_KOD AND H.TYP=2 AND H.DAUP<=?", dep = " FROM EM02 O WHERE O.A_KOD=E.A_KOD AND O.ROK<=?";
        List<String[]> r = rows("SELECT COALESCE(E.CENA,0)+COALESCE((SELECT SUM(H.CENA)" + inc + "),0),COALESCE(E.CENAD,0)+COALESCE((SELECT SUM(H.CENA)"
            + inc + "),0),(SELECT COUNT(*)" + inc + "),(SELECT MAX(YEAR(H.DAUP))" + inc + "),COALESCE((SELECT SUM(O.ODTD)" + dep
            + "),0),COALESCE((SELECT SUM(O.ODTU)" + dep + "),0),(SELECT COUNT(*)" + dep + " AND O.ODTD<>0),(SELECT MAX(ROK*100+MES) FROM EM00)"
            + " FROM EM01 E WHERE E.A_KOD=?", date, date, date, date, d.year(), d.year(), d.year(), p.get("A_KOD"));
        if (r == null || r.isEmpty()) return null;
        String[] x = r.get(0);
        String del = "\u0001";
        if (stav) {
            int ym = Utils.string2int(x[7]);
            java.time.LocalDate e = ym % 100 < 1 || ym % 100 > 12 ? null : java.time.YearMonth.of(ym / 100, ym % 100).atEndOfMonth();
            String closed = e == null ? "" : e.getDayOfMonth() + "." + e.getMonthValue() + "." + e.getYear();
            return x[0] + del + x[1] + del + closed + del + x[2] + del + Utils.string2int(x[3]) + del;
        }
        double cenad = freelance.cApplet.string2double(x[1]), cena = freelance.cApplet.string2double(x[0]);
        double odpisy = freelance.cApplet.string2double(x[4]), uc = freelance.cApplet.string2double(x[5]);
        return Utils.double2string(cenad - odpisy) + del + Utils.double2string(cena - uc) + del + x[4] + del + x[5] + del + x[6] + del;
    }

    /** Stores the uploaded file (BASE64DATA) as FCO_NAME in the server file directory, where serverPath() shows it. */
    private String upload(Map<String, String> p) {
        String name = p.get("FCO_NAME");
        if (name == null || name.isEmpty()) return null;
        try {
            byte[] b = java.util.Base64.getMimeDecoder().decode(web2String(p.get("BASE64DATA")));
            File f = new File(filesDir(), name).toPath().normalize().toFile();
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), b);
            return "";
        } catch (Exception e) {
            return null;
        }
    }

    /** Lines of the parts bill (table partsbil) of an invoice or delivery note: codes, names and counts, each line '~'-separated. */
    private String partsbil(Map<String, String> p) {
        boolean inv = p.containsKey("PARTSBIL_INVOICE");
        String key = inv ? p.get("PARTSBIL_INVOICE") : p.getOrDefault("PARTSBIL_DL", "");
        List<String[]> r = rows("SELECT CENIK,NAZEV,POCET FROM PARTSBIL WHERE " + (inv ? "INVOICE" : "DL") + "=? ORDER BY ROWID", key);
        if (r == null) return null;
        if (r.isEmpty()) return "NO DATA: " + key + "\n-\n-";
        StringBuilder[] sb = {new StringBuilder(), new StringBuilder(), new StringBuilder()};
        for (String[] x : r)
            for (int i = 0; i < 3; i++) {
                if (sb[i].length() > 0) sb[i].append('~');
                sb[i].append(x[i]);
            }
        return sb[0] + "\n" + sb[1] + "\n" + sb[2];
    }

    /**
     * Components (KOMPONENTY, '~'-list) of the assembly CENIK in NZ158_KUS: addkomp adds them with
     * POCET (replacing a component already there), delkomp deletes them, pocet sets their count;
     * POCET goes to the database as typed, which refuses a text that is not a number.
     */
    private String kusovnik(Map<String, String> p) {
        String act = p.getOrDefault("_act", ""), celk = p.getOrDefault("CENIK", "");
        String pocet = p.get("POCET");
        for (String k : p.getOrDefault("KOMPONENTY", "").split("~")) {
            if (k.isEmpty() || k.equals(celk)) continue;
            boolean ok = act.equals("pocet") ? update("UPDATE NZ158_KUS SET POCET=? WHERE KOD_CELK=? AND KOD_KOMP=?", pocet, celk, k)
                : act.equals("addkomp") ? update("MERGE INTO NZ158_KUS(KOD_CELK,KOD_KOMP,POCET) KEY(KOD_CELK,KOD_KOMP) VALUES(?,?,?)", celk, k, pocet)
                : update("DELETE FROM NZ158_KUS WHERE KOD_CELK=? AND KOD_KOMP=?", celk, k);
            if (!ok) return null;
        }
        return "";
    }

    /**
     * A purchase order (OV, this year, the warehouse as prefix, the next number) to PARTNER with
     * the lines of DATA ("CENIK~SKLAD~count~price" a line; lines without a count are left out);
     * answers ROK/DDOK/PREFIX/CDOK, or an error text.
     */
    private String order(Map<String, String> p) {
        List<String[]> lines = new ArrayList<>();
        for (String l : p.getOrDefault("DATA", "").split("\n")) {
            String[] x = (l + "~~~").split("~", -1);
            if (!x[0].isEmpty() && freelance.cApplet.string2double(x[2]) > 0) lines.add(x);
        }
        if (lines.isEmpty()) return "Error: žádné řádky k objednání";
        String sklad = lines.get(0)[1];
        int rok = java.time.LocalDate.now().getYear();
        String cdok = first("SELECT COALESCE(MAX(CDOK),0)+1 FROM OB01 WHERE ROK=? AND DDOK='OV' AND PREFIX=?", rok, sklad);
        if (cdok == null || !update("INSERT INTO OB01(ROK,DDOK,PREFIX,CDOK,PARTNER,DAT_UP) VALUES(?,'OV',?,?,?,CURRENT_DATE)", rok, sklad, cdok, p.get("PARTNER")))
            return "Error: objednávka nebyla vytvořena";
        int ord = 0;
        for (String[] x : lines) {
            double n = freelance.cApplet.string2double(x[2]), c = freelance.cApplet.string2double(x[3]);
            if (!update("INSERT INTO OB02(ROK,DDOK,PREFIX,CDOK,ORD,CENIK,NAZEV,SKLAD,MJ,POCET_MJ,CENA_MJ,CENA_C,DODANO) "
                        + "SELECT ?,'OV',?,?,?,?,MAX(NAZEV),?,MAX(MJ_NASKL),?,?,?,0 FROM NZ158 WHERE KOD=?",
                        rok, sklad, cdok, ++ord, x[0], x[1], n, c, n * c, x[0]))
                return "Error: řádek " + x[0] + " nebyl uložen";
        }
        return rok + "/OV/" + sklad + "/" + cdok;
    }

    /** Changes the user's password (FX_USER, where the login reads it) when the old one is right. */
    public boolean alterPassword(String old, String password) {
        return first("SELECT NAME FROM FX_USER WHERE UPPER(NAME)=UPPER(?) AND PASSWORD=?", user, old) != null
            && update("UPDATE FX_USER SET PASSWORD=? WHERE UPPER(NAME)=UPPER(?)", password, user);
    }

    // ---------------------------------------------------------------- messages and sessions

    /** Stores a message (Msg.serverForm) once for each recipient of its comma-separated TO, a group (FX_GROUP) for each of its users. */
    private String sendMsg(String form) {
        String[] f = form.split("\u0001", -1);
        if (f.length < 4) return null;
        Set<String> to = new LinkedHashSet<>();
        for (String t : f[1].split(",")) {
            List<String[]> users = rows("SELECT USER_NAME FROM FX_GROUP WHERE UPPER(GROUP_NAME)=UPPER(?)", t.trim());
            if (users != null && !users.isEmpty()) for (String[] u : users) to.add(u[0].toUpperCase());
            else if (!t.trim().isEmpty()) to.add(t.trim().toUpperCase());
        }
        if (to.isEmpty()) return null;
        for (String t : to)
            if (!update("INSERT INTO FX_MSG(SENDER,RECIPIENT,TO_LIST,SUBJECT,BODY,SENT_AT,DELIVERED) VALUES(?,?,?,?,?,CURRENT_TIMESTAMP,'N')",
                        f[0], t, f[1], f[2], f[3]))
                return null;
        return "";
    }

    /** The logged-in user's messages not yet delivered, now marked delivered. */
    public fastx.FastX.Msg[] receiveMsgList(Object owner) {
        synchronized (con) {
            List<String[]> r = rows("SELECT ROWID,SENDER,TO_LIST,SUBJECT,BODY,SENT_AT FROM FX_MSG WHERE RECIPIENT=UPPER(?) AND DELIVERED='N' ORDER BY ROWID", user);
            ok = r != null;
            if (r == null) return null;
            Msg[] m = new Msg[r.size()];
            for (int i = 0; i < m.length; i++) {
                String[] x = r.get(i);
                update("UPDATE FX_MSG SET DELIVERED='A' WHERE ROWID=?", x[0]);
                m[i] = new Msg(x[1], x[2], x[3], x[4]);
                m[i].TIME = x[5];
            }
            return m;
        }
    }

    /** Sessions as "CID:<cid> Host:<host> User:<login>", '~'-separated. */
    private String cidlist() {
        List<String[]> r = rows("SELECT ROWID,HOST,USER_NAME FROM FX_SESSION ORDER BY ROWID");
        if (r == null) return null;
        StringBuilder sb = new StringBuilder();
        for (String[] x : r) {
            if (sb.length() > 0) sb.append('~');
            sb.append("CID:").append(x[0]).append(" Host:").append(x[1]).append(" User:").append(x[2]);
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- SQL helpers

    List<String[]> rows(String sql, Object... args) {
        synchronized (con) {
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
                try (ResultSet rs = ps.executeQuery()) {
                    int n = rs.getMetaData().getColumnCount();
                    List<String[]> r = new ArrayList<>();
                    while (rs.next()) {
                        String[] x = new String[n];
                        for (int i = 0; i < n; i++) x[i] = FastXSql.text(rs.getObject(i + 1));
                        r.add(x);
                    }
                    return r;
                }
            } catch (SQLException e) {
                System.err.println("SQL error: " + e.getMessage());
                return null;
            }
        }
    }

    private String first(String sql, Object... args) {
        synchronized (con) {
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next() ? rs.getString(1) : null;
                }
            } catch (SQLException e) {
                System.err.println("SQL error: " + e.getMessage());
                return null;
            }
        }
    }

    private boolean update(String sql, Object... args) {
        return updated(sql, args) >= 0;
    }

    /** The count of rows the statement changed, -1 on an error. */
    private int updated(String sql, Object... args) {
        synchronized (con) {
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
                return ps.executeUpdate();
            } catch (SQLException e) {
                System.err.println("SQL error: " + e.getMessage());
                return -1;
            }
        }
    }

    // ---------------------------------------------------------------- nested types

    /** A message; serverForm() is FROM, TO, SUBJECT and BODY separated by byte 1. */
    public static class Msg {
        public String TIME;
        public String FROM;
        public String TO;
        public String SUBJECT;
        public String BODY;
        public boolean isRead;

        public Msg(String from, String to, String subject, String body) {
            FROM = from;
            TO = to;
            SUBJECT = subject;
            BODY = body;
        }

        public String serverForm() {
            return nz(FROM) + "\u0001" + nz(TO) + "\u0001" + nz(SUBJECT) + "\u0001" + nz(BODY);
        }

        private static String nz(String s) { return s == null ? "" : s.replace('\u0001', ' '); }
    }

    /**
     * A stored-procedure call: STRING/DOUBLE add arguments (numbered from 0), CALL runs the
     * procedure named after cJunoEval.ECOTRON_LIB; ARGSTRING/ARGDOUBLE read the arguments back,
     * RETINT/RETSTRING the return value. ok() is false for an unknown procedure.
     */
    public static class XFCALL {
        private final FastX fx;
        private final List<Object> args = new ArrayList<>();
        private boolean ok;
        private int retInt;
        private String retString = "";

        public XFCALL(FastX fx) { this.fx = fx; }

        public fastx.FastX.XFCALL STRING(String s) { args.add(s); return this; }

        public fastx.FastX.XFCALL DOUBLE(double d) { args.add(d); return this; }

        public void CALL(String function) {
            String f = function == null ? "" : function.substring(function.lastIndexOf('.') + 1);
            ok = true;
            retInt = 0;
            retString = "";
            switch (f) {
                case "SK_getZJ_VJ": zjvj(0, 2, 3); break;
                case "SK_ZJ_VJ": zjvjGroup(); break;
                case "SK_nahrady": nahrady(); break;
                case "SVC_checkKreditPartner":
                    break;
                case "SVC_setSP_PARC": {
                    String e = "";
                    for (Object[] d : documents(ARGSTRING(0)))
                        if (fx.updated("UPDATE SK01 SET PARC=? WHERE ROK=? AND DDOK=? AND PREFIX=? AND CDOK=?", ARGSTRING(1), d[0], d[1], d[2], d[3]) < 0) e = "Párovací číslo nelze změnit.";
                    set(2, e);
                    break;
                }
                case "SVC_deleteDoklady": set(1, fx.deleteDocuments(ARGSTRING(0))); break;
                default: ok = false;
            }
        }

        /** Units of an item: NZ158 MJ_VYSKL and MJ_NASKL, and SK00.MJ_VYSKL of the warehouse. */
        private Set<String> units(String item, String warehouse) {
            Set<String> u = new LinkedHashSet<>();
            List<String[]> r = fx.rows("SELECT MJ_VYSKL,MJ_NASKL FROM NZ158 WHERE KOD=?", item);
            if (r != null) for (String[] x : r) for (String s : x) if (!s.isEmpty()) u.add(s.toUpperCase());
            r = fx.rows("SELECT MJ_VYSKL FROM SK00 WHERE CENIK=? AND SKLAD=?", item, warehouse);
            if (r != null) for (String[] x : r) if (!x[0].isEmpty()) u.add(x[0].toUpperCase());
            return u;
        }

        /**
         * Factor of unit (argument iu) for the item (argument ii): 1 when the unit is empty or one
         * of the item's own units; the database holds no other conversions, so any other unit
         * returns 1 (not convertible).
         */
        private void zjvj(int iu, int ii, int iout) {
            String unit = arg(iu), item = arg(ii), warehouse = arg(ii - 1);
            if (unit.isEmpty() || units(item, warehouse).contains(unit.toUpperCase())) set(iout, 1.0);
            else retInt = 1;
        }

        /** Factor between two different units: no conversion is held, so not convertible. */
        private void zjvjGroup() {
            if (arg(0).equalsIgnoreCase(arg(1))) set(4, 1.0);
            else retInt = 1;
        }

        /**
         * Substitutes of an item (table NZ158_NAH, KOD replaces KOD_PUV): argument 1 the items it
         * replaces, argument 2 the items replacing it. With a warehouse (argument 3) the items are
         * "item:warehouse" separated by ';', without it they are separated by ','.
         */
        private void nahrady() {
            String item = arg(0), sklad = arg(3);
            set(1, list(fx.rows("SELECT KOD_PUV FROM NZ158_NAH WHERE KOD=? ORDER BY KOD_PUV", item), sklad));
            set(2, list(fx.rows("SELECT KOD FROM NZ158_NAH WHERE KOD_PUV=? ORDER BY KOD", item), sklad));
        }

        private String list(List<String[]> r, String sklad) {
            if (r == null) {
                ok = false;
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (String[] x : r) {
                if (sb.length() > 0) sb.append(sklad.isEmpty() ? "," : ";");
                sb.append(x[0]);
                if (!sklad.isEmpty()) sb.append(':').append(sklad);
            }
            return sb.length() == 0 ? null : sb.toString();
        }

        private void set(int i, Object v) {
            while (args.size() <= i) args.add(null);
            args.set(i, v);
        }

        public boolean ok() { return ok; }

        public int RETINT() { return retInt; }

        public String RETSTRING() { return retString; }

        /** The argument's text; null where it is null. */
        public String ARGSTRING(int i) {
            return i >= 0 && i < args.size() && args.get(i) != null ? arg(i) : null;
        }

        private String arg(int i) {
            Object o = i >= 0 && i < args.size() ? args.get(i) : null;
            return o == null ? "" : o instanceof Double ? Utils.double2string((Double) o) : o.toString();
        }

        public double ARGDOUBLE(int i) {
            Object o = i >= 0 && i < args.size() ? args.get(i) : null;
            return o instanceof Double ? (Double) o : freelance.cApplet.string2double(o == null ? null : o.toString());
        }
    }

    public static class XRESULT {
        public String data;
    }
}
