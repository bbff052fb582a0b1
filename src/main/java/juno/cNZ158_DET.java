/*
 * Restricts this NZ158 detail browse to the KOD of the open NZ158 browse form, and defaults new
 * rows to that KOD. It also keeps CENA_BD and CENA_SD in step, using a percentage chosen by the
 * DPHSK of the row's KOD in NZ158.
 */
package juno;

import freelance.cBrowseForm;
import freelance.cForm;
import freelance.cUniEval;

public class cNZ158_DET extends cUniEval
{
 String KOD=null;

 public void onCreate(String name)
  { super.onCreate(name);
    if (KOD==null)
     { cForm f=applet.getFormInsensitive("NZ158");
       if ((f!=null)&&(f instanceof cBrowseForm))
        { cBrowseForm fb=(cBrowseForm)f;
          KOD=fb.browse.getNamedColText("KOD");
        }
     }
    // The filter is applied only outside a form and when a KOD was found.
    if (!inForm() && KOD!=null)
     { browse.setPersistantWhereAndOrder("KOD='"+quoteSql(KOD)+"'","");
       browse.cols[browse.colID("KOD")].defvalue=KOD;
     }
  }

 public boolean onValidate(String name)
  { if (!super.onValidate(name)) return false;
    // With CENA_BD 100 and a rate of 21, CENA_SD becomes 100*121/100 = 121, and the reverse gives
    // 100*121/121 = 100.
    if (name.equals("CENA_BD"))
     setDouble("CENA_SD",
               getDouble("CENA_BD")*(100+dphp())/100);
    else
    if (name.equals("CENA_SD"))
     setDouble("CENA_BD",
               100*getDouble("CENA_SD")/(100+dphp()));
    return true;
  }

 double dphp()
  { sql.SqlImme("SELECT DPHSK FROM NZ158 WHERE KOD='"+
                quoteSql(getText("KOD"))+"'",1);
    int dphSK=sql.SqlImmeNextInt();
    // Any DPHSK other than 1 or 2 gives a rate of 0, so both prices stay equal.
    if (dphSK==2) return cDokEval.DPHHi();
    if (dphSK==1) return cDokEval.DPHLo();
    return 0;
  }

 private static String quoteSql(String s)
  { return s==null ? null : s.replace("'","''");
  }

};
