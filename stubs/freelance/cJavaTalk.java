/* Stand-in for the framework's script talk: only the name of the program editor class. */
package freelance;

public class cJavaTalk {
    public static String editorClass;
}
