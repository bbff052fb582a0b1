package juno;

import fastx.FastX;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cMenu;

import java.awt.Component;

public class cUCEval extends cDokEval
{
	protected cBrowse md;
	protected cBrowse dal;
  protected cBrowse ARCHIV;
	public boolean editable()
	{
		if (zauct) {
			md.addRowDisabledMsg="Doklad je zaúčtován.";
			dal.addRowDisabledMsg=md.addRowDisabledMsg;
			md.deleteRowDisabledMsg=md.addRowDisabledMsg;
			dal.deleteRowDisabledMsg=md.addRowDisabledMsg;
		}
		else {
			md.addRowDisabledMsg=null;
			dal.addRowDisabledMsg=null;
			md.deleteRowDisabledMsg=null;
			dal.deleteRowDisabledMsg=null;
		}
		return !zauct && acmGranted("UC|ROZUC|")&&acmUCTOVANI_DOKLIST_OK();
	}

  boolean acmUCTOVANI_DOKLIST_OK() {
    if (nullStr(DDOK)) return true;
    String s=acmProperty("JUNO|UCTOVANI_DOKLIST");
    if (s==null||s.length()==0) return true;
    return s.indexOf(DDOK)!=-1;
  }
	
	public void onCreate(String name)
	{
		super.onCreate(name);
		if (name.equals("UC02M")) {
			md=browse;
			md.saveRowIdentifier="_md=";
      md.verticalAutoFit=false;
      md.saveU2DI=true;
		}
		else if (name.equals("UC02D")) {
			dal=browse;
			dal.saveRowIdentifier="_dal=";
      dal.verticalAutoFit=false;
      dal.saveU2DI=true;
		}
		else if (name.equals("UC02A")) {
			ARCHIV=browse;
      if (!acmUcetnictvi()) ARCHIV.setVisible(false);
		}
		else if (inForm()) {
			setPBED();
      if (!acmUcetnictvi()) {
        Component view=form.getComponent("ROZUCTO");
        if (view!=null) view.setVisible(false);
      }
		}
	}

	protected void setPBED()
	{
		if (detail==md) setText("PB_EDIT","Má dáti");
		else setText("PB_EDIT","Dal");
	}

	public boolean onValidate(String field)
	{
		if (!super.onValidate(field)) return false;
		if (field.equals("PB_EDIT")) {
			if (detail==md) detail=dal;
			else detail=md;
			setPBED();
		}
		else {
      if (field.equals("KC")||field.equals("DEV")) {
        if (getText("MENA").equals(applet.getDBParamText("ECOTRON|ucto_mena"))) {
          if (field.equals("KC")) setText("DEV",getText("KC"));
          else setText("KC",getText("DEV"));
          return true;
        }
      }
			if (field.equals("PARC")) {
        new cParcEval(applet,getText("PARTNER"),getText("UCET")).
          validate(this,getAktKurz(getText("MENA"),getText("DAT_PREP")),true,false,"M".equals(getText("M_D")),false);
      }
			else if (",PARTNER,STRED,KJ,DPH,".indexOf(","+field+",")!=-1) {
				String kod=getText(field);
				if (!nullStr(kod) && !" ".equals(kod)) {
					String table=null;
					if (field.equals("PARTNER")) table="NZA46";
					else if (field.equals("STRED")) table="NZ153";
					else if (field.equals("KJ")) table="NZ159";
					else if (field.equals("DPH")) table="NZII11";
					sql.SqlImme("SELECT KOD FROM "+table+" WHERE KOD='"+kod.replace("'","''")+"'",1);
					if (!sql.result()) applet.warnMsg("stderr|nofkey");
				}
			}
		}
		return true;
	}

	public void onNew()
	{
		super.onNew();
		if (inForm()) {
			cBrowse other=(detail==md ? dal:md);
			if (other!=null) other.clear();
			setText("DDOK","ID");
			setPBED();
			setText("SMD","0");
			setText("SDAL","0");
		}
	}

	public void onLoad()
	{
		super.onLoad();
		if (inForm()) {
			setPBED();
			cBrowse other=(detail==md ? dal:md);
			other.refreshWithParams("ROK="+ROK+"\u0007"+"DDOK="+DDOK+"\u0007"+"PREFIX="+PREFIX+"\u0007"+"CDOK="+CDOK);
			sql.SqlImme("SELECT SUM(#if[M_D,'M',KC,0]),SUM(#if[M_D,'D',KC,0]) FROM UC02 WHERE ROK="+ROK+" AND DDOK='"+quoteStr(DDOK)
				+"' AND PREFIX='"+quoteStr(PREFIX)+"' AND CDOK="+CDOK,2);
			if (sql.result()) {
				setDouble("SMD",sql.SqlImmeNextDouble());
				setDouble("SDAL",sql.SqlImmeNextDouble());
			}
			else {
				setText("SMD","0");
				setText("SDAL","0");
			}
      if (ARCHIV != null) ARCHIV.setPersistantWhereAndOrder(getIdCond("UC02A."),null);
      if (!acmUcetnictvi()) form.setEnabled(false);
		}
	}

	private static String quoteStr(String s)
	{
		return s==null ? null : s.replace("'","''");
	}

	public void onSaveOk(FastX x)
	{
		CDOK=cApplet.string2int(x.readData);
		ROK=getInt("ROK");
		DDOK=getText("DDOK");
		PREFIX=getText("PREFIX");
	}

	public boolean canSave()
	{
		return super.canSave()&&acmUcetnictvi();
	}

	public boolean onMenu(cMenu menu)
	{
		switch(menu.menuId) {
			case 15:
				if (ROK!=0) {
					if (cApplet.yesNo("stdconfirm|delete")) {
						setText("_DEL","A");
						if (form.save()) form.clear();
					}
				}
				return true;
			case 27:
				if (ROK!=0) {
          if (nullStr(menu.getVariant())) {
            wro("UD\u0007input=Y\u0007ROK="+ROK+"\u0007"+"DDOK="+DDOK+"\u0007"+"PREFIX="+PREFIX+"\u0007"+"CDOK="+CDOK);
          }
          else detail.print(menu.getVariant());
        }
				return true;
			case 100003:
				if (form.checkModifyAndSave() && ROK!=0) cDokForm.edit(ROK,DDOK,PREFIX,CDOK);
				return true;
			default:
				return super.onMenu(menu);
		}
	}

	public void dokCopy()
	{
		setText("CDOK","");
		setText("ROWID",""); CDOK=ROK=0;
		setForm(mainForm);
		cBrowse detail=this.detail;
		cBrowse md=this.md;
		cBrowse dal=this.dal;
		// detail browsers are detached so that onNew does not clear them
		this.dal=this.md=this.detail=null;
		onNew();
		this.detail=detail; this.md=md; this.dal=dal;
		this.md.novelize();
		this.dal.novelize();
		endAction();
	}
}
