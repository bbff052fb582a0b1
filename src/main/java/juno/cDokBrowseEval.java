/*
 * Handles menu commands and toolbar actions for browse lists of documents whose rows are keyed by
 * the ROK, DDOK, PREFIX and CDOK columns. onMenu dispatches on the menu id: filtering by the key
 * columns, period, type or state, and opening, printing, deleting or booking the current or
 * selected documents. selectedWhere and getSelectedIDList turn the selected rows into an SQL
 * condition or a compact ID list, grouping consecutive rows that share year, type and prefix. The
 * booking commands store their menu id and variant in fields, then forEachFunction reads them for
 * each row. In a browse, onCreate sets __browse, which selectedWhere, is_groupDokPrint and the
 * toolbar action rely on.
 */
package juno;

import fastx.FastX;
import fastx.ctDateTime;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cMenu;
import freelance.cUniEval;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import swinglance.MainFrame;

public class cDokBrowseEval extends cUniEval
{
  /**
   * Menu id, variant and the year and period typed in by the user for the booking command now
   * running. onMenu sets them before any row is processed, because forEachFunction takes no
   * arguments.
   */
  protected int    actId;
  protected int    actUR;
  protected int    actUO;
  protected String actVar;

  public static final int MSG_DOKEDIT   = 100001;
  public static final int MSG_DOKPRINT  = 100002;
  public static final int MSG_DOKEDITROZ= 100003;

  public static final int MSG_DOKSELECTROK   = 1000;
  public static final int MSG_DOKSELECTMESIC = 1001;
  public static final int MSG_DOKSELECTDDOK  = 1002;
  public static final int MSG_DOKSELECTSTAV  = 1003;
  public static final int MSG_DOKSELECTNAHLED = 1009;
  public static final int MSG_DOKSELECTCOND  = 1010;

  public static final int MSG_DOKRELATIONS   = 1004;

  public static final int MSG_GROUP_DEL = 100004;

  public static final int MSG_SPEC_ACTION_LIST = 100005;
  public static final int MSG_STORE2FILE = 100006;
  public static final int MSG_LOADFROMFILE = 100007;
  public static final int MSG_CLICK2POST = 100008;

  public static final int FEA_WHERE    = 1;

  /**
   * Browse captured in onCreate. selectedWhere rebinds the evaluator to it with setBrowse before
   * it reads any rows.
   */
  public cBrowse __browse;

  /**
   * Group printing applies only when more than one row is selected and the upper-cased browse name
   * occurs as a substring of the fixed name list.
   */
  protected boolean is_groupDokPrint()
  {
    int[] rows = __browse.getTable().getSelectedRows();
    String browseName = __browse.getName().toUpperCase();
    return rows!=null&&rows.length>1
                   && "FA01,SK01,SK11,FA11".indexOf(browseName)!=-1;
  }

  /**
   * Builds groups of the form year+type+prefix+":"+numbers, separated by ";". Only consecutive
   * rows with the same key share a group. For example, selected rows 2006/VF/00/1, 2006/VF/00/2
   * and 2006/VF/01/5 give "2006VF00:1,2;2006VF01:5". With no selection the result is an empty
   * string.
   */
  protected String getSelectedIDList()
  {
    StringBuffer buf = new StringBuffer(); 

    int coROK = browse.colID("ROK");
    int coDDOK = browse.colID("DDOK");
    int coPREFIX = browse.colID("PREFIX");
    int coCDOK = browse.colID("CDOK");

    String tag = null;
    StringBuffer idList = new StringBuffer();

    boolean first = false;
    int rows[] = browse.getTable().getSelectedRows();
    if (rows!=null) for (int i = 0; i < rows.length; i++)
    {
      String tag2 = browse.getTableText(rows[i],coROK)
          +browse.getTableText(rows[i],coDDOK)
          +browse.getTableText(rows[i],coPREFIX)
          +":";
      // A key change flushes the finished group into buf. The flag "first" stays false until one
      // group has been written, so no separator comes before the first group.
      if(!tag2.equals(tag)){
        if(tag!=null&&idList!=null){
          if(first) buf.append(";");
          buf.append(tag);
          buf.append(idList);
          first = true;
        }
        tag = tag2;
        idList.setLength(0);
      }
      if(idList.length()>0) idList.append(",");

      idList.append(browse.getTableText(rows[i],coCDOK));
    }
    // Flushes the last open group, which the loop never writes itself.
    if(idList.length()>0){
      if(first) buf.append(";");
      buf.append(tag);
      buf.append(idList);
    }

    return buf.toString();
  }

  /** vraci WHERE podminku obsahujici identifikaci vybranych dokaldu */
  public String selectedWhere(boolean selected, String tabAlias)
  {
    setBrowse(__browse);

    StringBuffer buf = new StringBuffer(); 
    int coROK = browse.colID("ROK");
    int coDDOK = browse.colID("DDOK");
    int coPREFIX = browse.colID("PREFIX");
    int coCDOK = browse.colID("CDOK");

    // With selected false, rows stays null, so every row from 0 to totalRows is walked in order.
    // With selected true but no selection array, only the current row is used.
    int rows[] = selected ? browse.getTable().getSelectedRows() : null;

    int i = 0;
    int cnt;
    if (selected && rows==null){
      rows = new int[1];
      rows[i] = browse.rowCurrent();
      cnt=1;
    }else{
      cnt = rows==null ? browse.totalRows() : rows.length;
    }

    String tag = null;
    StringBuffer idList = new StringBuffer();

    boolean first = false;
    while(cnt>0){     
      int row = selected ? rows[i] : i;
      // Each key opens an OR term. For example, alias "A." and rows 2006/VF/00 with numbers 1 and
      // 2 give ((A.ROK=2006 AND A.DDOK='VF' AND A.PREFIX='00' AND A.CDOK IN (1,2))).
      String tag2 = "("+tabAlias+"ROK="+browse.getTableText(row,coROK)
          +" AND "+tabAlias+"DDOK='"+browse.getTableText(row,coDDOK)+"'"
          +" AND "+tabAlias+"PREFIX='"+browse.getTableText(row,coPREFIX)+"'"
          +" AND "+tabAlias+"CDOK IN (";
      
      if(!tag2.equals(tag)){
        if(tag!=null&&idList!=null){
          if(first) buf.append(")) OR ");
          buf.append(tag);
          buf.append(idList);
          first = true;
        }
        tag = tag2;
        idList.setLength(0);
      }
      if(idList.length()>0) idList.append(",");

      idList.append(browse.getTableText(row,coCDOK));
      i++;
      cnt--;
    }
    // Ends the evaluator action started by setBrowse above, before the collected text is
    // assembled.
    endAction();

    // The closing brackets are added only here, after the last group. If no rows were read, an
    // empty string comes back instead of a condition.
    if(idList.length()>0){
      if(first) buf.append(")) OR ");
      buf.append(tag);
      buf.append(idList);
      buf.append("))");

      return "("+buf.toString()+")";
    }

    return buf.toString();
  }

  public String selectedWhere(){ return selectedWhere(false,""); }

  public boolean onMenu(cMenu menu){
    // The base class gets the first chance at every menu id. Only the ids it leaves unhandled
    // reach the switch below.
    if(super.onMenu(menu)) return true;

    switch(menu.menuId){
      // =============================================================================
      case 4:{
        int id = browse.modelId();
        if(id>=0&&cApplet.strInList("ROK,DDOK,PREFIX,CDOK",browse.cols[id].name,",")!=-1){
          String[] res = applet.inputParams("Hledání dokladů přes identifikaci","Rok~Druh~Prefix~Číslo",""
                +cApplet.defStr(browse.getNamedColText("ROK"))
                +"~"+cApplet.defStr(browse.getNamedColText("DDOK"))
                +"~"+cApplet.defStr(browse.getNamedColText("PREFIX"))
                +"~"+cApplet.defStr(browse.getNamedColText("CDOK")),null,"<html><table>"
                +"<tr><td valign=top><font color=#000050>"
                  +"<b>Tip:</b><br>Do každého z polí můžete zapsat <b>jednu nebo více hodnot</b> nebo <b>intervalů hodnot</b> oddělených středníkem.<br>"
                  +"Interval pište ve formátu A..B."
                +"</td><td valign=top><font color=#000050>"
                +"<b>Příklad:</b><br>Rok: 2006<br>Druh: VF<br>Prefix: 00;01<br>Číslo: 1..10;21..29;101;102;115"
                +"</td></tr></table>");

          if(res!=null){
            String all = "1=1";
            if(res[0]!=null) all += " AND @@{[N~A.ROK~"+res[0]+"]}";
            if(res[1]!=null) all += " AND @@{[C~A.DDOK~"+res[1]+"]}";
            if(res[2]!=null) all += " AND @@{[C~A.PREFIX~"+res[2]+"]}";
            if(res[3]!=null) all += " AND @@{[N~A.CDOK~"+res[3]+"]}";
            browse.setPersistantWhereAndOrder(all,null);
          }         
        }else return super.onMenu(menu);
        break;
      }

      case 32:
      case MSG_DOKEDIT: 
        // A year of 0 means there is no current document, so nothing is opened.
        if(getInt("ROK")!= 0) cDokForm.edit(getInt("ROK"),getText("DDOK"),getText("PREFIX"),getInt("CDOK"));
        break;
      // =============================================================================
      case MSG_DOKSELECTROK:
        cDokBrowse bro = (cDokBrowse)getForm(browse);
        // The variant "t" selects the current year, "n" the next year and "p" the previous one.
        // Any other variant is parsed as a year, and a value that is not positive calls
        // setObd(0,0).
        String var = menu.getVariant();
        if     (var.equals("t")) bro.setObd(new ctDateTime().year(),-1);
        else if(var.equals("n")) bro.setObd(new ctDateTime().year()+1,-1);
        else if(var.equals("p")) bro.setObd(new ctDateTime().year()-1,-1);
        else{
          int rok = cApplet.string2int(var);
          if(rok>0) bro.setObd(rok,-1);
          else     bro.setObd(0,0); // vsechny
        }
        break;
      // =============================================================================
      case MSG_DOKSELECTMESIC:
        bro = (cDokBrowse)getForm(browse);
        bro.setObd(-1,Integer.parseInt(menu.getVariant()));
        break;
      // =============================================================================
      case MSG_DOKSELECTDDOK:
        bro = (cDokBrowse)getForm(browse);
        var = menu.getVariant();
        ((cCEDBrowse)bro).setDDok(var);
        break;
      // =============================================================================
      case MSG_DOKSELECTSTAV:
        bro = (cDokBrowse)getForm(browse);
        bro.setStav(menu.getVariant());
        break;
      // =============================================================================
      case MSG_DOKSELECTCOND:
        bro = (cDokBrowse)getForm(browse);
        bro.setCond(menu.getVariant());
        break;
      // =============================================================================
      case MSG_DOKSELECTNAHLED:
        bro = (cDokBrowse)getForm(browse);
        var = menu.getVariant();
        ((cCEDBrowse)bro).setNahled(var);
        break;
      // =============================================================================
      case MSG_DOKRELATIONS: fRE.I_ROK = getInt("ROK");
                             fRE.I_DDOK = getText("DDOK");
                             fRE.I_PREFIX=getText("PREFIX");
                             fRE.I_CDOK = getInt("CDOK");
                             applet.wfx("RE").load(); 
                             break;
      // =============================================================================
      case MSG_DOKPRINT: if(getInt("ROK")!= 0){
                           // A group print sends one condition covering all selected rows under
                           // the DOK_ID_LIST parameter. A single print sends the four key values
                           // as key=value pairs separated by the \007 character.
                           if(is_groupDokPrint())
                             wro(getText("DDOK") + "\007" + "input=Y"
                                   +par("DOK_ID_LIST",selectedWhere(true,"A.")));
                           else
                             wro(getText("DDOK") + "\007" + "input=Y" + "\007"
                               + "ROK=" + getText("ROK") + "\007"
                               + "DDOK=" + getText("DDOK") + "\007"
                               + "PREFIX=" + getText("PREFIX") + "\007"
                               + "CDOK=" + getText("CDOK"));
                         }
                         break;
      // =============================================================================
      case MSG_DOKEDITROZ: if(getInt("ROK")!= 0) cDokForm.editRoz(getInt("ROK"),getText("DDOK"),getText("PREFIX"),getInt("CDOK"));
                           break;
      // =============================================================================
      case MSG_GROUP_DEL:{
          // If nothing is selected or the user says no, the method returns true without
          // refreshing. A non-empty string returned by the server call is shown as an error.
          // Otherwise the list is reloaded.
          String list = getSelectedIDList();
          if(!cApplet.nullStr(list)&&cApplet.yesNoText("Chcete smazat označené doklady?")){
            FastX.XFCALL x = applet.XFCALL(0);
            x.STRING(list).CALL(cJunoEval.ECOTRON_LIB+"SVC_deleteDoklady");
            if(x.ok()){
              String res = x.ARGSTRING(1);
              if(!cApplet.nullStr(res)) cApplet.errText(res);
              else browse.refreshData();
            }
          }else return true;
          break;
        }
      case MSG_SPEC_ACTION_LIST:{
          // Only the "recalc_nezapla" variant does anything. It passes the grouped ID list of the
          // selected rows together with the current DDOK.
          if(menu.getVariant().equals("recalc_nezapla")){
            String ddok = getText("DDOK");
            String docList = getSelectedIDList(); 
            if(!cApplet.nullStr(docList)&&cApplet.yesNoText("Chcete přepočítat označené doklady?")){
              if(XFunctions.FA_NEZAPLA(ddok, docList)!=null){
                browse.refreshData();
                cApplet.okBox("Hotovo.", "Informace");
              }
            }else return true;
          }
        }break;
      case MSG_STORE2FILE:
      case MSG_LOADFROMFILE:
        cApplet.errText("Tato funkce je k dispozici pouze v editačním formuláři dokladu.");
        break;

      // =============================================================================
      case cCEDBrowseEval.MSG_KNIHOVANI:
      case cCEDBrowseEval.MSG_ODKNIHOVANI:
      case cCEDBrowseEval.MSG_UCTOVANI:
      case cCEDBrowseEval.MSG_ODUCTOVANI:
        {
          cBrowse browse = this.browse;

          // The command is stored in fields so that forEachFunction can run it later for each row.
          // The "UO" posting variant first asks for a year and a period; cancelling that prompt
          // returns true before any row is touched.
          actId = menu.menuId;     
          actVar = menu.getVariant();
          actUO = 0;
          actUR = 0;
          if(menu.menuId==cCEDBrowseEval.MSG_UCTOVANI&&"UO".equals(actVar)){
            String res[] = applet.inputParams("Zadejte požadovaný rok a období","Rok~Období","","YN~YN","");
            if(res==null) return true;
            actUR = cApplet.string2int(res[0]);
            actUO = cApplet.string2int(res[1]);
          }
          // With a block selection the work goes through browse.forEachSelected. Otherwise
          // forEachFunction runs once, for the current row only.
          if(browse.isBlock())
            browse.forEachSelected(false);
          else
            forEachFunction();
          browse.refreshData();
          // Returns false after the refresh, unlike the other handled cases, which return true.
          return false;
        }

      case cCEDBrowseEval.MSG_DOKPROTOTYP:
        if(getInt("ROK")!=0&&applet.inputBox("Název prototypu", "Parametry")){
          cDokEval.addPrototyp(getInt("ROK"), getText("DDOK"), getText("PREFIX"), getInt("CDOK"), applet.inputString());
        }
        break;

      case cCEDBrowseEval.MSG_DOKMSGSEND:
        if(getInt("ROK")!=0){
          // The document is identified as ROK/DDOK/PREFIX/CDOK. The same identifier is embedded in
          // an appmsg:20008 link in the message body.
          String id = getInt("ROK")+"/"+getText("DDOK")+"/"+getText("PREFIX")+"/"+getText("CDOK");
          Messenger.newMessage(null,"Doklad: "+id,"Text zprávy<br><hr><a href=\"appmsg:20008,"+id+"\">Otevřít doklad "+id+"</a>");
        }
        break;

      default: return false;
    }
    return true;
  }

  /**
   * Runs the stored command against the evaluator's current row. Ids other than the four booking
   * commands return false.
   */
  public boolean forEachFunction()
  {
    switch(actId){
      case cCEDBrowseEval.MSG_KNIHOVANI: return Knihovani();
      case cCEDBrowseEval.MSG_ODKNIHOVANI: return OdKnihovani();
      case cCEDBrowseEval.MSG_UCTOVANI:
        Uctovani(actUR,actUO);
        return true;

      case cCEDBrowseEval.MSG_ODUCTOVANI:
        OdUctovani();
        return true;
    }

    return false;
  }

  protected boolean Knihovani(){
    return cDokEval.dokKnihovani(getInt("ROK"),getText("DDOK"),getText("PREFIX"),getInt("CDOK"),true,actVar);
  }

  protected boolean OdKnihovani(){
    return cDokEval.dokKnihovani(getInt("ROK"),getText("DDOK"),getText("PREFIX"),getInt("CDOK"),false,actVar);
  }

  protected boolean Uctovani(int ur,int uo){
    return cDokEval.dokUctovani(getInt("ROK"),getText("DDOK"),getText("PREFIX"),getInt("CDOK"),ur,uo,true);
  }

  protected boolean OdUctovani(){
    return cDokEval.dokUctovani(getInt("ROK"),getText("DDOK"),getText("PREFIX"),getInt("CDOK"),false);
  }

  public void onCreate(String name)
  {
    super.onCreate(name);

    // Inside an edit form the form is marked as single-instance. Inside a browse the browse is
    // recorded and the toolbar buttons are added.
    if(inForm()){
      form.oneInstance=true;
    }else{
      __browse = browse;
      JToolBar toolBar = browse.getForm().toolbar;
      cJunoEval.workflowButton(toolBar);
      // The e-sign button is added only when click2POSTButton returns false, which happens when
      // supportsClick2POST() is true; the base class returns false.
      if(!click2POSTButton(toolBar)){
        cESIGN.esignButton(toolBar);
      }
    }
  }

  /**
   * Toolbar and menu action. With ACT null it opens a popup offering SEND (only in the FA01
   * browse) and IMPORT_DF. With ACT set, it records the selected form in click2postSource and then
   * opens the matching form.
   */
  class CAction extends AbstractAction
  {
    boolean signed;
    String ACT;

    public CAction(boolean __signed, String ACT)
    {
      signed=__signed;
      this.ACT=ACT;
      if("SEND".equals(ACT)){
        putValue(AbstractAction.NAME,"Odeslat vybrané doklady...");
        putValue(AbstractAction.SMALL_ICON,MainFrame.icon("/freelance/img/sign.gif"));        
      }else if("IMPORT_DF".equals(ACT)){
        putValue(AbstractAction.NAME,"Importovat došlé faktury...");
        putValue(AbstractAction.SMALL_ICON,MainFrame.icon("/freelance/img/ins.gif"));        
      }
    }
    public void actionPerformed(ActionEvent e)
    {
      if(ACT==null){
        JPopupMenu __menuPopup = new JPopupMenu();
        if("FA01".equals(__browse.getName().toUpperCase())){
          JMenuItem item = new JMenuItem();      
          item.setAction(new CAction(signed,"SEND"));        
          __menuPopup.add(item);
        }
        {  
          JMenuItem item = new JMenuItem();      
          item.setAction(new CAction(signed,"IMPORT_DF"));        
          __menuPopup.add(item);
        }
        // The popup is placed 20 pixels below the top-left corner of the button that was clicked.
        __menuPopup.show((Component)e.getSource(),0,20);
        return;
      }
      cApplet applet = cApplet.instance();

      if("SEND".equals(ACT)){
        click2postSource=cApplet.instance().selectedForm();
        applet.pf("CLICK2POST");
      }else if("IMPORT_DF".equals(ACT)){
        click2postSource=cApplet.instance().selectedForm();
        applet.pf("DF_IMP");
      }
    }
  }

  protected boolean supportsClick2POST()
  {
    return false;
  }
  
  public cDokBrowse getDokBrowse()
  {
    return (cDokBrowse)getForm(__browse);
  }

  boolean click2POSTButton(JToolBar toolBar)
  {
    // Returns true even when no button is added, because a CAction button already exists; this
    // keeps a second button off the same toolbar.
    if(supportsClick2POST()) return false;

    boolean found = false;
    Component[] comps = toolBar.getComponents();
    for(int i = 0; i<comps.length;i++){
      if(comps[i] instanceof javax.swing.JButton){
        JButton b = (JButton)comps[i];
        if(b.getAction() instanceof CAction){
          found = true;
          break;
        }
      }
    }
    if(!found){
      ImageIcon icon = MainFrame.icon("/juno/img/sign.gif");
      
      JButton btn = new JButton(null,icon);      
      toolBar.add(btn);
      btn.setAction(new CAction(true,null));        
      btn.setToolTipText("Click2POST - elektronická výměna dokladů");
      // The icon is set again after setAction, because setAction reloads the button's icon from
      // the action, and this action has no SMALL_ICON.
      btn.setIcon(icon); 
    }
    return true;
  }

  /**
   * Static, so one value is shared by all instances. It holds the form that was selected when a
   * SEND or IMPORT_DF action ran.
   */
  public static Object click2postSource;
}
