package juno;

import freelance.cUniEval;

/**
 * Price calculator of a stock document: computes the unit price of the current row of the
 * evaluator it is given. cSVEval and cOBEval load an implementation by the class name in the DB
 * parameter SV_kalkCena / OD_kalkCena, else they calculate themselves.
 */
public interface iKalkCena {
  /**
   * The evaluator passed in is the one whose current row gets the price.
   */
  public boolean iKalkCena(cUniEval eval);
}
