/*
 * Requests signed or unsigned document archives from the juno/esign server service, to mail them
 * or save them as jar files. It also checks the signatures of jar files the user picks and shows
 * the result as HTML in a modal dialog, which can import the archives' data into new document
 * forms. ESIGNAction is the entry point: the toolbar button opens a menu of its sub-actions. Those
 * sub-actions take the document key from the focused browse row or document form and call the
 * static mail, save or verify methods. Verification fills the static CERTS map per archive and the
 * static verifyResult flag, which the dialog's import step reads afterwards. Each public operation
 * returns early while _init is unset.
 */
package juno;

import fastx.FastX;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cForm;
import freelance.cUniEval;
import freelance.plus.transfers.Base64;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

import swinglance.MainFrame;

public class cESIGN {
  private static boolean _init;
  /**
   * Any archive that fails during the last verify run clears this flag, and VD.imp reads it, so an
   * import follows only a run in which every chosen archive passed.
   */
  static boolean verifyResult;
  /**
   * A one-character line-feed string, used to find where the DDOK value ends in imported data.
   */
  static final String LF=new String(new byte[]{10});

  public static boolean init() { _init=false; return _init; }

  /**
   * Asks the esign service (SVC=MAIL) to send the document named by a Dok: key to MAIL, adding
   * SIGNED=1 only when signed. Any non-null reply counts as success; when showOkBox is set and the
   * reply has data, that data is shown as the list of recipient addresses.
   */
  public static boolean mailDocument(String DDOK_PREFIX_CDOK,String MAIL,boolean signed,boolean showOkBox) {
    if (!_init) return false;
    FastX.XRESULT resultx=cApplet.fastX().DX("juno","esign",cUniEval.par2WEB("FRL",DDOK_PREFIX_CDOK)
                    +(signed?cUniEval.par("SIGNED","1"):"")+cUniEval.par("SVC","MAIL")+cUniEval.par("MAIL",MAIL));
    if (resultx!=null) {
      if (resultx.data!=null && showOkBox) cApplet.okBox("Odesl\u00e1no na adresy: "+resultx.data,"ESIGN");
      return true;
    }
    return false;
  }

  /**
   * Requests the archive with SVC=1 and Base64-decodes the reply data into its bytes; it returns
   * null when the service gives no result.
   */
  public static byte[] createDocument(String DDOK_PREFIX_CDOK,boolean signed) {
    if (!_init) return null;
    FastX.XRESULT resultx=cApplet.fastX().DX("juno","esign",cUniEval.par2WEB("FRL",DDOK_PREFIX_CDOK)
                    +(signed?cUniEval.par("SIGNED","1"):"")+cUniEval.par("SVC","1"));
    if (resultx==null) return null;
    return Base64.decode(resultx.data);
  }

  /**
   * Builds the key as Dok:rok/DDOK/PREFIX/CDOK, so rok 7, DDOK VF, PREFIX A and CDOK 12 give
   * Dok:7/VF/A/12.
   */
  public static byte[] createDocument(int rok,String DDOK,String PREFIX,int CDOK,boolean signed) {
    return createDocument("Dok:"+rok+"/"+DDOK+"/"+PREFIX+"/"+CDOK,signed);
  }

  /**
   * The user picks the target file before anything is requested. It returns false on cancel, on no
   * data, or on any write error, which is reported through errText.
   */
  public static boolean saveDocumentAs(String DDOK_PREFIX_CDOK,boolean signed) {
    if (!_init) return false;
    String fn=cApplet.openFileDlg("jar",true);
    if (fn==null) return false;
    int x;
    // Appends .jar when the name has no dot or its last dot is followed by more than five
    // characters. So doc becomes doc.jar and a.pdf stays as it is. my.dir/doc (dot at 2, length
    // 10, 2<5) becomes my.dir/doc.jar.
    if ((x=fn.lastIndexOf("."))==-1 || x<fn.length()-5) fn+=".jar";
    byte[] data=createDocument(DDOK_PREFIX_CDOK,signed);
    if (data==null) return false;
    File file=new File(fn);
    try {
      file.createNewFile();
      try (FileOutputStream out=new FileOutputStream(file)) { out.write(data,0,data.length); }
    }
    catch (Exception e) { cApplet.errText(e.getMessage()); return false; }
    return true;
  }

  public static boolean saveDocumentAs(int rok,String DDOK,String PREFIX,int CDOK,boolean signed) {
    return saveDocumentAs("Dok:"+rok+"/"+DDOK+"/"+PREFIX+"/"+CDOK,signed);
  }

  /**
   * Adds the ESIGN button at most once: the loop stops at the first button whose action is an
   * ESIGNAction, and if one is found nothing is added.
   */
  public static void esignButton(JToolBar toolb) {
    if (!_init) return;
    Component[] buts=toolb.getComponents();
    int x;
    for (x=0;x<buts.length;x++)
      if (buts[x] instanceof JButton && ((JButton)buts[x]).getAction() instanceof ESIGNAction) break;
    if (x<buts.length) return;
    ImageIcon icon=MainFrame.icon("/juno/img/sign.gif");
    JButton but=new JButton(null,icon);
    toolb.add(but);
    // setAction reconfigures the button from the action, and the menu-opening form of the action
    // defines no name or icon, so the icon and tooltip are applied after it.
    but.setAction(new ESIGNAction(true,null));
    but.setToolTipText("Slu\u017eba ESIGN");
    but.setIcon(icon);
  }

  /**
   * Fills a new dialog's pane with the report before showing it. The dialog is modal, so this
   * method returns only after the dialog is closed; doImport adds the import button.
   */
  public static void verify(boolean doImport) {
    if (!_init) return;
    File files[]=cApplet.openFilesDlg("jar",false,true);
    if (files==null) return;
    VD vd=new VD(files,doImport);
    verify(files,vd.TEXT);
    vd.setVisible(true);
  }


  /**
   * Holds the signers of the archive verified last, used as a set where each certificate maps to
   * itself; each verifySingleJarFile call replaces it with a new map.
   */
  private static HashMap CERTS;

  /**
   * Throws SecurityException when the archive has no manifest, when an entry's digest does not
   * match, or when a file outside META-INF has no certificate.
   */
  private static void verifySingleJarFile(JarFile jf) throws IOException,CertificateException {
    Vector entriesVec=new Vector();
    CERTS=new HashMap();

    if (jf.getManifest()==null) throw new SecurityException("Archiv nen\u00ed podeps\u00e1n.");

    // Ensure all the entries' signatures verify correctly
    byte[] buffer=new byte[8192];
    Enumeration entries=jf.entries();
    while (entries.hasMoreElements()) {
      JarEntry je=(JarEntry)entries.nextElement();

      // Add to entries Vector
      entriesVec.addElement(je);
      InputStream is=jf.getInputStream(je);

      // Read in each jar entry. A security exception will
      // be thrown if a signature/digest check fails.
      int n;
      // Each entry must be read to its end, because only then does a verifying JarFile check its
      // digest and make its certificates available through getCertificates.
      while ((n=is.read(buffer,0,buffer.length))!=-1) { }

      // Close the input stream
      is.close();
    }
    // The file is closed here, and the caller's try-with-resources closes it again, which has no
    // further effect.
    jf.close();

    // Collect the signers of every entry and ensure every
    // non-META-INF entry is signed
    Enumeration e=entriesVec.elements();
    while (e.hasMoreElements()) {
      JarEntry je=(JarEntry)e.nextElement();

      // Skip directories
      if (je.isDirectory()) continue;
      Certificate[] certs=je.getCertificates();
      // META-INF holds the manifest and signature files, which may carry no certificates.
      if ((certs==null) || (certs.length==0)) {
        if (!je.getName().startsWith("META-INF"))throw new SecurityException("Archiv obsahuje nepodepsan\u00fd soubor "+je.getName()+".");
      }
      else {
        // Certificates from all entries are merged, so each signer appears once in the report.
        for (int z=0;z<certs.length;z++) CERTS.put(certs[z],certs[z]);
        getChainRoots(certs);
      }
    }
  }

  // Compute the root Certificate Authority
  private static Certificate[] getChainRoots(Certificate[] certs) {
    /*
    * Precondition:  Each certificate points to the next in the chain
    * Example:  certs[0] -> certs[1] -> certs[2]
    * where '->' is the 'verified by' relationship
    *
    * Returns the last certificate of every chain found in the array
    */
    Vector rootsVec=new Vector(3);

    // a cert whose successor is not its issuer ends a chain;
    // the last cert ends the final chain.
    for (int cc=0;cc<certs.length-1;cc++) {
      // For [A, B, C] where B is A's issuer but C is not B's, the loop adds B and then C is added
      // after it, giving [B, C]. An empty array fails at certs[-1], and the only caller passes
      // non-empty arrays.
      if (!((X509Certificate)certs[cc+1]).getSubjectDN().equals(((X509Certificate)certs[cc]).getIssuerDN())) rootsVec.addElement(certs[cc]);
    }
    rootsVec.addElement(certs[certs.length-1]);
    Certificate[] roots=new Certificate[rootsVec.size()];
    rootsVec.copyInto(roots);
    return roots;
  }

  /**
   * Escapes the name for HTML and, if it contains CN=, replaces it with the bold label plus the CN
   * value up to the next comma or the end. With label Jméno: , CN=Alpha,O=Beta becomes <b>Jméno:
   * </b>Alpha. Null gives an empty string, and a name without CN= comes back escaped but
   * unchanged.
   */
  private static String formatName(String n,String label) {
    if (n==null) return "";
    n=cJunoEval.html(n);
    int i;
    if ((i=n.indexOf("CN="))>-1) {
      i+=3;
      int ii=n.indexOf(",",i);
      if (ii==-1) ii=n.length();
      n="<b>"+label+"</b>"+n.substring(i,ii);
    }
    return n;
  }

  /**
   * Shows the subject and then the issuer, each as the bold CN summary followed by the full
   * escaped name in brackets; certificates that are not X509 fall back to their escaped toString.
   */
  private static String getCertDesc(Object o) {
    if (!(o instanceof X509Certificate)) return cJunoEval.html(o.toString());
    X509Certificate cert=(X509Certificate)o;
    return formatName(cert.getSubjectX500Principal().getName(),"Jm\u00e9no: ")+" ["+cJunoEval.html(cert.getSubjectX500Principal().getName())+"]<br>"+formatName(cert.getIssuerX500Principal().getName(),"Vystavil: ")+" ["+cJunoEval.html(cert.getIssuerX500Principal().getName())+"]";
  }

  /**
   * Joins one report paragraph per file; verifyResult starts true and each failing archive clears
   * it. An exception outside the per-file checks, such as resolving a canonical path, replaces the
   * whole report with its message.
   */
  private static void verify(File[] files,JEditorPane text) {
    String msg="";
    verifyResult=true;
    try {
      if (files.length>0) for (int i=0;i<files.length;i++) msg+=verify(files[i].getCanonicalPath(),i%2==1?"e0e0e0":"e0e0e0");
      text.setText("<h2>Verifikace archiv\u016f</h2><hr>"+msg);
    }
    catch (Exception e) { verifyResult=false; text.setText("<h2>Verifikace archivu</h2><hr>"+e.getMessage()); }
  }

  /**
   * Any Throwable is caught and becomes a red paragraph, so one bad archive does not stop the
   * others from being checked.
   */
  private static String verify(String jarFilePath,String bgcolor) {
    // Opens with verification turned on; verifySingleJarFile closes the file, and so does a failure.
    try (JarFile jf=new JarFile(jarFilePath,true)) {
      verifySingleJarFile(jf);
      Object certs[]=CERTS.keySet().toArray();
      String list="";
      if (certs!=null) for (int i=0;i<certs.length;i++) list+="<li>"+getCertDesc(certs[i])+"</li>";
      return "<p bgcolor=#"+bgcolor+"><b>["+cJunoEval.html(jarFilePath)+"]</p><font color=blue>Archiv je podeps\u00e1n t\u011bmito certifik\u00e1ty:</font></b><ul> "+list+"</ul></p>";
    }
    catch (Throwable e) { verifyResult=false; return "<p bgcolor=#"+bgcolor+"><b>["+cJunoEval.html(jarFilePath)+"]</p><font color=red>Chyba p\u0159i verifikaci archivu: </b>"+cJunoEval.html(e.getMessage())+"</font>"; }
  }

  /**
   * Modal report dialog over the main window, with an Ok button that disposes it and, for import,
   * a button that runs imp on the same files.
   */
  static class VD extends JDialog {

    JEditorPane TEXT;
    File files[];
    public VD(File[] files,boolean doImport) {
      super(cApplet.instance(),"Document Verifier",true);
      this.files=files;
      JPanel main=new JPanel(new java.awt.BorderLayout());
      TEXT=new JEditorPane();
      TEXT.setContentType("text/html");
      TEXT.setEditable(false);
      main.add(new JScrollPane(TEXT),BorderLayout.CENTER);
      JButton button=new JButton();
      JPanel panel;
      main.add(panel=new JPanel(),BorderLayout.SOUTH);
      button.setAction(new AbstractAction() { public void actionPerformed(ActionEvent e) { VD.this.dispose(); } });
      button.setText("Ok");
      panel.add(button);
      if (doImport) {
        button=new JButton();
        button.setAction(new AbstractAction() { public void actionPerformed(ActionEvent e) { VD.this.imp(); } });
        button.setText("Importovat...");
        panel.add(button);
        panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
      }
      setContentPane(main);
      setSize(560,420);
      setLocation(cApplet.instance().getLocation());
    }

    public void imp() {
      // Only archives that all passed the verification shown are imported.
      if (files==null || !verifyResult) return;
      // Entry data goes into a fixed 160000-byte buffer. The loop ends when read returns -1, or 0
      // once the buffer is full, so at most that many bytes are used.
      byte[] bytes=new byte[160000];
      int count=0;
      JarFile jf=null;
      try {
        for (int i=0;i<files.length;i++) {
          jf=new JarFile(files[i].getCanonicalPath(),true);
          java.util.zip.ZipEntry jentry=jf.getEntry("data/document_data.txt");

          InputStream in=jf.getInputStream(jentry);
          int x;
          count=0;
          while ((x=in.read(bytes,count,bytes.length-count))>0) { count+=x; }
          in.close();
          jf.close();

          // Carriage returns are removed so the DDOK value ends at the line feed, and
          // ...\tDDOK=VF\r\n... yields VF.
          String data=cApplet.strReplace(new String(bytes,0,count),new String(new byte[]{13}),"");
          int d=data.indexOf("\tDDOK=");
          if (d!=-1) {
            d+="\tDDOK=".length();
            int e=data.indexOf(cESIGN.LF,d);
            if (e!=-1) {
              String DDOK=data.substring(d,e);
              // VF data opens a DF form and SV data an SP form, and any other type is skipped. The
              // first field list passed to read2DokForm names header fields and the second names
              // line fields. A non-null message replaces the report, but the form is still
              // finished.
              if ("VF".equals(DDOK)) {
                cDokForm form=cJunoEval.dokForm("DF");
                form.uniEval.setForm(form);
                String msg=cDokForm.read2DokForm(form,data,"KURZ,"+"ZPUS_DPH,ZPUS_UHR,MENA,BAN_SPOJ,"+"PARC,DAT_SPLA,DAT_VYS,DAT_PLN","TEXT,POCET_MJ,CENA_MJ,SLEVA_P,CENA_C,DPHP",false);
                if (msg!=null) TEXT.setText(msg);
                ((cDFEval)form.uniEval).calcRekap();
                form.uniEval.endAction();
              }
              else if ("SV".equals(DDOK)) {
                cDokForm form=cJunoEval.dokForm("SP");
                form.uniEval.setForm(form);
                String msg=cDokForm.read2DokForm(form,data,"KURZ,DAT_UP,MENA","CENIK,ZJ,POCET_ZJ,CMZJ,KC,DEV,DPHP",false);
                if (msg!=null) TEXT.setText(msg);
                form.uniEval.endAction();
              }
            }
          }
        }
      }
      catch (Throwable e) { if (jf!=null) try { jf.close(); } catch (IOException x) { } TEXT.setText("<h2>Chyba p\u0159i importu</h2><hr>"+e.getMessage()); }
    }

  }



  /**
   * The act string selects the label and icon set here and what actionPerformed does; a null act
   * is the toolbar form, which opens the menu.
   */
  public static class ESIGNAction extends AbstractAction {
    boolean signed;
    String ACT;
    public ESIGNAction(boolean signed,String act) {
      this.signed=signed;
      ACT=act;
      if ("TEST".equals(ACT)) {
        putValue("Name","Vytvo\u0159it nepodepsan\u00fd digit\u00e1ln\u00ed dokument, ulo\u017eit na disk...");
        putValue("SmallIcon",MainFrame.icon("/freelance/img/save.gif"));
      }
      else if ("MAIL".equals(ACT)) {
        putValue("Name","Vytvo\u0159it a podepsat digit\u00e1ln\u00ed dokument, odeslat po\u0161tou");
        putValue("SmallIcon",MainFrame.icon("/juno/img/sign.gif"));
      }
      else if ("SAVE".equals(ACT)) {
        putValue("Name","Vytvo\u0159it a podepsat digit\u00e1ln\u00ed dokument, ulo\u017eit na disk...");
        putValue("SmallIcon",MainFrame.icon("/freelance/img/save.gif"));
      }
      else if ("IMPORT".equals(ACT)) putValue("Name","Verifikovat a importovat...");
      else if ("CHECK".equals(ACT)) putValue("Name","Verifikovat...");
      else if ("CERT".equals(ACT)) putValue("Name","Seznam certifik\u00e1t\u016f...");
      else if ("HIST".equals(ACT)) putValue("Name","Historie pou\u017eit\u00ed slu\u017eby ESIGN...");
    }

    public void actionPerformed(ActionEvent e) {
      if (ACT==null) {
        // Every menu entry inherits this action's signed flag; the menu appears 20 pixels below
        // the top-left corner of the clicked component.
        JPopupMenu pop=new JPopupMenu();
        JMenuItem but=new JMenuItem();
        but.setAction(new ESIGNAction(signed,"TEST"));
        pop.add(but);
        but=new JMenuItem();
        but.setAction(new ESIGNAction(signed,"MAIL"));
        pop.add(but);
        but=new JMenuItem();
        but.setAction(new ESIGNAction(signed,"SAVE"));
        pop.add(but);
        pop.add(new JSeparator());
        but=new JMenuItem();
        but.setAction(new ESIGNAction(signed,"CHECK"));
        pop.add(but);
        but=new JMenuItem();
        but.setAction(new ESIGNAction(signed,"IMPORT"));
        pop.add(but);
        pop.add(new JSeparator());
        but=new JMenuItem();
        but.setAction(new ESIGNAction(signed,"CERT"));
        pop.add(but);
        but=new JMenuItem();
        but.setAction(new ESIGNAction(signed,"HIST"));
        pop.add(but);
        pop.show((Component)e.getSource(),0,20);
        return;
      }

      cApplet app=cApplet.instance();
      if ("CERT".equals(ACT)) { app.wtx("ESIGN_CERTS"); return; }
      if ("HIST".equals(ACT)) { app.wtx("ESIGN_LOG"); return; }

      // The key comes from the current browse row's ROK, DDOK, PREFIX and CDOK, or from the form's
      // own id with a Dok: prefix. With no row, no id or another kind of form, no action runs,
      // CHECK and IMPORT included.
      cForm form=cApplet.getFocusedForm();
      String DDOK_PREFIX_CDOK=null;
      if (form instanceof cDokBrowse) {
        cBrowse br=((cDokBrowse)form).browse;
        if (br.rowCurrent()>=0) DDOK_PREFIX_CDOK="Dok:"+br.getNamedColText("ROK")+"/"+br.getNamedColText("DDOK")+"/"+br.getNamedColText("PREFIX")+"/"+br.getNamedColText("CDOK");
      }
      else if (form instanceof cDokForm) {
        DDOK_PREFIX_CDOK=((cDokForm)form).getId();
        if (DDOK_PREFIX_CDOK!=null) DDOK_PREFIX_CDOK="Dok:"+DDOK_PREFIX_CDOK;
      }
      if (DDOK_PREFIX_CDOK!=null) {
        if ("MAIL".equals(ACT)) {
          cESIGN.mailDocument(DDOK_PREFIX_CDOK,null,signed,true);
        }
        else if ("SAVE".equals(ACT)) {
          cESIGN.saveDocumentAs(DDOK_PREFIX_CDOK,signed);
        }
        else if ("TEST".equals(ACT)) {
          // TEST always saves an unsigned archive, whatever signed holds.
          cESIGN.saveDocumentAs(DDOK_PREFIX_CDOK,false);
        }
        else if ("CHECK".equals(ACT)) {
          cESIGN.verify(false);
        }
        else if ("IMPORT".equals(ACT)) {
          cESIGN.verify(true);
        }
      }
    }
  }

}
