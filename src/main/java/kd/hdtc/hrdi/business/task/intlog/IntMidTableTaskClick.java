/*
 * Handles clicks on the running middle-table retry job and opens the same hrdi_intlogretryprogress
 * modal form as the log retry job. It fetches the task's state, asks for the task to be cleared
 * once it has ended, and shows the form unless one is already open, with the job's parameters and
 * the task id.
 */
package kd.hdtc.hrdi.business.task.intlog;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;

public class IntMidTableTaskClick extends AbstractTaskClick {
    @Override
    public void click(ClickEventArgs clickEventArgs) {
        // 展示进度条，先查询任务信息
        TaskInfo taskInfo = queryTask();
        IFormView parentView = getParentView();
        // 任务结束后关闭进度条
        if (taskInfo.isTaskEnd()) {
            // Clearing is requested, yet the form is still opened below for an ended task.
            clickEventArgs.setClearTask(true);
        }
        // 展示进度条
        showProgressForm(parentView);
    }

    private void showProgressForm(IFormView view) {
        // 进度条已显示，不再显示
        if (isExistProgressForm()) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        // 定时任务执行时绑定的进度条
        showParameter.setFormId("hrdi_intlogretryprogress");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        JobFormInfo jobFormInfo = getJobFormInfo();
        Map<String, Object> params = jobFormInfo.getJobInfo().getParams();
        showParameter.setCustomParams(params);
        // 传递taskId到进度条页面
        showParameter.getCustomParams().put("taskId", getTaskId());
        // Falls back to the main view when the parent view is missing; with neither, no form opens
        // and no page id is stored.
        if (view == null) {
            view = getMainView();
        }
        if (view == null) {
            return;
        }
        view.showForm(showParameter);
        getMainView().sendFormAction(view);
        setProgressPageId(showParameter.getPageId());
    }

    @Override
    public boolean release() {
        return true;
    }
}
