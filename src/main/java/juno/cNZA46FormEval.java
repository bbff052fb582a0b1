package juno;

import fastx.FastX;

import freelance.cApplet;
import freelance.cChoice;
import freelance.cControl;
import freelance.cForm;
import freelance.cMenu;
import freelance.cUniEval;
import freelance.cWFXForm;
import freelance.plus.transfers.DataTransfers;

import java.awt.BorderLayout;
import java.awt.Point;
import java.util.StringTokenizer;

import javax.swing.JPanel;

public class cNZA46FormEval extends cUniEval
{
 protected cForm __form;
 protected cNZA47Editor NZA47;
 String origTitle;

 public void onCreate(String name)
  { super.onCreate(name);
 	if (inForm())
 	 { __form=form;
 	   cChoice PRODEJ=(cChoice)getControl("PRODEJ");
 	   PRODEJ.addItem(applet.resGet("enabled"));
 	   PRODEJ.addItem(applet.resGet("disabled"));
 	   PRODEJ.addItem(applet.resGet("warning"));
 	   cChoice UPOM=(cChoice)getControl("UPOM");
 	   UPOM.addItem(applet.resGet("enabled"));
 	   UPOM.addItem(applet.resGet("disabled"));
 	   DataTransfers.WCM_addToolButton((cApplet.ToolBar)form.getToolbar());
 	   if (DataTransfers.WCM_available()) form.acceptDrop();
 	   cControl cc=getControl("PB_RECODE");
 	   if (cc!=null) cc.setEnabled(acmGranted("NZ|NZA46_RECODE"));
 	   ctlBold("S_OB,S_ADR,S_ID");
 	   NZA47=createNZA47("NZA47ED");
 	   JPanel p=(JPanel)cForm.getComponent(__form.getContentPane(),"ADRFRAME");
 	   if (p!=null)
 	    { p.add(NZA47,BorderLayout.CENTER);
 	      p.updateUI();
 	    }
 	   else
 	    { JPanel paned=(JPanel)cForm.getComponent(__form.getContentPane(),"GENTAB");
 	      if (paned==null) paned=__form.getTab(0);
 	      Point pt=getControl("S_ADR").getLocation();
 	      NZA47.embed(paned,pt.x+2,pt.y+25);
 	    }
 	   origTitle=form.getTitle();
 	 }
  }

 public cNZA47Editor createNZA47(String srcApp)
  { return new cNZA47Editor(srcApp); }

 public boolean onValidate(String name)
  { if (!super.onValidate(name)) return false;
    String s;
    if (name.equals("PB_WWW"))
     { s=getText("WWW");
       if (!applet.nullStr(s))
        { if (!s.toUpperCase().startsWith("HTTP")) s="http://"+s;
          applet.openDocument(applet.getURL(s));
        }
     }
    else
    if (name.equals("PARTNER"))
     { s=getText("PARTNER").toUpperCase().trim();
       if (nullStr(s))
        { applet.errText("Po eliminaci mezer je kód prázdný.");
          return false;
        }
       setText("PARTNER",s);
       if (nullField("ROWID"))
        { sql.SqlImme("SELECT KOD FROM NZA46 WHERE KOD='"+quoteSql(s)+"'",1);
          if (!nullStr(sql.SqlImmeNext()))
           { applet.errMsg("stderr|exist");
             return false;
           }
        }
     }
    else
    if (name.equals("ICO") && nullField("ROWID"))
     { sql.SqlImme("SELECT KOD FROM NZA46 WHERE ICO='"+quoteSql(getText())+"'",1);
       if (!nullStr(s=sql.SqlImmeNext()))
        { applet.warnText("Zadané IČO má již firma s kódem "+s+".");
        }
     }
    else
    if (name.equals("NAZEV"))
     { if (nullField("ROWID"))
        { String words[]=cApplet.strTokenize(getText().toUpperCase()," ");
          if ((words!=null)&&(words.length>0))
           { String wheres="";
             for (int i=0;i<words.length;i++)
              { if (words[i].length()<=3) continue;
                if ((words[i].length()>=7)||(words[i].indexOf(".")==-1))
                 { if (wheres.length()>0) wheres+=" AND ";
                   wheres+="#upper[NAZEV] LIKE '%"+quoteSql(words[i])+"%'";
                 }
              }
             if (!nullStr(wheres))
              { sql.SqlImme("SELECT KOD FROM NZA46 WHERE "+wheres,1);
                if (sql.result())
                 { if (!applet.yesNoText("{{hp:../../juno/forms/part_by_nazev.hp&NAZEV="+wheres+
                                         "}}<html><body>Existují záznamy (viz další informace),"+
                                         " které mají název podobný zadanému."+
                                         " Přejete si pokračovat?"))
                    return false;
                 }
              }
           }
        }
     }
    else
    if (name.equals("PB_BIZ"))
     { s=getText("PARTNER");
       if (!applet.nullStr(s))
        hp("rep_biz.hp"+par("input","Y")+
           ctlPar("PARTNER"));
     }
    else
    if (name.equals("PB_IPREHLED"))
     { hp("part_karta.hp"+"\u0007"+"PARTNER="+getText("PARTNER"));
     }
    else
     if (name.equals("ICO"))
      { sql.SqlImme("SELECT KOD FROM NZA46 WHERE ICO='"+quoteSql(getText())+
                    "' AND KOD<>'"+quoteSql(getText("PARTNER"))+"'",1);
        if (sql.result())
         cApplet.okBox(applet.resGet("ico_multi")+" "+sql.SqlImmeNext()+".",
                       cApplet.resources.get("Texts|base|warning"));
      }
     else
     if (name.equals("PB_RECODE"))
      { if (!form.checkModifyAndSave("PARTNER")) return true;
        if (!applet.inputBox("Zadejte nový kód","Recoding")) return true;
        String newKod=applet.inputString();
        if (XFunctions.NZA46_recode(getText("PARTNER"),newKod))
         { setText("PARTNER",newKod);
           form.load();
         }
      }
     else
     if (name.equals("UHRADA"))
      { if (!cDokEval.checkUHRADA(getText())) return false;
      }
    return true;
  }

 public void NZA47_adresy()
  { if (__form.save())
     { __form.refresh();
       sql.SqlImme("SELECT S_ADR FROM NZA46 WHERE KOD='"+quoteSql(__form.getControl("PARTNER").getText())+"'",1);
       int ADR_ID=sql.SqlImmeNextInt();
       if (ADR_ID!=0) NZA47_adresaEdit(ADR_ID);
     }
  }
 
 public void NZA47_copy() { NZA47.copy(); }
 public void NZA47_paste() { NZA47.paste(); }

 public void onNew()
  { super.onNew();
    if (inForm())
     { initZPUS_UHR();
       enable("PARTNER");
       setText("PRODEJ",applet.resGet("enabled"));
       NZA47.setRawText("<table align=top valign=top cellspacing=1 cellpadding=1 width=\"100%\"><tr><td colspan=4><a href=\"unieval:NZA47_adresy\">Adresy...</a></td></tr>");
       form.setTitle(origTitle);
     }
  }
 
 private static String quoteSql(String s)
  { return s==null ? null : s.replace("'","''");
  }

 private void initZPUS_UHR()
  { cControl cc=getControl("UHRADA");
    if (!(cc instanceof cChoice)) return;
    cChoice ctl=(cChoice)cc;
    String zpusoby=applet.resGet("tl_zpus_uh");
    if ((ctl!=null)&&(zpusoby!=null))
     { String[] items=cApplet.strTokenize(zpusoby,"~");
       ctl.clear();
       for (int i=0;i<items.length;i++)
        ctl.addItem(items[i]);
     }
  }
 
 private void setupPartner()
  { String s;
    if("N".equals(s=getText("PRODEJ")))
	 setText("PRODEJ",applet.resGet("disabled"));
    else
	if("V".equals(s))
	 setText("PRODEJ",applet.resGet("warning"));
	else
	 setText("PRODEJ",applet.resGet("enabled"));
    s=getText("UPOM");
    if(applet.nullStr(s) || "A".equals(s))
     setText("UPOM",applet.resGet("enabled"));
	else
	if("N".equals(s))
	 setText("UPOM",applet.resGet("disabled"));
  }

 public void onLoad()
  { super.onLoad();
    if (inForm())
     { cWFXForm f=(cWFXForm)form;
       String cmd=f.loadSelect,partner=getText("PARTNER");
       setText("_DEL","");
       initZPUS_UHR();
	   if (cmd.indexOf("WHERE",0)!=-1)
         cmd=cmd.concat(" AND ");
	   else
         cmd=cmd.concat(" WHERE ");
       cmd=cmd.concat("KOD='"+quoteSql(partner)+"'");
       sql.SqlImme(cmd,-1);
       setText("PARTNER",partner);
       if (sql.result())
        { StringTokenizer tok=new StringTokenizer(f.loadInto,",");
          while (tok.hasMoreTokens())
           f.getControl(tok.nextToken()).setText(sql.SqlImmeNext());
          setupPartner();
        }
       disable("PARTNER");
       NZA47.load(getText("PARTNER"));
       NZA47.setEditable(false);
       form.setTitle(origTitle+" - "+getText("NAZEV"));
     }
  }

 public boolean onMenu(cMenu menu)
  { switch (menu.menuId)
     { case 6:
        setText("PARTNER","");
       return true;
       case 14:
        form.clear();
       return true;
       case 15:
        if (!nullStr(getText("ROWID")))
         { if (applet.yesNo("stdconfirm|delete"))
            { setText("_DEL","Y");
              if (form.save()) form.clear();
              setText("_DEL","");
            }
         }
        else
         { form.clear();
         }
       return true;
       default: return false;
     }
  }

 public boolean canSave()
  { return super.canSave() && NZA47.checkSave();
  }

 public void onSaveOk(FastX x)
  { boolean newMode=true;
    if ((!nullStr(getText("ROWID")))&&(nullStr(getText("_DEL"))))
     newMode=false;
    if (nullStr(getText("_DEL")))
     setText("ROWID",x.readData);
    if (newMode)
     { cForm bf=applet.getFormInsensitive("NZA46");
       if (bf!=null) bf.refresh();
     }
    NZA47.updateUI();
  }

// ------------------- Drag & drop -----------------------

 public String WCM_getBINDS()
  { setForm(__form);
    String kod=getText("PARTNER");
    endAction();
    return nullStr(kod) ? null : "NZA46:"+kod;
  }

 public boolean drop(DataTransfers.cDropTarget dt)
  { return cDokEval.form_drop(this,__form,"PARTNER",dt);
  }

// ------------------- Access to child -----------------------

 public void NZA47_adresaEdit(int ID)
  { NZA47.adresaEdit(ID); }

 public void NZA47_adresaAdd()
  { NZA47.adresaAdd(); }

 public void NZA47_kontaktEdit(int ADR_ID,int KONTAKT_ID)
  { NZA47.kontaktEdit(ADR_ID,KONTAKT_ID); }

 public void NZA47_kontaktAdd(int ADR_ID)
  { NZA47.kontaktAdd(ADR_ID); }

 public void NZA47_reload()
  { NZA47.reload(); }

 public void NZA47_saveAdresa()
  { NZA47.saveAdresa(); }

 public void NZA47_saveKontakt()
  { NZA47.saveKontakt(); }

 public void NZA47_adresaDel(int ID)
  { NZA47.adresaDelete(ID); }

 public void NZA47_kontaktDel(int ID)
  { NZA47.kontaktDelete(ID); }

 public void NZA47_adresaAssign(int ADR_ID,String typ)
  { NZA47.adresaAssign(ADR_ID,typ); }
  
}
