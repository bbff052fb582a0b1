/*
 * The form's save string is sent to FastX DX under the XMODULE exchange and APP, which falls back
 * to cApplet.APP. PB_OK closes with save, a non-empty reply appears in a message box, and a null
 * result fails the save.
 */
package juno;

import fastx.FastX;

import freelance.cApplet;
import freelance.cUniEval;

public class fXRInput extends cUniEval {

public void onCreate(String s) {
 super.onCreate(s);
 if (inForm()) {
  form.checkModifyOnCancel=false;
  }
 }

public boolean onValidate(String n) {
 if (!super.onValidate(n)) return false;
 if (n.equals("PB_OK")) {
  form.close(true);
  }
 return true;
 }

public boolean onCustomSave() { 
 String exchange=getText("XMODULE"), app=getText("APP");
 if (nullStr(app)) app=cApplet.APP;
 FastX.XRESULT fxr=cApplet.fastX().DX(app,exchange,form.saveString);
 if (fxr!=null) {
  if (!nullStr(fxr.data)) cApplet.okBox(fxr.data.trim(),"Zpráva");
  return true;
  }
 return false;
 }

}
