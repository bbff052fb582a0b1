/* Stand-in for the application server's SQL client: translates the server's SQL macros to H2 and runs the statements on the embedded H2 database. */
package fastx;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The answer of the last statement is held here: SqlImme/SqlImmeRows position on its first row,
 * SqlImmeNext* read the columns of the current row one after another, fetchNext moves to the next
 * row, result() tells whether there is a current row. NULL and reads past the row give "" (0).
 */
public class FastXSql {
    private static final char ROW = '\u0002', COL = '\u0001';

    private final FastX fx;
    private List<String[]> rows = new ArrayList<>();
    private int row, col;
    private boolean ok = true;

    public FastXSql(FastX fx) {
        this.fx = fx;
    }

    /** Runs sql and positions on its first row; cols columns are read, -1 = all; params are the values of its ? marks. */
    public void SqlImme(String sql, int cols, String... params) {
        SqlImmeRows(sql, cols, 1, params);
    }

    /** Runs sql keeping at most rows rows (-1 = all) of cols columns (-1 = all). */
    public void SqlImmeRows(String sql, int cols, int rows, String... params) {
        List<String[]> r = run(translate(sql), cols, rows, params);
        set(r == null ? new ArrayList<>() : r);
    }

    /**
     * Runs the '~'-separated queries one after another and returns one answer per query for
     * SqlImmeSetBatchResult; BATCH{i,j} in a query is the value of column j of the first row of
     * query i (both from 1). Null when a query fails.
     */
    public String[] SqlImmeBatch(String sql) {
        List<String> parts = split(sql, '~');
        List<List<String[]>> done = new ArrayList<>();
        String[] out = new String[parts.size()];
        for (int i = 0; i < parts.size(); i++) {
            List<String[]> r = run(translate(batchValues(parts.get(i), done)), -1, -1);
            if (r == null) {
                set(new ArrayList<>());
                return null;
            }
            done.add(r);
            StringBuilder sb = new StringBuilder();
            for (String[] x : r) sb.append(ROW).append(String.join(String.valueOf(COL), x));
            out[i] = sb.toString();
        }
        ok = true;
        return out;
    }

    /** Makes one answer of SqlImmeBatch the current one, positioned on its first row. */
    public void SqlImmeSetBatchResult(String s) {
        List<String[]> r = new ArrayList<>();
        if (s != null && !s.isEmpty())
            for (String x : s.substring(1).split(String.valueOf(ROW), -1)) r.add(x.split(String.valueOf(COL), -1));
        set(r);
    }

    public String SqlImmeNext() {
        if (!result()) return "";
        String[] r = rows.get(row);
        return col < r.length ? r[col++] : "";
    }

    public double SqlImmeNextDouble() {
        return freelance.cApplet.string2double(SqlImmeNext());
    }

    public int SqlImmeNextInt() {
        return (int) SqlImmeNextDouble();
    }

    public void fetchNext() {
        if (row < rows.size()) row++;
        col = 0;
    }

    public boolean result() {
        return row < rows.size();
    }

    /** Whether the last statement ran without an error. */
    public boolean ok() {
        return ok;
    }

    /** The first column of every row joined with delim; null when there is no row. */
    public String buildList(String sql, String delim) {
        List<String[]> r = run(translate(sql), 1, -1);
        if (r == null || r.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        for (String[] x : r) {
            if (sb.length() > 0) sb.append(delim);
            sb.append(x.length > 0 ? x[0] : "");
        }
        return sb.toString();
    }

    private void set(List<String[]> r) {
        rows = r;
        row = 0;
        col = 0;
    }

    private List<String[]> run(String sql, int cols, int maxRows, String... params) {
        Connection c = fx == null ? null : fx.connection();
        ok = false;
        if (c == null) return null;
        try (PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) st.setString(i + 1, params[i]);
            if (maxRows > 0) st.setMaxRows(maxRows);
            List<String[]> r = new ArrayList<>();
            if (st.execute()) {
                try (ResultSet rs = st.getResultSet()) {
                    ResultSetMetaData md = rs.getMetaData();
                    int n = cols < 0 ? md.getColumnCount() : Math.min(cols, md.getColumnCount());
                    while (rs.next()) {
                        String[] x = new String[n];
                        for (int i = 0; i < n; i++) x[i] = text(rs.getObject(i + 1));
                        r.add(x);
                    }
                }
            }
            ok = true;
            return r;
        } catch (SQLException e) {
            System.err.println("SQL error: " + e.getMessage());
            return null;
        }
    }

    /** A column value as the client reads it: dates d.M.yyyy (with H:mm:ss when not midnight), numbers without trailing zeros, NULL as "". */
    public static String text(Object o) throws SQLException {
        if (o == null) return "";
        if (o instanceof java.sql.Clob) return ((java.sql.Clob) o).getSubString(1, (int) ((java.sql.Clob) o).length());
        if (o instanceof java.sql.Timestamp) {
            java.time.LocalDateTime t = ((java.sql.Timestamp) o).toLocalDateTime();
            ctDateTime d = new ctDateTime(t.toString());
            return t.toLocalTime().equals(java.time.LocalTime.MIDNIGHT) ? d.getDateString() : d.getDateTimeString();
        }
        if (o instanceof java.sql.Date) return new ctDateTime(o.toString()).getDateString();
        if (o instanceof BigDecimal) {
            BigDecimal b = (BigDecimal) o;
            return b.signum() == 0 ? "0" : b.stripTrailingZeros().toPlainString();
        }
        if (o instanceof Double || o instanceof Float) return Utils.double2string(((Number) o).doubleValue());
        return o.toString();
    }

    private static final Pattern BATCH = Pattern.compile("BATCH\\{(\\d+),(\\d+)\\}");

    private static String batchValues(String sql, List<List<String[]>> done) {
        Matcher m = BATCH.matcher(sql);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int q = Integer.parseInt(m.group(1)) - 1, c = Integer.parseInt(m.group(2)) - 1;
            String v = "";
            if (q >= 0 && q < done.size() && !done.get(q).isEmpty() && c >= 0 && c < done.get(q).get(0).length)
                v = done.get(q).get(0)[c];
            m.appendReplacement(sb, Matcher.quoteReplacement(v.replace("'", "''")));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    // ---------------------------------------------------------------- macro translation

    private static final String OPERAND = "(?:'(?:[^']|'')*'|[A-Za-z_][A-Za-z0-9_.$]*|\\d+(?:\\.\\d+)?)";
    private static final Pattern CONCAT = Pattern.compile(OPERAND + "(?:\\s*##\\s*" + OPERAND + ")+");
    /** A ROWID compared with a text literal ('' on a new row) is compared as text. */
    private static final Pattern ROWID_TEXT = Pattern.compile("\\b((?:\\w+\\.)?ROWID)(\\s*(?:!=|<>)\\s*')");

    /**
     * The server's SQL in H2: #today[], #year[x], #upper[x], #if[a,b,c,d], #nullvalue[a,b],
     * #ge[n], #=[a,b] (b's table outer-joined to a's), ## (concatenation, NULL as empty) and
     * &#64;&#64;{[N|C~column~values]} search conditions.
     */
    public static String translate(String sql) {
        if (sql == null) return null;
        List<String[]> joins = new ArrayList<>();
        String s = macros(concat(sql), joins);
        for (int i = 0; i < joins.size(); i++) {
            String mark = "\u0000OJ" + i + "\u0000";
            String[] j = joins.get(i);
            String r = outerJoin(s.replace(mark, "1=1"), j[0], j[1]);
            s = r != null ? r : s.replace(mark, "(" + j[0] + "=" + j[1] + ")");
        }
        return ROWID_TEXT.matcher(s).replaceAll("CAST($1 AS VARCHAR)$2");
    }

    /** Chains of plain operands joined by ## become CONCAT(…); what is left becomes ||. */
    private static String concat(String sql) {
        if (sql.indexOf("##") < 0) return sql;
        Matcher m = CONCAT.matcher(sql);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            List<String> ops = new ArrayList<>();
            for (String op : split(m.group(), '#')) if (!op.isBlank()) ops.add(op.trim());
            m.appendReplacement(sb, Matcher.quoteReplacement("CONCAT(" + String.join(",", ops) + ")"));
        }
        m.appendTail(sb);
        StringBuilder out = new StringBuilder();
        String s = sb.toString();
        boolean q = false;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\'') q = !q;
            if (!q && ch == '#' && i + 1 < s.length() && s.charAt(i + 1) == '#') {
                out.append("||");
                i++;
            } else out.append(ch);
        }
        return out.toString();
    }

    private static String macros(String s, List<String[]> joins) {
        StringBuilder out = new StringBuilder();
        boolean q = false;
        int i = 0;
        while (i < s.length()) {
            char ch = s.charAt(i);
            if (ch == '\'') {
                q = !q;
                out.append(ch);
                i++;
                continue;
            }
            if (!q && ch == '@' && s.startsWith("@@{[", i)) {
                int e = s.indexOf("]}", i);
                if (e > 0) {
                    out.append(search(s.substring(i + 4, e)));
                    i = e + 2;
                    continue;
                }
            }
            if (!q && ch == '#') {
                int b = s.indexOf('[', i);
                String name = b > i ? s.substring(i + 1, b) : "";
                if (name.matches("[A-Za-z]+|=")) {
                    int e = closing(s, b);
                    if (e > 0) {
                        List<String> a = new ArrayList<>();
                        for (String x : split(s.substring(b + 1, e), ',')) a.add(macros(x, joins).trim());
                        String r = macro(name.toLowerCase(), a, joins);
                        if (r != null) {
                            out.append(r);
                            i = e + 1;
                            continue;
                        }
                    }
                }
            }
            out.append(ch);
            i++;
        }
        return out.toString();
    }

    private static String macro(String name, List<String> a, List<String[]> joins) {
        switch (name) {
            case "today": return "CURRENT_DATE";
            case "year": return a.size() == 1 ? "EXTRACT(YEAR FROM " + a.get(0) + ")" : null;
            case "upper": return a.size() == 1 ? "UPPER(" + a.get(0) + ")" : null;
            case "if":
                return a.size() == 4 ? "(CASE WHEN " + a.get(0) + "=" + a.get(1) + " THEN " + a.get(2) + " ELSE " + a.get(3) + " END)" : null;
            case "nullvalue": return a.size() == 2 ? "COALESCE(" + a.get(0) + "," + a.get(1) + ")" : null;
            case "ge": return a.size() == 1 ? a.get(0) : null;
            case "=":
                if (a.size() != 2) return null;
                joins.add(new String[] {a.get(0), a.get(1)});
                return "\u0000OJ" + (joins.size() - 1) + "\u0000";
            default: return null;
        }
    }

    /** N~col~v1;v2;a..b (numbers) or C~col~… (texts): col equal to one value or within one range. */
    private static String search(String body) {
        String[] p = body.split("~", 3);
        if (p.length < 3) return "1=1";
        boolean num = p[0].trim().equalsIgnoreCase("N");
        String column = p[1].trim();
        List<String> terms = new ArrayList<>();
        for (String v : p[2].split(";")) {
            v = v.trim();
            if (v.isEmpty()) continue;
            int r = v.indexOf("..");
            if (r >= 0)
                terms.add(column + " BETWEEN " + literal(v.substring(0, r).trim(), num) + " AND " + literal(v.substring(r + 2).trim(), num));
            else terms.add(column + "=" + literal(v, num));
        }
        return terms.isEmpty() ? "1=1" : "(" + String.join(" OR ", terms) + ")";
    }

    private static String literal(String v, boolean num) {
        if (!num) return "'" + v.replace("'", "''") + "'";
        try {
            return new BigDecimal(v.replace(',', '.')).toPlainString();
        } catch (NumberFormatException e) {
            return "NULL";
        }
    }

    /** Moves the table of b (by its alias) out of the FROM list into a LEFT JOIN beside a's table; null when the FROM list is not plain. */
    private static String outerJoin(String s, String a, String b) {
        String qa = qualifier(a), qb = qualifier(b);
        if (qa == null || qb == null) return null;
        String up = s.toUpperCase();
        int from = keyword(up, "FROM", 0);
        if (from < 0) return null;
        int start = from + 4, end = s.length();
        for (String k : new String[] {"WHERE", "GROUP", "ORDER", "HAVING", "UNION"}) {
            int x = keyword(up, k, start);
            if (x >= 0 && x < end) end = x;
        }
        List<String> items = split(s.substring(start, end), ',');
        int ia = -1, ib = -1;
        for (int i = 0; i < items.size(); i++) {
            String[] t = items.get(i).trim().split("\\s+");
            String alias = t[t.length > 1 ? (t.length > 2 && t[1].equalsIgnoreCase("AS") ? 2 : 1) : 0];
            if (alias.equalsIgnoreCase(qa) && ia < 0) ia = i;
            if (t.length <= 3 && alias.equalsIgnoreCase(qb)) ib = i;
        }
        if (ia < 0 || ib < 0 || ia == ib) return null;
        items.set(ia, " " + items.get(ia).trim() + " LEFT JOIN " + items.get(ib).trim() + " ON " + a + "=" + b);
        items.remove(ib);
        return s.substring(0, start) + String.join(",", items) + " " + s.substring(end);
    }

    private static String qualifier(String col) {
        int d = col.lastIndexOf('.');
        return d > 0 ? col.substring(0, d).trim() : null;
    }

    /** Position of the word k outside quotes and parentheses, from index from; -1 when missing. */
    private static int keyword(String up, String k, int from) {
        int depth = 0;
        boolean q = false;
        for (int i = 0; i < up.length(); i++) {
            char ch = up.charAt(i);
            if (ch == '\'') q = !q;
            if (q) continue;
            if (ch == '(') depth++;
            else if (ch == ')') depth--;
            else if (depth == 0 && i >= from && up.startsWith(k, i)
                     && (i == 0 || !Character.isLetterOrDigit(up.charAt(i - 1)) && up.charAt(i - 1) != '_')
                     && (i + k.length() >= up.length() || !Character.isLetterOrDigit(up.charAt(i + k.length())) && up.charAt(i + k.length()) != '_'))
                return i;
        }
        return -1;
    }

    /** Index of the ']' closing the '[' at b, skipping quoted text and nested brackets. */
    private static int closing(String s, int b) {
        int depth = 0;
        boolean q = false;
        for (int i = b; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\'') q = !q;
            if (q) continue;
            if (ch == '[') depth++;
            else if (ch == ']' && --depth == 0) return i;
        }
        return -1;
    }

    /** Splits s at sep outside quotes, parentheses and brackets. */
    private static List<String> split(String s, char sep) {
        List<String> r = new ArrayList<>();
        int depth = 0, last = 0;
        boolean q = false;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\'') q = !q;
            if (q) continue;
            if (ch == '(' || ch == '[') depth++;
            else if (ch == ')' || ch == ']') depth--;
            else if (ch == sep && depth == 0) {
                r.add(s.substring(last, i));
                last = i + 1;
            }
        }
        r.add(s.substring(last));
        return r;
    }
}
