/* Stand-in for the CRM module's project screen, which is not part of this program: it shows the
   request it was given. */
package crm;

public class cEU03PLUS {
    public static void open(String kod) { freelance.cApplet.okBox("CRM: projekt " + kod, "CRM"); }

    public static void openByKalk(String kod) { freelance.cApplet.okBox("CRM: projekty kalkulace " + kod, "CRM"); }
}
