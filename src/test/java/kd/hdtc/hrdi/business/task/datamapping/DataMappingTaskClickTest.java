/*
 * Tests DataMappingTaskClick with a stub view that records the forms it shows. The first click on
 * a running task opens the hrdi_mappingprogress form with the task id and batch number. Once the
 * task is marked ended, a click clears it without opening another form.
 */
package kd.hdtc.hrdi.business.task.datamapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.form.event.ClickEventArgs;

class DataMappingTaskClickTest {

    @Test
    void progressFormOpensOnceAndEndedTaskIsCleared() {
        List<FormShowParameter> shown = new ArrayList<>();
        // Only showForm records anything; sendFormAction does nothing.
        IFormView view = new IFormView() {
            public void showForm(FormShowParameter parameter) {
                shown.add(parameter);
            }

            public void sendFormAction(IFormView v) {
            }
        };
        DataMappingTaskClick click = new DataMappingTaskClick();
        click.setTaskId("task-1");
        click.setMainView(view);
        // The batch number put in the job params is what the progress form receives.
        click.getJobFormInfo().getJobInfo().getParams().put("batchnumber", "B1");

        ClickEventArgs running = new ClickEventArgs();
        click.click(running);
        assertFalse(running.isClearTask());
        assertEquals(1, shown.size());
        assertEquals("hrdi_mappingprogress", shown.get(0).getFormId());
        assertEquals("task-1", shown.get(0).getCustomParam("taskId"));
        assertEquals("B1", shown.get(0).getCustomParam("batchnumber"));
        // The click keeps the page id of the form it opened.
        assertEquals(shown.get(0).getPageId(), click.getProgressPageId());

        AbstractTask.getTaskInfo("task-1").setTaskEnd(true);
        ClickEventArgs ended = new ClickEventArgs();
        click.click(ended);
        assertTrue(ended.isClearTask());
        assertEquals(1, shown.size());
    }
}
