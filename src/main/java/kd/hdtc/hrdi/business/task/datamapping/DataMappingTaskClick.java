/*
 * Handles clicks on the running initial data mapping job. It fetches the task's state, asks for
 * the task to be cleared once it has ended, and opens the modal progress form hrdi_mappingprogress
 * unless one is already open, passing the job's parameters plus the task id.
 */
package kd.hdtc.hrdi.business.task.datamapping;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;

/**
 * 初始化数据档案关系处理定时任务触发点击
 *
 */
public class DataMappingTaskClick extends AbstractTaskClick {
    @Override
    public void click(ClickEventArgs clickEventArgs) {
        // 展示进度条，先查询任务信息
        TaskInfo taskInfo = queryTask();
        IFormView parentView = getParentView();
        // 任务结束后关闭进度条
        if (taskInfo.isTaskEnd()) {
            // The progress form is still opened after this, even for an ended task.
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
        showParameter.setFormId("hrdi_mappingprogress");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCaption(ResManager.loadKDString("初始化映射关系同步", "DataMappingTask_1", "hdtc-hrdi-business"));
        JobFormInfo jobFormInfo = getJobFormInfo();
        Map<String, Object> params = jobFormInfo.getJobInfo().getParams();
        showParameter.setCustomParams(params);
        // 传递taskId到进度条页面
        showParameter.getCustomParams().put("taskId", getTaskId());
        // Falls back to the main view when there is no parent view; with neither, nothing is shown
        // and no page id is stored.
        if (view == null) {
            view = getMainView();
        }
        if (view == null) {
            return;
        }
        view.showForm(showParameter);
        getMainView().sendFormAction(view);
        // Reached only after showForm, so the stored page id always belongs to a form that was
        // opened.
        setProgressPageId(showParameter.getPageId());
    }

    @Override
    public boolean release() {
        return true;
    }
}
