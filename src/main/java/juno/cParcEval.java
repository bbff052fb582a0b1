/*
 * Resolves a payment reference (PARC) for a partner and account through
 * XFunctions.UC_PARC_validate and keeps the results in the res fields. The String overload fills
 * these fields and computes KC as the returned DEV times the given rate, rounded to 2 places. The
 * cUniEval overloads then write the fields into the form's controls. The partner and account
 * passed to the constructor feed the lookup and are replaced by the returned ones.
 */
package juno;

import freelance.cApplet;
import freelance.cUniEval;

public class cParcEval {
  cApplet applet;

  public String resBAN_SPOJ, resVAR_SYMB, resSTRED, resKJ;
  public double resDEV, resKC;
  public String resMENA, resKONST;
  public String resPARTNER, resUCET;

  private int colcnt;

  public cParcEval(cApplet aApp,String partner,String ucet) {
    applet=aApp;
    resPARTNER=partner;
    resUCET=ucet;
  }

  public boolean validate(cUniEval eval, double kurz, boolean vydaj, boolean silne) {
    return validate(eval,kurz,vydaj,silne,false,false);
  }

  public boolean validate(cUniEval eval, double kurz, boolean vydaj, boolean silne, boolean laco, boolean overwriteParReturn) {
    if( validate(eval.getText("PARC"),kurz,vydaj,silne) ) {
      boolean alterr=cUniEval.alertInvalidControls;
      // Invalid-control alerts are off while fields are written and restored afterwards.
      cUniEval.alertInvalidControls=false;

      // With overwriteParReturn, PARTNER, VAR_SYMB, KC and DEV are filled only when empty or zero;
      // otherwise they are overwritten. laco negates both amounts.
      if(cApplet.nullStr(eval.getText("PARTNER")) || !overwriteParReturn ) eval.setText("PARTNER", resPARTNER);
      eval.setText("STRED",resSTRED);
      eval.setText("KJ",resKJ);
      eval.setText("BAN_SPOJ",resBAN_SPOJ);
      eval.setText("PUV_MENA",resMENA);
      eval.setText("KONST",resKONST);
      if(cApplet.nullStr(eval.getText("VAR_SYMB")) || !overwriteParReturn ) eval.setText("VAR_SYMB", resVAR_SYMB);
      if(0.0==cApplet.string2double(eval.getText("KC")) || !overwriteParReturn ) eval.setDouble("KC", laco?-resKC:resKC);
      if(0.0==cApplet.string2double(eval.getText("DEV")) || !overwriteParReturn ) eval.setDouble("DEV", laco?-resDEV:resDEV);

      cUniEval.alertInvalidControls=alterr;

      return true;
    }
    return false;
  }

  public boolean validate(String par, double kurz, boolean vydaj, boolean silne) {
    XFunctions.XRESULT_UC_PARC_stav ares = XFunctions.UC_PARC_validate(
      resUCET, resPARTNER , par,vydaj,silne
    );

    if (ares==null) return false;

    resBAN_SPOJ=ares.BAN_SPOJ;
    resVAR_SYMB=ares.PARC;
    resSTRED=ares.STRED;
    resKJ=ares.KJ;
    resDEV=ares.DEV;
    // Example: DEV 10.50 at rate 24.30 gives KC 255.15.
    resKC=cDokEval.round(resDEV*kurz,2);
    resMENA=ares.MENA;
    resKONST=ares.KONST;
    resPARTNER=ares.PARTNER;
    resUCET=ares.UCET;

    // The fields are filled before this check, so after an error they still hold the returned
    // values while the message is shown and false is returned.
    if(!cApplet.nullStr(ares.error)) {
      cApplet.okBox(ares.error,"Chyba");
      return false;
    }

    return true;
  }
}
