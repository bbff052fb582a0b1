package juno;

import freelance.cMenu;

public class cCEDBrowseEval extends cDokBrowseEval {

  protected static final int MSG_KNIHOVANI=100010,MSG_ODKNIHOVANI=100011,MSG_UCTOVANI=100012,MSG_ODUCTOVANI=100013;
  public static final int MSG_DOKPROTOTYP=100014,MSG_DOKMSGSEND=100015,MSG_DOKHP=100016,MSG_DOKREP=100017;

  String nahled() {
    return ((cCEDBrowse)getForm()).nahled;
  }

  public boolean onMenu(cMenu menu) {
    switch (menu.menuId) {
      case 32:
        if (getInt("ROK")!=0) {
          if ("u".equals(nahled())) cDokForm.editRoz(getInt("ROK"),getText("DDOK"),getText("PREFIX"),getInt("CDOK")); 
          else cDokForm.edit(getInt("ROK"),getText("DDOK"),getText("PREFIX"),getInt("CDOK"));
        }
        return true;
      case MSG_DOKPRINT:
        if (getInt("ROK")!=0) {
          if ("u".equals(nahled())) wro(getText("DDOK")+'\u0007'+"input=Y"+'\u0007'+"ROK="+getText("ROK")+'\u0007'+"DDOK="+getText("DDOK")+
           '\u0007'+"PREFIX="+getText("PREFIX")+'\u0007'+"CDOK="+getText("CDOK"));
          else wro("UD"+'\u0007'+"input=Y"+'\u0007'+"ROK="+getText("ROK")+'\u0007'+"DDOK="+getText("DDOK")+
           '\u0007'+"PREFIX="+getText("PREFIX")+'\u0007'+"CDOK="+getText("CDOK"));
        }
        break;
    }
    return super.onMenu(menu);
  }

}
