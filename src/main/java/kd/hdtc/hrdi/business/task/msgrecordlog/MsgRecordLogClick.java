/*
 * Handles the click on the message-log retry scheduler task by opening a modal progress form that
 * is bound to the running task. When the task has already ended, it also asks the framework to
 * clear it. The job's parameters and the task id go into the form's custom parameters.
 */
package kd.hdtc.hrdi.business.task.msgrecordlog;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;

/**
 *消息日志补偿点击事件
 **/
public class MsgRecordLogClick extends AbstractTaskClick {

	/**
	 * The clear flag is set before the form is shown, so a finished task is still cleared even
	 * when showProgressForm returns early.
	 */
	@Override
	public void click(ClickEventArgs args) {
		TaskInfo taskInfo = queryTask();
		IFormView view = getParentView();
		if (taskInfo.isTaskEnd()) {
			args.setClearTask(true);
		}
		showProgressForm(view);
	}

	private void showProgressForm(IFormView view) {
		// A progress form that is already open is reused rather than stacked.
		if (isExistProgressForm()) {
			return;
		}
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("hrdi_msgrecordlogprocess");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);

		JobFormInfo jobFormInfo = getJobFormInfo();
		Map<String, Object> params = jobFormInfo.getJobInfo().getParams();
		showParameter.setCustomParams(params);
		showParameter.getCustomParams().put("taskId", getTaskId());
		// Falls back to the main view when no parent view is available, and silently does nothing
		// if neither exists.
		if (view == null) {
			view = getMainView();
		}
		if (view == null) {
			return;
		}
		view.showForm(showParameter);
		getMainView().sendFormAction(view);
		// Records the opened page id with the base class for later progress updates.
		setProgressPageId(showParameter.getPageId());
	}

	@Override
	public boolean release() {
		return true;
	}
}
