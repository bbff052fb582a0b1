/*
 * Main application window built on cApplet. The constructor switches to the Metal look and feel,
 * registers document codes for automatic editing and assigns browse commanders to browse codes.
 * initializeApp shows the window, logs in and then starts the shop card reader when connected and
 * the juno.cardreader property is set. actionPerformed handles commands by their prefix and then
 * always passes them to the base class. stdDlgCmdHandle parses juno_dok commands into document
 * edit calls, and JunoHtmlPane turns dokBrowse links into filtered browses.
 */
package juno;

import fastx.FastX;
import fastx.Utils;

import freelance.HtmlPane;
import freelance.cApplet;
import freelance.cForm;
import freelance.cJavaTalk;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.plaf.metal.MetalLookAndFeel;

import swinglance.BrowserLauncher;
import swinglance.MainFrame;

public class JUNO extends cApplet {
    ResourceBundle junoResources;

    static String user;

    public JUNO() {
        this("Freelance:Juno","juno","juno");
    }

    public JUNO(String name, String directory, String languageCode){
        super(name,directory,languageCode);

        // Calling updateComponentTreeUI on this restyles the components the base constructor has
        // already created.
        metalLaf();

        cEvalRelDoc.autoEditDoks.put("VF","VF");
        cEvalRelDoc.autoEditDoks.put("PP","PP");
        cEvalRelDoc.autoEditDoks.put("SV","SV");
        cEvalRelDoc.autoEditDoks.put("SP","SP");
        sysMenu_AlterPassword = true;
        cJavaTalk.editorClass = "graphix.cProgEdit";

        // Register browse commanders
        cDokBrowse.registerCommander("FA01","dokBrFA");
        // Several browse codes share the dokBrOB commander.
        cDokBrowse.registerCommander("OB01","dokBrOB");
        cDokBrowse.registerCommander("OB01_OB","dokBrOB");
        cDokBrowse.registerCommander("OB01_OD","dokBrOB");
        cDokBrowse.registerCommander("OB02_OB","dokBrOB");
        cDokBrowse.registerCommander("OB02_OD","dokBrOB");
    }

    public void initializeApp() {
        super.initializeApp();
        setVisible(true);
        hideSplash();

        login();
        // the card reader of the shop reads the file or pipe that the setting names as its port
        if (connected() && System.getProperty("juno.cardreader") != null) Prodejna_Karty_Listener.initialize(System.getProperty("juno.cardreader"));
    }

    static String drs(String s) {
        // Falls back to the key itself when no resource exists, so drs("x") returns "x".
        String j = MainFrame.frame().resString(s);
        return j != null ? j : s;
    }

    boolean conn() {
        // Shows a message box and returns false when there is no database connection, so callers
        // can skip their action.
        if (!connected()) {
            Utils.okBox("Nejprve se přihlašte k databázi.", "Chyba");
            return false;
        }
        return true;
    }

    public void actionPerformed(ActionEvent ev) {
        String a = ev.getActionCommand();
        if (a.equals("connect"))
            login();
        else if (a.startsWith("fsearch")) {
            // startsWith means any command beginning with "fsearch" opens the wcr search task.
            if (conn()) fdoc("wcr", "search");
        }
        else if (a.startsWith("laf-"))
            laf(a.substring(4, a.length()));
        else if (a.startsWith("wtx:"))
            wtx(a.substring(4, a.length()));
        else if (a.startsWith("dok:"))
            cJunoEval.dokForm(a.substring(4, a.length()));
        else if (a.startsWith("dbr:"))
            cJunoEval.dokBrowse(a.substring(4, a.length()));
        else if (a.startsWith("wfx:"))
            wfx(a.substring(4, a.length()));
        else if (a.startsWith("help") ) {
            try {
                // Dropping the four-letter "help" prefix, "helpindex.html" opens serverPath +
                // "juno/doc/index.html"; launch failures are ignored.
                BrowserLauncher.openURL(fastX().serverPath()+"juno/doc/"+a.substring(4,a.length()));
            }
            catch (Exception ex) {
            }
        }


        // Runs for every command, including those handled above, so the base class sees all of
        // them.
        super.actionPerformed(ev);
    }

    public static void main(String[] args) {
        new JUNO();
    }

    void metalLaf() {
        try {
            UIManager.setLookAndFeel(new MetalLookAndFeel());
            SwingUtilities.updateComponentTreeUI(this);
        }
        catch (Exception ex) {}
    }

    public void laf(String s) {
        try {
            // Expects a look-and-feel class name; if it fails, the current look stays and nothing
            // is reported.
            UIManager.setLookAndFeel(s);
            SwingUtilities.updateComponentTreeUI(this);
        }
        catch (Exception ex) {}
    }

    public void fdoc(String task) { fdoc(fastX().APP, task); }

    public void fdoc(String app, String task) {
        try {
            FastX x = fastX();
            // For example, app "wcr" and task "search" give fastxPath + "Task=wcr.search&CID=" +
            // the session CID.
            String url = x.fastxPath()+"Task="+app+"."+task+"&CID="+x.CID();
            BrowserLauncher.openURL(url);
        }
        catch (Throwable th) { errText(th.getMessage()); }
    }

    public cApplet.ToolBar.ToolButton addSysButton(cApplet.ToolBar tb) {
        // The base buttons are added first; the Messenger button is returned instead of the base's
        // button.
        super.addSysButton(tb);
        ImageIcon img = MainFrame.icon("/juno/img/msg.gif");

        AbstractAction a = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Does nothing when not connected.
                if (connected()) Messenger.initialize().display();
            }
        };
        ToolBar.ToolButton b = tb.button(null, "Messenger", img.getImage(), 0, 0, null);
        tb.add(b);
        b.setAction(a);
        return b;
    }

    public void stdDlgCmdHandle(String cmd) {

        // cmd has the form "command:params" and must contain ':'.
        int ix = cmd.indexOf(':');
        // Each '&' in the parameters becomes the \007 character before splitting on ';'. For
        // example, "juno_dok:5;AB;C&D;2" gives the parameters 5, AB, C\007D and 2.
        String res = strReplace(cmd.substring(ix + 1, cmd.length()), "&", "\007");
        String command = cmd.substring(0, ix);
        if (command.startsWith("juno_dok")) {
            String[] par = strTokenize(res, ";");
            // Exactly "juno_dok_roz" goes to editRoz, and any other juno_dok command goes to edit;
            // both need four parameters in the order int, text, text, int.
            if ("juno_dok_roz".equals(command))
                cDokForm.editRoz(string2int(par[0]), par[1], par[2], string2int(par[3]));
            else
                cDokForm.edit(string2int(par[0]), par[1], par[2], string2int(par[3]));
        }

        else
            super.stdDlgCmdHandle(cmd);
    }

    public HtmlPane createAppHtmlPane() {
        return new JunoHtmlPane();
    }

    public void help(String suffix) {
        // With no suffix, only a focused cDokForm opens its help, under "/ffs/"; with no such form
        // nothing opens.
        if (suffix == null) {
            cForm form = getFocusedForm();
            if (form != null && form instanceof cDokForm) {
                String url = form.getHelp();
                openDocument(cApplet.getURL("/ffs/" + url));
            }
        }
        else
            super.help(suffix);
    }

    ///////////////////////////  JunoHtmlPane  //////////////////

    public class JunoHtmlPane extends HtmlPane {

        public void hyperlinkUpdate(HyperlinkEvent ev) {
            if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                String href = getLink(ev);
                String grln =null;
                if (href != null) {
                    // nalezne a vyjme Group line
                    int ix = href.indexOf("@@");
                    if (ix >= 0) {
                        grln = href.substring(ix + 2, href.length());
                        href = href.substring(0, ix);
                    }
                    String cmd = strPart(href, ":", true);
                    // Only activated dokBrowse links are handled here; the part of href that
                    // strPart takes at ':' is passed with grln to dokBrowseWithCond.
                    if (href.startsWith("dokBrowse:")) {
                        cJunoEval.dokBrowseWithCond(cmd, grln);
                        // Returning skips the base handler; all other links and event types fall
                        // through to super.
                        return;
                    }
                }
            }
            super.hyperlinkUpdate(ev);
        }     // konec hyperlinkUpdate

    } // konec JunoHtmlPane
}
