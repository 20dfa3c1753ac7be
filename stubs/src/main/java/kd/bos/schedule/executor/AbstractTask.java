/* Stand-in for the host platform (not part of the product): a scheduled task; run() executes it and records its progress and end in the task registry. */
package kd.bos.schedule.executor;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.TaskInfo;

public abstract class AbstractTask {
    private static final Map<String, TaskInfo> TASKS = new ConcurrentHashMap<>();
    private final String taskId = UUID.randomUUID().toString().replace("-", "");

    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;

    /** Runs execute as the scheduler would: the task is registered, then marked ended. */
    public void run(RequestContext requestContext, Map<String, Object> params) {
        TaskInfo info = getTaskInfo(taskId);
        try {
            execute(requestContext, params);
        } finally {
            info.setTaskEnd(true);
        }
    }

    public String getTaskId() {
        return taskId;
    }

    protected void feedbackProgress(int progress) {
        getTaskInfo(taskId).setProgress(progress);
    }

    /** The registered state of a task (created on first use). */
    public static TaskInfo getTaskInfo(String taskId) {
        return TASKS.computeIfAbsent(taskId, k -> new TaskInfo());
    }
}
