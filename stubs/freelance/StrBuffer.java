/* Stand-in for the framework's string buffer. */
package freelance;

public class StrBuffer {
    StringBuilder sb;

    public StrBuffer() { sb = new StringBuilder(); }

    public StrBuffer(String s) { sb = new StringBuilder(s); }

    public void append(String s) { sb.append(s); }

    public String toString() { return sb.toString(); }
}
