package freelance;

public class cJavaTalk {
    public static String editorClass;
}
