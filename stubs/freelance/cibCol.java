package freelance;

public class cibCol {
    public String name;
    public char visible;
    public String defvalue;
    public int dec;
    public String[] dataValues;
}
