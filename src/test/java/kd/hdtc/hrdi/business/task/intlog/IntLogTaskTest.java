/*
 * Tests the retry path for integration logs. IntLogTask is run with only a parent log's id and
 * must resync the middle-table rows that its child logs left in a service exception.
 * IntLogTaskClick must turn a click on a retry that has ended into a cleared task and a progress
 * form on the main view. Before each test the in-memory store and HRMServiceHelper are reset, so
 * no fixture or recorded state from one test reaches the next.
 */
package kd.hdtc.hrdi.business.task.intlog;

import static kd.hdtc.hrdi.business.domain.adaptor.SyncFixtures.midRows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.hdtc.hrdi.business.domain.adaptor.SyncFixtures;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

class IntLogTaskTest {
    @BeforeEach
    void reset() {
        // MemoryStore holds every entity the tests save, so clearing it keeps counts exact, such
        // as the single credentials type asserted below.
        MemoryStore.reset();
        HRMServiceHelper.clear();
    }

    @Test
    void retryingAParentLogResyncsTheRowsItsChildrenLeftInServiceException() {
        // The fixture builds a batch whose rows ended in a service exception and returns the
        // middle table number that midRows reads back.
        String mid = SyncFixtures.serviceExceptionBatch();
        HRBaseServiceHelper logs = new HRBaseServiceHelper("hrdi_intlog");
        // The parent is picked as the log with an empty parent field, and only its id goes to the
        // task, so the task itself must reach the child logs.
        DynamicObject parent = logs.queryOne("id", new QFilter[] {new QFilter("parent", "is null", null)});
        // The target service is brought up only now, after the batch failed, which is what lets
        // this retry succeed.
        SyncFixtures.serviceUp("hbss_credentialstype");

        // The task reads the ids from the intLogIds parameter as a list of Long.
        new IntLogTask().run(RequestContext.get(), Collections.singletonMap("intLogIds",
            Collections.singletonList(parent.getLong("id"))));

        DynamicObject row = midRows(mid, "B1").get("k1");
        assertEquals("2", row.getString("hrdiintstatus"));
        assertFalse(row.getBoolean("is_exception"));
        // The single child log is expected to record operatestatus 1 and a retrycount raised from
        // this one run to 1.
        DynamicObject child = logs.queryOne("operatestatus,retrycount", new QFilter[] {new QFilter("parent", "is not null", null)});
        assertEquals("1", child.getString("operatestatus"));
        assertEquals(1L, child.getLong("retrycount"));
        // Exactly one credentials type exists afterwards, so the resynced row reached the target
        // entity once.
        assertEquals(1, new HRBaseServiceHelper("hbss_credentialstype").count("hbss_credentialstype", null));
    }

    @Test
    void clickOnAnEndedRetryClearsTheTaskAndShowsItsProgressOnTheMainView() {
        List<FormShowParameter> shown = new ArrayList<>();
        IntLogTaskClick click = new IntLogTaskClick();
        click.setTaskId("retry-task");
        // The anonymous view collects each form it is asked to show instead of opening it.
        click.setMainView(new IFormView() {
            public void showForm(FormShowParameter parameter) {
                shown.add(parameter);
            }

            public void sendFormAction(IFormView view) {
            }
        });
        // The ids placed in the job parameters must reach the progress form unchanged as its
        // intLogIds.
        click.getJobFormInfo().getJobInfo().getParams().put("intLogIds", Arrays.asList(7L));
        // Marking the task as ended is what the click has to turn into clearTask on the event
        // args.
        AbstractTask.getTaskInfo("retry-task").setTaskEnd(true);

        ClickEventArgs args = new ClickEventArgs();
        click.click(args);

        assertTrue(args.isClearTask());
        assertEquals(1, shown.size());
        assertEquals("hrdi_intlogretryprogress", shown.get(0).getFormId());
        assertEquals("retry-task", shown.get(0).getCustomParam("taskId"));
        assertEquals(Arrays.asList(7L), shown.get(0).getCustomParam("intLogIds"));
        // The click keeps the page id of the progress form it opened and returns it from
        // getProgressPageId.
        assertEquals(shown.get(0).getPageId(), click.getProgressPageId());
    }
}
