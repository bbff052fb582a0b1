package juno;

import freelance.cMenu;

public class tReklamace extends cDokBrowseEval {

	@Override
	public boolean onMenu(cMenu m) {
		switch (m.menuId) {
		case 32:
		case MSG_DOKEDIT:
			browse.openPF("REKLAMACE", "ROK,DOKLAD", "ROK,DOKLAD");
			break;
		case MSG_DOKPRINT:
			if (getInt("ROK") != 0)
				wro("REKLAMACE" + '\u0007' + "input=Y" + '\u0007' + "ROK=" + getText("ROK") + '\u0007' + "DOKLAD=" + getText("DOKLAD"));
			break;
		default:
			return super.onMenu(m);
		}
		return true;
	}

}
