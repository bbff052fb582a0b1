/* Stand-in for the CRM module's task form, which is not part of this program: it shows the binding
   of the new task it is given. */
package crm;

public class TaskForm {
    String params, cond;

    public static TaskForm createTaskForm() { return new TaskForm(); }

    public void clear() { params = cond = null; }

    public void setBindParams(String params, String cond) {
        this.params = params;
        this.cond = cond;
        freelance.cApplet.okBox("CRM: nový úkol " + cond, "CRM");
    }
}
