/*
 * In browse mode, locks the DAT_UZAV column unless the SK|UZ| right is granted.
 */
package juno;

import freelance.cUniEval;

public class cNZ151 extends cUniEval {

  public void onCreate(String name) {
    super.onCreate(name);
    if (!inForm() && !cJunoEval.acmGranted("SK|UZ|")) browse.enableNamedCol("DAT_UZAV",false);
  }

}
