package juno;

import comIO.ComIO;

import fastx.FastXSql;

import freelance.PF;
import freelance.cApplet;

import java.util.Stack;

import javax.swing.SwingUtilities;

/**
 * Receives card-reader data on the serial thread and handles it on the Swing thread; each chunk is
 * pushed on a stack and taken, first in first out, by one run() call.
 */
public class Prodejna_Karty_Listener implements ComIO.Listener,Runnable {
    cApplet applet;
    FastXSql sql;
    protected Prodejna_Karty_Listener(String port) {
        applet=cApplet.instance();
        sql=applet.sql();
        stack=new Stack();
		if (port!=null) ComIO.startListen(port, this);
        }
	static Prodejna_Karty_Listener P;
	public static void initialize(String port) {
		P=new Prodejna_Karty_Listener(port);
		}
    Stack stack;
    /**
     * A non-null argument pushes and returns null; null takes the oldest chunk. Synchronized
     * because the serial thread pushes while the Swing thread takes.
     */
    synchronized Object pushpop(String s) {
        if (s!=null) stack.push(s);
        else return stack.remove(0);
        return null;
        }
    String pending=null;
    public void comInput(byte[] data, int len) {
        pushpop(new String(data,0,len)); 
        // One invokeLater per pushed chunk, so every run() call has exactly one chunk to pop.
        SwingUtilities.invokeLater(this);
        System.out.println(new String(data,0,len));
        }
    void handleKarta(String p) {
        String kod=p==null ? null : p.replace("'","''");
        // Columns come back in select order: partner, pokladna, jmeno, then the POKL flag read as
        // akce.
        sql.SqlImme("SELECT PARTNER,POKLADNA,JMENO,POKL FROM NZ_KARTY  WHERE KOD='"+kod+"'",4);
        if (!sql.result()) {applet.errText("Karta "+p+" není registrována.");return;}
        String partner=sql.SqlImmeNext();
        String pokladna=sql.SqlImmeNext();
        String jmeno=sql.SqlImmeNext();
        String akce=sql.SqlImmeNext();
        PF f=(PF)applet.getTypedForm("prodejna_karty",PF.class);
        // Action "A" only fills JMENO and POKLADNA on the form, opening it if needed; any other
        // card needs the form already open.
        if ("A".equals(akce)) {
            if (f==null) f=applet.pf("prodejna_karty");
            f.getControl("JMENO").setText(jmeno);
            f.getControl("POKLADNA").setText(pokladna);
            return;
            }
        if (f==null) {
            applet.errText("Pokladna dosud nebyla otevřena.");
            return;
            }
        cProdejna_kartyEval eval=(cProdejna_kartyEval)f.uniEval;
        try {
            eval.setForm(f);
            eval.evalPRODEJ_KARTA(partner);
            }
        catch (Exception x) {x.printStackTrace();applet.errText(x.getMessage());}
        finally {
            // endAction runs even when the sale throws, so the form's action state is always
            // closed.
            eval.endAction();
            }
        }
    public void run() {
        String s=(String)pushpop(null); 
		if (s==null) return;
        // a '%' fragment without '?' waits for the rest of the card data
        if (!s.startsWith("%") && pending!=null) {
            s=pending+s;
            pending=null;
            }
        else if (s.startsWith("%") && s.indexOf("?")==-1) {
            pending=s;
            return;
            }
        else if (!s.startsWith("%")) return;
        System.out.println(s);
        // Strips the leading '%' and everything from the first '?', e.g. "%1234?;x" gives "1234".
        if (s.indexOf('?')!=-1) s=s.substring(1,s.indexOf('?'));
		handleKarta(s);
        }
	public static void testKarta(String s) {
        // With a null port no serial listener starts, so card codes can be fed in by hand.
        if (P==null) initialize(null);
        P.handleKarta(s);
        }
   }
