package juno;

import crm.cEU03PLUS;

import freelance.cApplet;
import freelance.cBrowse;
import freelance.cBrowseForm;
import freelance.cButton;
import freelance.cForm;
import freelance.cUniEval;

public class tNZ157 extends cUniEval
{
 	cBrowse _browse;
	cForm _form;
	String all_f;
	String all_m;

  public void onCreate(String cond)
  {
  	super.onCreate(cond);
	all_f="V\u0161echny";
	all_m="V\u0161ichni";

    if (inBrowse())
    {
	    _form = browse.prepareToolbar(35);
        _browse=browse;

		int x=5;
	    cButton pb=new cButton(_form,x,5,140,25);
	   	pb.setName("PB_PROJEKTY");
	   	pb.setText("Projekty (account)");
       	x+=145;

    	cButton pk=new cButton(_form,x,5,140,25);
    	pk.setName("PB_KALKULACE");
    	pk.setText("Projekty (v\u0161e)");
    	x+=145;

    	cButton cb2;
    	cb2=new cButton(_form,x,5,100,25);
    	cb2.setName("PB_PRACE");
    	cb2.setText("Pr\u00e1ce...");
    	x+=105;

    	cb2=new cButton(_form,x,5,100,25);
    	cb2.setName("PB_SALDO");
    	cb2.setText("Saldo");
 		x+=105;

    	cb2=new cButton(_form,x,5,100,25);
    	cb2.setName("PB_HISTORIE");
    	cb2.setText("Historie...");
 		x+=105;

    	cb2=new cButton(_form,x,5,100,25);
    	cb2.setName("PB_SKOLENI");
    	cb2.setText("\u0160kolen\u00ed...");

      _form.uniEval=this;

    }
  }

  public boolean onValidate(String name)
  {
    if (!super.onValidate(name)) return false;
    if (name.equals("PB_SKOLENI"))
    {
    	if (_browse.getNamedColText("KOD")!=null)
    	{
      	cBrowseForm bf=applet.wtx("NZ157_SKOL");
        String KOD = _browse.getNamedColText("KOD");
        bf.browse.setPersistantWhereAndOrder("ZAMESTNANEC='"+KOD.replace("'","''")+"'",null);
        bf.browse.cols[bf.browse.colID("ZAMESTNANEC")].defvalue=KOD;
      }
    }
    else if (name.equals("PB_PROJEKTY"))
    {
    	if (_browse.getNamedColText("KOD")!=null)
    	{
    		cEU03PLUS.open(_browse.getNamedColText("KOD"));
    	}
    }
    else if (name.equals("PB_KALKULACE"))
    {
    	if (_browse.getNamedColText("KOD")!=null)
    	{
    		cEU03PLUS.openByKalk(_browse.getNamedColText("KOD"));
    	}
    }
    else if (name.equals("PB_PRACE"))
    {
    	if (_browse.getNamedColText("KOD")!=null)
    	{
      		cBrowseForm bf=applet.wtx("EU03PRACE");
        	String KOD = _browse.getNamedColText("KOD");
        	bf.browse.setPersistantWhereAndOrder("A.VYKONAVATEL='"+KOD.replace("'","''")+"'",null);
        	bf.browse.cols[bf.browse.colID("VYKONAVATEL")].defvalue=KOD;
      	}
    }
    else if (name.equals("PB_SALDO"))
    {
    	if (_browse.getNamedColText("KOD")!=null)
    	{
    		wro("saldo_zam.wro\u0007input=Y\u0007PRACOVNIK="+cApplet.string2WEB(_browse.getNamedColText("KOD")));
    	}
    }
    return true;
  }
}
