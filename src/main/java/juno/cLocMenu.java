/*
 * Shows a context menu for the focused form as one HTML window, built from the resource HTMenu|lm_
 * plus the form name, or the mapped table name for cCEDBrowse. Only one menu is open at a time:
 * open closes the previous one, and close clears both the instance and activeForm. Clicking a link
 * runs it with the form's meta symbols substituted and then closes the menu.
 */
package juno;

import fastx.Resource;

import freelance.HtmlPane;
import freelance.cApplet;
import freelance.cForm;
import freelance.cUniEval;

import java.net.URL;

import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLDocument;

public class cLocMenu extends cForm {
  public static cForm activeForm;
  static cLocMenu __lm;
  LMPane RTobject;

  public cLocMenu() {
    super("");
    // Read before this form is added, while the caller's form still has focus.
    activeForm=cApplet.getFocusedForm();
    checkModifyOnCancel=false;
    __lm=this;
    getContentPane().add(new JScrollPane(RTobject=new LMPane()));
    setToolbar("form");
    cApplet.instance().addForm(this);
    try {
      RTobject.setEditable(false);
      ((HTMLDocument)(RTobject.getDocument())).setBase(new URL("http://"+cApplet.instance().getServer()+"/ffs/"));
    }
    catch (Exception e) { }
  }

  public boolean close(boolean force) {
    __lm=null;
    activeForm=null;
    if (super.close(force)) return true;
    return false;
  }

  public static cLocMenu open() {//naotvira dalsi
    if (__lm!=null) __lm.close(false);
    cForm form=cApplet.getFocusedForm();
    if (form!=null && form.checkModifyAndSave()) {
      String _caption="lm_"+form.getName();
      if (form instanceof cCEDBrowse) _caption="lm_"+cDokForm.mapDDOK2Table(((cCEDBrowse)form).ddok.toUpperCase());
      String html=cApplet.resources.get("HTMenu|"+_caption);
      if (!cApplet.nullStr(html)) {
        cLocMenu lm=new cLocMenu();
        lm.clear();
        lm.RTobject.setText(Resource.replXifs(html,cApplet.resources));
        return lm;
      }
    }
    return null;
  }

  class LMPane extends HtmlPane {
    @Override
    public String getLink(HyperlinkEvent e) {
      String href=e.getDescription();
      if (href!=null) {
        // & separators become \007, the same separator cEvalRelDoc passes to wro.
        href=href.replace('&','\007');
        href=cUniEval.getForm(this).replaceMetaSymbols(href,false);
      }
      return href;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
      super.hyperlinkUpdate(e);
      if (e.getEventType()==HyperlinkEvent.EventType.ACTIVATED) cLocMenu.this.close(false);
    }
  }

}
