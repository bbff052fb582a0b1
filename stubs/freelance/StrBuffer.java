package freelance;

public class StrBuffer {
    public StrBuffer() {}
    public StrBuffer(String s) {}
    public void append(String s) { }
}
