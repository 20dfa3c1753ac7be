/* Stand-in for the host platform (not part of the product): the job a task-click plug-in belongs to. */
package kd.bos.schedule.form;

import kd.bos.schedule.api.JobInfo;

public class JobFormInfo {
    private final JobInfo jobInfo = new JobInfo();

    public JobInfo getJobInfo() {
        return jobInfo;
    }
}
