package crm;

public class TaskForm {
    public static crm.TaskForm createTaskForm() { return null; }
    public void clear() { }
    public void setBindParams(String params, String cond) { }
}
