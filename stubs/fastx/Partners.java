/* Stand-in for the server's partner services, done on the database with parameters: NZA46/recode
 * and NZA46/join (a partner's code changed or merged into another in every column that holds
 * partner codes) and the module com_nza47 (addresses NZA47 and contacts NZA48 saved, deleted and
 * assigned as the partner's seat or billing address). Each answers "" when done, null when refused. */
package fastx;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Partners {
    static final String ADDRESS = "ULICE,MISTO,PSC,TEL_FAX,FAX,ZEME,BLOK", CONTACT = "JMENO,ODDELENI,EMAIL,FUNKCE,TEL_FAX,FAX,TEL_PRIV";

    /** NZA46/recode: OLD becomes NEW, which must be a new code. */
    static String recode(Connection c, Map<String, String> p) {
        String from = p.getOrDefault("OLD", "").trim(), to = p.getOrDefault("NEW", "").trim();
        return run(c, () -> {
            if (to.isEmpty() || count(c, to) > 0 || count(c, from) == 0) return false;
            moveUses(c, from, to);
            exec(c, "UPDATE NZA46 SET KOD=? WHERE KOD=?", to, from);
            return true;
        });
    }

    /** NZA46/join: the uses of the codes of the comma list OLD go to NEW, and the codes are deleted. */
    static String join(Connection c, Map<String, String> p) {
        String to = p.getOrDefault("NEW", "").trim();
        return run(c, () -> {
            if (count(c, to) == 0) return false;
            for (String from : p.getOrDefault("OLD", "").split(",")) {
                if (from.trim().isEmpty() || from.trim().equals(to)) continue;
                moveUses(c, from.trim(), to);
                exec(c, "DELETE FROM NZA46 WHERE KOD=?", from.trim());
            }
            return true;
        });
    }

    /** com_nza47: parameters &NAME=value (web encoded). */
    static String nza47(Connection c, String params) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String s : params.split("&")) {
            int e = s.indexOf('=');
            if (e > 0) p.put(s.substring(0, e), FastX.web2String(s.substring(e + 1)));
        }
        String partner = p.getOrDefault("PARTNER", ""), adresa = p.getOrDefault("ADRESA", ""), kontakt = p.getOrDefault("KONTAKT", "");
        return run(c, () -> {
            if ("A".equals(p.get("_DEL")) && adresa.isEmpty()) exec(c, "DELETE FROM NZA48 WHERE A_KOD=?", kontakt);
            else if ("A".equals(p.get("_DEL"))) {
                exec(c, "DELETE FROM NZA48 WHERE ADRESA=?", adresa);
                exec(c, "DELETE FROM NZA47 WHERE A_KOD=?", adresa);
                exec(c, "UPDATE NZA46 SET S_ADR=CASE WHEN S_ADR=? THEN NULL ELSE S_ADR END,F_ADR=CASE WHEN F_ADR=? THEN NULL ELSE F_ADR END WHERE KOD=?", adresa, adresa, partner);
            }
            else if ("1".equals(p.get("_ASSIGN")))
                exec(c, "UPDATE NZA46 SET " + (String.valueOf(p.get("_TYP")).startsWith("F") ? "F_ADR" : "S_ADR") + "=? WHERE KOD=?", adresa, partner);
            else if ("A".equals(p.get("_IS_ADR"))) {
                String kod = save(c, "NZA47", ADDRESS, adresa, p, "PARTNER", partner);
                for (String t : new String[] { "S", "F" })
                    exec(c, "UPDATE NZA46 SET " + t + "_ADR=CASE WHEN ?='A' THEN ? WHEN " + t + "_ADR=? THEN NULL ELSE " + t + "_ADR END WHERE KOD=?",
                         p.get("IS_" + t + "ADR"), kod, kod, partner);
            }
            else save(c, "NZA48", CONTACT, kontakt, p, "ADRESA", adresa);
            return true;
        });
    }

    /** Inserts (with the next A_KOD) or updates the row A_KOD=kod with the columns given; its A_KOD. */
    static String save(Connection c, String table, String cols, String kod, Map<String, String> p, String parent, String parentValue) throws SQLException {
        List<String> names = new ArrayList<>();
        List<Object> vals = new ArrayList<>();
        for (String n : cols.split(","))
            if (p.containsKey(n)) {
                names.add(n);
                vals.add(p.get(n));
            }
        names.add(parent);
        vals.add(parentValue);
        if (kod.isEmpty()) {
            try (PreparedStatement ps = c.prepareStatement("SELECT COALESCE(MAX(A_KOD),0)+1 FROM " + table); ResultSet rs = ps.executeQuery()) {
                rs.next();
                kod = rs.getString(1);
            }
            names.add("A_KOD");
            vals.add(kod);
            exec(c, "INSERT INTO " + table + "(" + String.join(",", names) + ") VALUES(" + "?,".repeat(names.size() - 1) + "?)", vals.toArray());
        }
        else {
            vals.add(kod);
            exec(c, "UPDATE " + table + " SET " + String.join("=?,", names) + "=? WHERE A_KOD=?", vals.toArray());
        }
        return kod;
    }

    /** Every column that holds partner codes: PARTNER, HLPARTNER and KOD_NZA46 of the tables. */
    static void moveUses(Connection c, String from, String to) throws SQLException {
        List<String[]> cols = new ArrayList<>();
        try (PreparedStatement ps = c.prepareStatement("SELECT C.TABLE_NAME,C.COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS C JOIN INFORMATION_SCHEMA.TABLES T"
            + " ON T.TABLE_SCHEMA=C.TABLE_SCHEMA AND T.TABLE_NAME=C.TABLE_NAME WHERE C.TABLE_SCHEMA='PUBLIC' AND T.TABLE_TYPE='BASE TABLE'"
            + " AND C.COLUMN_NAME IN ('PARTNER','HLPARTNER','KOD_NZA46')"); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) cols.add(new String[] { rs.getString(1), rs.getString(2) });
        }
        for (String[] t : cols) exec(c, "UPDATE " + t[0] + " SET " + t[1] + "=? WHERE " + t[1] + "=?", to, from);
    }

    static int count(Connection c, String kod) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM NZA46 WHERE KOD=?")) {
            ps.setString(1, kod);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    static void exec(Connection c, String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            ps.executeUpdate();
        }
    }

    interface Work {
        boolean run() throws SQLException;
    }

    /** The work in one transaction: "" when done, null (and nothing changed) when refused or failed. */
    static String run(Connection c, Work w) {
        synchronized (c) {
            try {
                c.setAutoCommit(false);
                boolean ok = w.run();
                if (ok) c.commit();
                else c.rollback();
                return ok ? "" : null;
            }
            catch (SQLException e) {
                System.err.println("SQL error: " + e.getMessage());
                try {
                    c.rollback();
                }
                catch (SQLException x) {
                }
                return null;
            }
            finally {
                try {
                    c.setAutoCommit(true);
                }
                catch (SQLException x) {
                }
            }
        }
    }
}
