/*
 * Adds a browse button that asks for a new pairing number and sends it, together with the selected
 * record IDs, to the server call SVC_setSP_PARC.
 */
package juno;

import fastx.FastX;

import freelance.cApplet;

public class cSPBrowseEval extends cDokBrowseEval
{
  public boolean onValidate( String cmp )
  {
    if( !super.onValidate(cmp) ) return false;
    if( cmp.equals("PB_SETPARC") )
    {
      String lstSP = getSelectedIDList();
      if( nullStr(lstSP) ) return true;
      applet.inputBox("Nové párovací číslo","Hromadná změna");
      String sParc = applet.inputString();
      // A null input ends the action without changing anything.
      if( sParc==null ) return true;
      FastX.XFCALL xfc = applet.XFCALL(0);
      xfc.STRING(lstSP).STRING(sParc).CALL(cJunoEval.ECOTRON_LIB+"SVC_setSP_PARC");
      if( xfc.ok() )
      {
        // Non-empty text in the third argument is shown as an error; otherwise the browse is
        // refreshed.
        String res = xfc.ARGSTRING(2);
        if( !cApplet.nullStr(res) )
          applet.errText(res);
        else
          browse.refreshData();
      }
    }
    return true;
  }
}
