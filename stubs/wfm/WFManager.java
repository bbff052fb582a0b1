package wfm;

public class WFManager {
    public static String WRL_PROP_DEL2;
    public static wfm.WFManager getDefault() { return null; }
    public static void WFM_addToolButton(javax.swing.JToolBar tb) { }
    public void registerTypeHandler(String type, wfm.WFManager.TypeHandler h) { }
    public String getWRLId(String WRL) { return null; }
    public String getWRLType(String WRL) { return null; }
    public void WFM_instance(String type, String WRL) { }
    public static class TypeHandler {
        protected wfm.WFManager MANAGER;
        public TypeHandler() {}
        public TypeHandler(wfm.WFManager manager, String name) {}
        public void displaySubject(String WRL) { }
        public String createMenuName() { return null; }
        public void createInstance(int mode) { }
        public void addToolButton(javax.swing.JToolBar tb) { }
    }
}
