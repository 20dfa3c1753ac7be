/* Stand-in for the host platform (not part of the product): plug-in for clicks on a running task's notice; the host sets the job, task and views. */
package kd.bos.schedule.form;

import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.form.event.ClickEventArgs;

public abstract class AbstractTaskClick {
    private final JobFormInfo jobFormInfo = new JobFormInfo();
    private String taskId;
    private IFormView parentView;
    private IFormView mainView;
    private String progressPageId;

    public abstract void click(ClickEventArgs args);

    public abstract boolean release();

    /** The task's state as registered by its run. */
    public TaskInfo queryTask() {
        return taskId == null ? new TaskInfo() : AbstractTask.getTaskInfo(taskId);
    }

    public JobFormInfo getJobFormInfo() {
        return jobFormInfo;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public IFormView getParentView() {
        return parentView;
    }

    public void setParentView(IFormView parentView) {
        this.parentView = parentView;
    }

    public IFormView getMainView() {
        return mainView;
    }

    public void setMainView(IFormView mainView) {
        this.mainView = mainView;
    }

    public boolean isExistProgressForm() {
        return progressPageId != null;
    }

    public String getProgressPageId() {
        return progressPageId;
    }

    public void setProgressPageId(String progressPageId) {
        this.progressPageId = progressPageId;
    }
}
