/* Stand-in for the server client's resource tree: named nodes with a text, children and a next sibling, read from a plain text form.
 *
 * Text form, one entry a line (leading blanks ignored):
 *   name=value          a node with a text
 *   name {   or  name=value {   a node whose children follow, up to a line "}"
 *   # …                 a comment; empty lines are skipped
 * Paths join names with '|': get("Texts|base|error").
 */
package fastx;

public class Resource {
    /** Set by callers around lookups that should follow inheritance; this tree has none, so it changes nothing. */
    public static boolean bCheckInheritance;
    public boolean btreeUnpack;
    public fastx.Resource child;
    public fastx.Resource next;
    public String sData;
    public String sName;

    public Resource() {}

    private Resource(String name, String data) {
        sName = name;
        sData = data;
    }

    /** Copies src with its children into target (a new node when null) and returns the copy; b copies src's siblings too. */
    public static fastx.Resource copyResourceTo(fastx.Resource target, fastx.Resource src, boolean b) {
        if (src == null) return target;
        if (target == null) target = new Resource();
        target.sName = src.sName;
        target.sData = src.sData;
        target.btreeUnpack = src.btreeUnpack;
        target.child = src.child == null ? null : copyResourceTo(null, src.child, true);
        if (b && src.next != null) target.next = copyResourceTo(null, src.next, true);
        return target;
    }

    /** Reads the text form from data[pos..len) into the children of r. */
    public static void load(fastx.Resource r, char[] data, int len, int pos) {
        String text = new String(data, pos, Math.max(0, len - pos));
        java.util.ArrayDeque<Resource> stack = new java.util.ArrayDeque<>();
        Resource cur = r;
        for (String line : text.split("\r?\n")) {
            String s = line.trim();
            if (s.isEmpty() || s.startsWith("#")) continue;
            if (s.equals("}")) {
                if (!stack.isEmpty()) cur = stack.pop();
                continue;
            }
            boolean open = s.endsWith("{");
            if (open) s = s.substring(0, s.length() - 1).trim();
            int eq = s.indexOf('=');
            Resource n = cur.addChild(eq < 0 ? s : s.substring(0, eq).trim(), eq < 0 ? null : s.substring(eq + 1));
            if (open) {
                stack.push(cur);
                cur = n;
            }
        }
    }

    /** Replaces each {{xif:path}} in s by r.get(path), an empty text when r has no such node. */
    public static String replXifs(String s, fastx.Resource r) {
        if (s == null) return null;
        StringBuilder sb = new StringBuilder();
        int from = 0, i;
        while ((i = s.indexOf("{{xif:", from)) >= 0) {
            int e = s.indexOf("}}", i);
            if (e < 0) break;
            sb.append(s, from, i);
            String v = r == null ? null : r.get(s.substring(i + 6, e));
            if (v != null) sb.append(v);
            from = e + 2;
        }
        return sb.append(s.substring(from)).toString();
    }

    /** The node at the '|'-separated path below this one, or null. */
    public fastx.Resource findResource(String name) {
        if (name == null) return null;
        Resource n = this;
        for (String part : name.split("\\|")) {
            if (part.isEmpty()) continue;
            n = n.childNamed(part);
            if (n == null) return null;
        }
        return n;
    }

    public String get(String name) {
        Resource n = findResource(name);
        return n == null ? null : n.sData;
    }

    /** Sets the text of the node at the path, creating the missing nodes. */
    public void set(String name, String value) {
        Resource n = this;
        for (String part : name.split("\\|")) {
            if (part.isEmpty()) continue;
            Resource c = n.childNamed(part);
            n = c != null ? c : n.addChild(part, null);
        }
        n.sData = value;
    }

    private Resource childNamed(String name) {
        for (Resource c = child; c != null; c = c.next)
            if (name.equals(c.sName)) return c;
        return null;
    }

    private Resource addChild(String name, String data) {
        Resource n = new Resource(name, data);
        if (child == null) child = n;
        else {
            Resource c = child;
            while (c.next != null) c = c.next;
            c.next = n;
        }
        return n;
    }
}
