/* Stand-in for the host platform (not part of the product): the job a task-click plug-in belongs to. */
package kd.bos.schedule.form;

import kd.bos.schedule.api.JobInfo;

public class JobFormInfo {
    private JobInfo jobInfo;

    public JobFormInfo() {
        this(new JobInfo());
    }

    public JobFormInfo(JobInfo jobInfo) {
        this.jobInfo = jobInfo;
    }

    public JobInfo getJobInfo() {
        return jobInfo;
    }

    public void setJobInfo(JobInfo jobInfo) {
        this.jobInfo = jobInfo;
    }
}
