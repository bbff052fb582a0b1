/*
 * A browse form shows a table of documents next to a tree control and a status label, and filters
 * the table by year, by month or recent period, by status code, by an extra condition and by
 * document type. The setters setStav and setCond both end in setObd. setObd builds the WHERE
 * clause with addStavCond, gives it to the browse as the persistent filter and refreshes the
 * label. As visualiser the form draws a status icon in each row header, and as controller it
 * passes mouse clicks on to the browse. A static map lets a browse name replace the tree's generic
 * commander.
 */
package juno;

import fastx.FastX;
import fastx.ctDateTime;

import freelance.WTXTableModel;
import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cEdit;
import freelance.cForm;
import freelance.cTreeCtl;
import freelance.cUniEval;
import freelance.iBrowseController;
import freelance.iBrowseVisualiser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import swinglance.FocusHandler;
import swinglance.MainFrame;

public class cDokBrowse extends cBrowseForm implements iBrowseController,iBrowseVisualiser {

  //VARS
  static HashMap commanders = new HashMap();

  /**
   * Document type code, added as an A.DDOK filter in setObd only when it is not empty.
   */
  String ddok = "";

  // Ctrls
  protected JPanel FORM;
  protected cTreeCtl tree;
  protected cEdit label;
  int rok;
  /**
   * 0 means the whole year and 1 to 12 a single month, while 100, 200 and 300 select today, the
   * last 7 days and the last 30 days.
   */
  int mesic=0;
  JScrollPane pane;
  String condition = "";
  Image iEditable = cUniEval.resImage("iEditable");
  Image iZakn = cUniEval.resImage("iZakn");
  Image iZauc = cUniEval.resImage("iKey");
  Image iZabl = cUniEval.resImage("iAlert");

  /**
   * -2 means not looked up yet; iDrawRowHeader resolves it on first use, and -1 means the browse
   * has no STAV column.
   */
  int stavColumn = -2;

  /**
   * Status filter: a single code, or '~6' / '~7' for codes below that value or null; an empty
   * value adds no status filter.
   */
  String stav ="";

  /**
   * Maps a browse name to the commander that the constructor uses in place of the generic
   * "dokBrowse" one.
   */
  public static void registerCommander(String wtxDokName,String commander) {
    commanders.put(wtxDokName,commander);
  }


  public cDokBrowse(FastX db,String ddok,String commander) {
    super(db,cJunoEval.DOK_WTX_PREFIX+ddok);

    WTXTableModel.noExec = false;

    rok = ctDateTime.now().year();

    // The browse leaves the content pane here and is added back below inside panel p, under the
    // label.
    getContentPane().remove(browse);

    label = new cEdit();
    label.self().setEnabled(false);

    // Only the generic commander is replaced, so an explicit commander from the caller takes
    // priority.
    if ("dokBrowse".equals(commander)) {
      String registered = (String)commanders.get(browse.getName());
      if (registered != null)
        commander = registered;
    }

    tree = new cjtree(this,commander,browse,label);

    JPanel p = new JPanel();
    p.setLayout(new BorderLayout());
    p.add(label,BorderLayout.NORTH);
    p.add(browse,BorderLayout.CENTER);

    pane = new JScrollPane(tree);
    FORM = new cForm.Extra(this,p,"Výběr",161,false);
    FORM.setLayout(new BorderLayout());
    FORM.add(pane,BorderLayout.CENTER);

    getContentPane().add(p);
    // Sets the first filter for the current year with mesic 0, which covers the whole year.
    setObd(-1,-1);

    browse.setController(this);
    browse.setVisualiser(this);
    checkModifyOnCancel=false;

    MainFrame.frame().addForm(this);
    FocusHandler.doSetFocus(browse.getTable());

    // Deferred so that the scroll reset runs after the pending layout work.
    SwingUtilities.invokeLater(new Runnable(){
      public void run(){
        browse.getHorizontalScrollBar().setValue(0);
      }
    });
  }


  /**
   * Only the part of condition before the first '~' is SQL, and getCondLab shows the part after
   * it. Example: stav '5' gives (UC01.STAV='5'OR UC01.STAV IS NULL), and stav '~7' keeps rows
   * whose status is null or below '7'.
   */
  public String addStavCond(String where) {
    if (!cApplet.nullStr(condition)) {
      String[] conds = cApplet.strTokenize(condition, "~");
      where = (!cApplet.nullStr(where) ? where + " AND " : "") + "(" + conds[0] + ")";
    }

    if (!cApplet.nullStr(stav)) {
      String stavCond ="";
      if (stav.equals("~7"))
        stavCond ="(UC01.STAV IS NULL OR UC01.STAV<'7')";
      else if (stav.equals("~6"))
        stavCond ="(UC01.STAV IS NULL OR UC01.STAV<'6')";

      // default
      else {
        stavCond = "(UC01.STAV='" + stav + "'";
        if (stav.equals("5"))
          stavCond += "OR UC01.STAV IS NULL)";
        else if (stav.equals("7"))
          stavCond += "OR UC01.STAV='8')";
        else
          stavCond += ")";
      }
      where = (!cApplet.nullStr(where) ? where + " AND " : "") + stavCond;
    }
    return where;
  }


  public void setObd(int rok,int mesic) {

    String where = null;
    if (rok != -1)
      this.rok  = rok;

    if (mesic != -1)
      this.mesic  = mesic;

    // A month above 12 is one of the special periods 100/200/300, which replace the year range.
    boolean fixedRange = this.mesic>12;

    if (this.rok>0 && !fixedRange) {
      where = "A.ROK="+this.rok;
    }
    // roky ano, mesice ne
    if (this.rok>0 && !fixedRange) {
      int rokDo,mesicDo;
      int mesicOd;
      // Example: mesic 12 with year R gives DAT_UP from 1.12.R up to, but not including,
      // 1.1.(R+1); mesic 0 gives 1.1.R up to 1.1.(R+1).
      if (this.mesic>0) {
        // cely mesic
        rokDo = this.mesic<12 ? this.rok:this.rok+1;
        mesicDo = this.mesic<12 ? this.mesic+1:1;
        mesicOd = this.mesic;
      }
      else {
        // cely rok
        rokDo = this.rok+1;
        mesicDo = 1;
        mesicOd = 1;
      }
      where = cApplet.strcat(where," AND ",
        "A.DAT_UP>="+ctDateTime.sDate2SQL("1."+mesicOd+"."+this.rok)+
        " AND "+
        "A.DAT_UP<"+ctDateTime.sDate2SQL("1."+mesicDo+"."+rokDo));
    }
    else {
      // This branch is also reached when rok is 0, and then a month from 1 to 12 adds no date
      // filter at all.
      if (this.mesic==100)
        // dnes
        where = cApplet.strcat(where," AND ","A.DAT_UP=#today[]");
      else if (this.mesic==200) {
        // posledni tyden
        ctDateTime dod = new ctDateTime();
        dod.clearTime();
        dod = dod.addDays(-7);
        where = cApplet.strcat(where," AND ","A.DAT_UP>="+ctDateTime.date2SQL(dod));
      }
      else if (this.mesic==300) {
        // posledni mesic
        ctDateTime dod = new ctDateTime();
        dod.clearTime();
        dod = dod.addDays(-30);
        where = cApplet.strcat(where," AND ","A.DAT_UP>="+ctDateTime.date2SQL(dod));
      }
    }

    where = addStavCond(where);

    if (!cApplet.nullStr(ddok)) {
      where = cApplet.strcat(where," AND ","A.DDOK="+"'"+ddok+"'");
    }


    browse.setPersistantWhereAndOrder(where,"");
    FocusHandler.doSetFocus(browse);
    showLabel();
  }

  /**
   * Returns an empty string for zero or empty values, so unset parts drop out of the label.
   */
  String getLab(String name,int val) {
    if (val==0) return "";
    return name+"="+val+"  ";
  }

  String getLab(String name,String val) {
    if (cApplet.nullStr(val)) return "";
    return name+"="+val+"  ";

  }

  /**
   * Strips a leading '~', turns the code into its display value through the STAV column once that
   * column is known, and puts "Ne " in front for a negated filter.
   */
  public String stavText() {
    if (stav==null) return "Všechny";
    String ret;
    boolean neg = stav.startsWith("~");
    if (neg) {
      ret = stav.substring(1,stav.length());
    }
    else
      ret = stav;

    if (!cApplet.nullStr(ret) && stavColumn>-1) {
      ret = browse.data2value(stavColumn,ret);
    }
    return (neg ? "Ne ":"")+ret;
  }

  public void showLabel() {
    String msg;
    if (mesic==100)
      // dnes
      msg = "Dnes  ";
    else if (mesic==200)
      // posledni tyden
      msg = "7 dní  ";
    else if (mesic==300)
      // posledni mesic
      msg = "30 dní  ";
    else {
      msg =
        getLab("Rok",rok)+
        getLab("Měsíc",mesic);
    }
    label.setText(msg+
      getLab("Stav",stavText())+
      getCondLab());
  }



  public void iSetObject(cBrowse browse) {
  }

  public boolean iOnMouseClicked(MouseEvent evt) {
    return browse.iOnMouseClicked(evt);
  }

  public boolean iOnMouseDblClicked(MouseEvent evt) {
    return browse.iOnMouseDblClicked(evt);
  }


  public void setStav(String newStav) {
    stav=newStav;
    setObd(-1,-1);
  }


  public void setCond(String newCond,int rok,int mesic) {
    condition = newCond;
    setObd(rok,mesic);
  }

  public void setCond(String newCond) {
    condition = newCond;
    setObd(rok,mesic);
  }


  /**
   * Returns the label text after the '~' in condition, or an empty string unless the condition
   * splits into exactly two parts.
   */
  public String getCondLab() {
    String[] conds;
    conds = cApplet.strTokenize(condition, "~");
    if (conds!=null && conds.length==2)
      return conds[1];
    else
      return "";
  }



  //////////////////////////////////////////////////////////////////////////////
  //  ABSTRACT VISUALISER METHODS
  //
  public void iDrawRowHeader(Graphics g, int row, int y) {
    // Looked up only once, on the first paint, and then cached.
    if (stavColumn==-2)
      stavColumn = getStavColumn();
    if (stavColumn==-1 || iEditable==null)
      return;
    String val = browse.getColText(row,stavColumn);
    // When the column shows display values, the value is turned back into its raw code before the
    // matching below.
    if (browse.cols[stavColumn].dataValues!=null)
      val = browse.value2data(stavColumn,val);
    if (!cApplet.nullStr(val)) {
      // A code is matched by its place in a digit string: 7 or 8 gets the key icon, 3 or 4 the
      // alert icon, and 2 or 6 the iZakn icon; 4 never reaches the last branch, and other codes
      // get no icon.
      if ("78".indexOf(val)!=-1)
        g.drawImage(iZauc,7, y+2, 16,16,browse);
      else if ("34".indexOf(val)!=-1)
        g.drawImage(iZabl,7, y+2, 16,16,browse);
      else if ("246".indexOf(val)!=-1)
        g.drawImage(iZakn,7, y+2, 16,16,browse);
    }
  }



  public Color iGetBkColor(boolean selected, int row, int col) {
    return browse.iGetBkColor(selected,row,col);
  }



  //////////////////////////////////////////////////////////////////////////////
  //  ABSTRACT CONTROLLER METHODS
  //
  public int getStavColumn() {
    return browse.colID("STAV");
  }



  /**
   * Accepts every scroll request without changing it.
   */
  public boolean iOnScrollTo(int newrow, int alignment) {
    return true;
  }

}
