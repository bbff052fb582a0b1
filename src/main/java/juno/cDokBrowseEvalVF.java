/*
 * Document browse handler for print templates chosen per row. Printing takes the report name from
 * DDOK followed by the FORM column, and a group print is refused when the selected rows use
 * different forms. Every other menu id goes to cDokBrowseEval.
 */
package juno;

import freelance.cApplet;
import freelance.cMenu;

public class cDokBrowseEvalVF extends cDokBrowseEval
{
  /**
   * Counts changes between non-empty FORM values across the selected rows, in order, and skips
   * blanks. For example, A, A, B gives 2, so the method returns true.
   */
  boolean is_moreForms()
  {
    int cnt=0;
    String form="";
    int coFO = browse.colID("FORM");
    int rows[] = browse.getTable().getSelectedRows();
    if(rows!=null) for (int i = 0; i < rows.length; i++)
    {      
      String f = cApplet.defStr(browse.getTableText(rows[i],coFO));
      if(!cApplet.nullStr(f)&&!f.equals(form)){
        cnt++;
        form = f;
      }
    }
    return cnt>1;
  }

  public boolean onMenu(cMenu menu)
  {
    switch(menu.menuId){
      case MSG_DOKPRINT: 
        if(getInt("ROK")!= 0){
          if(is_groupDokPrint()){
            if(is_moreForms()){
              cApplet.okBox("Hromadný tisk lze použít pouze na doklady, které mají stejný formulář.","Chyba");              
            }else
              wro(getText("DDOK") + getText("FORM") + "\007" + "input=Y"
                   +par("DOK_ID_LIST",selectedWhere(true,"A.")));
          }else
            wro(getText("DDOK") + getText("FORM") + "\007" + "input=Y" + "\007"
              + "ROK=" + getText("ROK") + "\007"
              + "DDOK=" + getText("DDOK") + "\007"
              + "PREFIX=" + getText("PREFIX") + "\007"
              + "CDOK=" + getText("CDOK"));
         }
         return true;
      default:
        return super.onMenu(menu);
    }
  }
}
