/* Stand-in for the host platform (not part of the product): the state of one task run (progress, end). */
package kd.bos.schedule.api;

public class TaskInfo {
    private int progress;
    private boolean taskEnd;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isTaskEnd() {
        return taskEnd;
    }

    public void setTaskEnd(boolean taskEnd) {
        this.taskEnd = taskEnd;
    }
}
