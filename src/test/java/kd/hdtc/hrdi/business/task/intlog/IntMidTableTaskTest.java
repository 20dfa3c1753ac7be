/*
 * Tests IntMidTableTask, which resyncs chosen rows of a middle table, and IntMidTableTaskClick,
 * which shows that task's progress. The first test runs a real bizSync so both rows of batch B1
 * end with status 1, gives one row the missing name, then passes only that row's id with the table
 * number to the task. The second test checks that clicks on a task that has not ended open the
 * progress form once, over the parent view rather than the main view, and send the parent view
 * through the main view.
 */
package kd.hdtc.hrdi.business.task.intlog;

import static kd.hdtc.hrdi.business.domain.adaptor.SyncFixtures.midRows;
import static kd.hdtc.hrdi.business.domain.adaptor.SyncFixtures.receive;
import static kd.hdtc.hrdi.business.domain.adaptor.SyncFixtures.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.IBizSyncDomainService;
import kd.hdtc.hrdi.business.domain.adaptor.SyncFixtures;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class IntMidTableTaskTest {
    @BeforeEach
    void reset() {
        // Resetting the store drops the middle tables, scene rules and logs made by earlier tests.
        MemoryStore.reset();
    }

    @Test
    void chosenFailedRowsAreSyncedAgainPerBatch() {
        // midTable creates a middle table for the credentials type with number and name columns;
        // its returned number is used as the entity name below.
        String mid = SyncFixtures.midTable("hbss_credentialstype", "number", "name");
        SyncFixtures.sceneRule("hbss_credentialstype", "1");
        // Both rows carry only a number and no name, and k1 is asserted to end the first sync with
        // status 1.
        receive(mid, "B1", Arrays.asList(row("k1", "number", "ID"), row("k2", "number", "PP")));
        // This first sync covers the whole batch B1, before any row is chosen for a retry.
        ServiceFactory.getService(IBizSyncDomainService.class).bizSync(mid, "B1", null, null, "0");
        DynamicObject k1 = midRows(mid, "B1").get("k1");
        assertEquals("1", k1.getString("hrdiintstatus"));
        HRBaseServiceHelper mids = new HRBaseServiceHelper(mid);
        // k1 is reloaded and saved with a name, so only the chosen row has changed data when the
        // task runs.
        DynamicObject fixed = mids.queryOne(k1.getPkValue());
        fixed.set("name", "Identity card");
        mids.save(new DynamicObject[] {fixed});

        Map<String, Object> params = new HashMap<>();
        // The task gets k1's id together with midTableNumber, the table that the id belongs to.
        params.put("intMidIds", Arrays.asList(k1.getLong("id")));
        params.put("midTableNumber", mid);
        IntMidTableTask task = new IntMidTableTask();
        task.run(RequestContext.get(), params);

        assertEquals("2", midRows(mid, "B1").get("k1").getString("hrdiintstatus"));
        // k2 was not chosen, so it keeps status 1 although it is in the same batch B1.
        assertEquals("1", midRows(mid, "B1").get("k2").getString("hrdiintstatus"));
        // The finished task reports 99 as its progress, not 100.
        assertEquals(99, AbstractTask.getTaskInfo(task.getTaskId()).getProgress());
        // Child logs are read ordered by id, and the second one is expected to carry k1's
        // hrdinumber and operatestatus 1.
        DynamicObject[] logs = new HRBaseServiceHelper("hrdi_intlog").query("selectnumber,operatestatus",
            new QFilter[] {new QFilter("parent", "is not null", null)}, "id");
        assertEquals(k1.getString("hrdinumber"), logs[1].getString("selectnumber"));
        assertEquals("1", logs[1].getString("operatestatus"));
    }

    @Test
    void clickOnTheRunningTaskOpensItsProgressFormOnceOverTheParentView() {
        List<FormShowParameter> shown = new ArrayList<>();
        List<IFormView> sent = new ArrayList<>();
        IFormView parent = new IFormView() {
            public void showForm(FormShowParameter parameter) {
                shown.add(parameter);
            }

            public void sendFormAction(IFormView view) {
            }
        };
        IntMidTableTaskClick click = new IntMidTableTaskClick();
        click.setTaskId("mid-task");
        click.setParentView(parent);
        // This main view throws if asked to show a form, so the test fails unless the progress
        // form goes to the parent view.
        click.setMainView(new IFormView() {
            public void showForm(FormShowParameter parameter) {
                throw new IllegalStateException("the parent view shows it");
            }

            public void sendFormAction(IFormView view) {
                sent.add(view);
            }
        });
        // midTableNumber from the job parameters must reach the progress form as a custom
        // parameter.
        click.getJobFormInfo().getJobInfo().getParams().put("midTableNumber", "hrdi_0credentialstype");

        ClickEventArgs args = new ClickEventArgs();
        // The second click on the same running task must not open a second progress form.
        click.click(args);
        click.click(args);

        // The task was never marked as ended, so the click must not clear it.
        assertFalse(args.isClearTask());
        assertEquals(1, shown.size());
        assertEquals("hrdi_intlogretryprogress", shown.get(0).getFormId());
        assertEquals("mid-task", shown.get(0).getCustomParam("taskId"));
        assertEquals("hrdi_0credentialstype", shown.get(0).getCustomParam("midTableNumber"));
        // The main view receives exactly one sendFormAction, and its argument is the parent view.
        assertEquals(Arrays.asList(parent), sent);
    }
}
