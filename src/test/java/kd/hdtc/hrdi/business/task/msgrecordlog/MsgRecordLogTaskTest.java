/*
 * Tests MsgRecordLogTask, which sends recorded outbound messages again over the outbound relations
 * of their integration source, and MsgRecordLogClick, which opens the task's progress form. Before
 * each test the store and the recorded microservice calls are cleared, and IscFlowService.execute
 * is registered so that its answer depends on the scheme number it gets: flow_bad gets an error
 * text, flow_down throws and any other number gets an empty text. The tests then read back each
 * record's operatestatus and error fields, the captured calls and the scheme logs written for the
 * sends.
 */
package kd.hdtc.hrdi.business.task.msgrecordlog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.hdtc.hrdbs.business.servicehelper.MSServiceHelper;
import kd.hdtc.hrdi.business.application.external.ICommonIntDomainService;
import kd.hdtc.hrdi.business.application.external.IPersonDomainService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.monitor.MonitorFixtures;
import kd.hdtc.hrdi.business.domain.monitor.bean.EventMsgRecordContentBean;
import kd.hdtc.hrdi.business.domain.monitor.entity.IMsgRecordLogEntityService;
import kd.hdtc.hrdi.common.pojo.FourFloorPersonIdEntry;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Retrying recorded outbound messages: each record is sent again over its outbound relations. */
class MsgRecordLogTaskTest {
    /**
     * Every assertion on a record's outcome reloads it from hrdi_msgrecordlog through this helper.
     */
    private final HRBaseServiceHelper records = new HRBaseServiceHelper("hrdi_msgrecordlog");

    @BeforeEach
    void reset() {
        MemoryStore.reset();
        // Clearing MSServiceHelper here means the call counts asserted in each test start from
        // zero.
        MSServiceHelper.clear();
        MonitorFixtures.iscUp();
        // the flow answers with an error text for flow_bad and fails for flow_down
        MSServiceHelper.register("IscFlowService", "execute", args -> {
            if ("flow_down".equals(args[0])) {
                throw new IllegalStateException("flow down");
            }
            Map<String, Object> result = new HashMap<>();
            result.put("errorMsg", "flow_bad".equals(args[0]) ? "rejected" : "");
            // The reply wraps the map four times, so errorMsg ends up at output, rtn, data,
            // result, errorMsg.
            return nest(nest(nest(nest(result, "result"), "data"), "rtn"), "output");
        });
    }

    /**
     * Wraps value in a new one-entry map under key; the handlers nest it four times to build the
     * reply shape.
     */
    private static Map<String, Object> nest(Object value, String key) {
        Map<String, Object> m = new HashMap<>();
        m.put(key, value);
        return m;
    }

    @Test
    void recordsAreResentAndGetTheirOutcome() {
        // All relations share this source system and subscriber SUB1, and every record below is
        // created for SUB1.
        DynamicObject sys = MonitorFixtures.sourceSys("DOWN");
        DynamicObject sub = MonitorFixtures.subscriber("SUB1");
        DynamicObject empSource = MonitorFixtures.intSource("hrpi_emp_integrate");
        // Each integration source gets its own flow scheme, so the scheme number decides the
        // outcome per record: person data uses flow_ok, admin org flow_bad and address flow_down.
        MonitorFixtures.outRelation(empSource, sys, "isc_service_flow", MonitorFixtures.scheme("isc_service_flow", "flow_ok"), sub);
        MonitorFixtures.outRelation(MonitorFixtures.intSource("haos_adminorgdetail"), sys, "isc_service_flow",
                MonitorFixtures.scheme("isc_service_flow", "flow_bad"), sub);
        MonitorFixtures.outRelation(MonitorFixtures.intSource("hrpi_peraddress"), sys, "isc_service_flow",
                MonitorFixtures.scheme("isc_service_flow", "flow_down"), sub);
        List<Long> ids = new ArrayList<>();
        // Each helper call here yields one record id, so ids follow the call order: person at 0,
        // org at 1, address at 2 and event at 3.
        ids.addAll(ServiceFactory.getService(IPersonDomainService.class).handlePersonMainInt(new FourFloorPersonIdEntry(1L, 2L, 3L, 4L),
                false, "hrpi", "1010", Collections.singletonList("hrpi_person"), "SUB1", "M1"));
        ids.addAll(ServiceFactory.getService(ICommonIntDomainService.class).handleCommonInt(Arrays.asList(7L, 8L),
                "haos_adminorgdetail", "SUB1", "C1"));
        ids.addAll(ServiceFactory.getService(IPersonDomainService.class).handlePersonAttachInt(Collections.singletonList(9L),
                true, "hrpi", "hrpi_peraddress", "SUB1", "A1"));
        // The event record goes over an isc_data_copy_trigger relation instead of a service flow,
        // with business keys 11 and 12 and operation save.
        EventMsgRecordContentBean event = new EventMsgRecordContentBean();
        event.setEventId("E1");
        event.setEntityNumber("hbss_credentialstype");
        event.setBusinessKeys(Arrays.asList("11", "12"));
        event.setOperation("save");
        ids.add(ServiceFactory.getService(IMsgRecordLogEntityService.class).saveEventMsgRecordLog(event,
                MonitorFixtures.outRelation(MonitorFixtures.intSource("hbss_credentialstype"), sys, "isc_data_copy_trigger",
                        MonitorFixtures.scheme("isc_data_copy_trigger", "trigger_1"))));
        assertEquals(4, ids.size());
        Map<String, Object> params = new HashMap<>();
        params.put("msgRecordLogIds", ids);

        MsgRecordLogTask task = new MsgRecordLogTask();
        task.run(RequestContext.get(), params);

        // The finished task reports 99 as its progress.
        assertEquals(99, AbstractTask.getTaskInfo(task.getTaskId()).getProgress());
        assertEquals("1", records.queryOne(ids.get(0)).getString("operatestatus"));
        DynamicObject bad = records.queryOne(ids.get(1));
        // flow_bad answered with the text rejected, so this record gets status 2 and that text as
        // errorinfo.
        assertEquals("2", bad.getString("operatestatus"));
        assertEquals("rejected", bad.getString("errorinfo"));
        DynamicObject down = records.queryOne(ids.get(2));
        // flow_down threw, so this record gets status 3 and the exception message is found in
        // errorinfo_tag.
        assertEquals("3", down.getString("operatestatus"));
        assertTrue(down.getString("errorinfo_tag").contains("flow down"));
        assertEquals("1", records.queryOne(ids.get(3)).getString("operatestatus"));
        // Four calls were made, one for each record, and element 2 of a captured call holds the
        // arguments passed to execute.
        List<Object[]> calls = MSServiceHelper.getCalls();
        assertEquals(4, calls.size());
        // For the trigger the arguments are the scheme number, one id entry holding the keys
        // written as [11,12], and null.
        assertEquals(Arrays.asList("trigger_1", Collections.singletonMap("id", "[11,12]"), null), Arrays.asList((Object[]) calls.get(3)[2]));
        // For the person record the four ids of FourFloorPersonIdEntry arrive as separate
        // one-element lists, followed by hrpi, false, 1010 and the entity list given to
        // handlePersonMainInt.
        assertEquals(Arrays.asList("flow_ok", Arrays.asList(Collections.singletonList(1L), Collections.singletonList(2L),
                Collections.singletonList(3L), Collections.singletonList(4L), "hrpi", false, "1010",
                Collections.singletonList("hrpi_person"))), Arrays.asList((Object[]) calls.get(0)[2]));
        HRBaseServiceHelper scmLogs = new HRBaseServiceHelper("hrdi_inteschemelog");
        // Two scheme logs exist after the four sends; the one numbered flow_ok is checked field by
        // field.
        assertEquals(2, scmLogs.count("hrdi_inteschemelog", null));
        DynamicObject okLog = scmLogs.queryOne("id,number,inttype,intscm,intresource,excutetime,creator",
                new kd.bos.orm.query.QFilter[]{new kd.bos.orm.query.QFilter("number", "=", "flow_ok")});
        assertEquals("isc_service_flow", okLog.getString("inttype"));
        assertEquals("flow_ok", okLog.getString("intscm.number"));
        // intresource points at the person source whose relation carried flow_ok, and creator is
        // the current user 10001.
        assertEquals(empSource.getPkValue(), okLog.get("intresource.id"));
        assertEquals(10001L, okLog.get("creator.id"));
        assertNotNull(okLog.getDate("excutetime"));

        List<FormShowParameter> shown = new ArrayList<>();
        MsgRecordLogClick click = new MsgRecordLogClick();
        // The click reads its job parameters from the same map the task ran with.
        click.getJobFormInfo().getJobInfo().setParams(params);
        click.setTaskId(task.getTaskId());
        click.setMainView(new IFormView() {
            public void showForm(FormShowParameter parameter) {
                shown.add(parameter);
            }

            public void sendFormAction(IFormView view) {
            }
        });
        ClickEventArgs args = new ClickEventArgs();
        click.click(args);
        // The task has ended, so the click sets clearTask, and clicking twice still shows only one
        // progress form.
        click.click(args);
        assertTrue(args.isClearTask());
        assertEquals(1, shown.size());
        assertEquals("hrdi_msgrecordlogprocess", shown.get(0).getFormId());
        assertEquals(task.getTaskId(), shown.get(0).getCustomParam("taskId"));
    }

    @Test
    void noErrorTextFinishesAndRecordsWithoutRelationStayOpen() {
        // This test replaces the handler with one whose reply has no errorMsg key at all.
        MSServiceHelper.register("IscFlowService", "execute", args -> nest(nest(nest(nest(new HashMap<>(), "result"), "data"), "rtn"), "output"));
        DynamicObject sys = MonitorFixtures.sourceSys("DOWN");
        DynamicObject sub = MonitorFixtures.subscriber("SUB1");
        DynamicObject source = MonitorFixtures.intSource("haos_adminorgdetail");
        DynamicObject rel = MonitorFixtures.outRelation(source, sys, "isc_service_flow", MonitorFixtures.scheme("isc_service_flow", "flow_ok"), sub);
        ICommonIntDomainService commonInt = ServiceFactory.getService(ICommonIntDomainService.class);
        Long sent = commonInt.handleCommonInt(Arrays.asList(7L), "haos_adminorgdetail", "SUB1", "C1").get(0);
        // orphan is created while the relation is still enabled but is only run after the relation
        // is disabled.
        Long orphan = commonInt.handleCommonInt(Arrays.asList(8L), "haos_adminorgdetail", "SUB1", "C2").get(0);
        Map<String, Object> params = new HashMap<>();
        params.put("msgRecordLogIds", Arrays.asList(sent));
        new MsgRecordLogTask().run(RequestContext.get(), params);
        // Running the same record twice makes two calls but, as asserted below, leaves a single
        // scheme log.
        new MsgRecordLogTask().run(RequestContext.get(), params);
        // Setting enable to 0 and saving the relation leaves the orphan without an outbound
        // relation, so its run makes no call.
        rel.set("enable", "0");
        new HRBaseServiceHelper("hrdi_intrelation").save(new DynamicObject[]{rel});
        params.put("msgRecordLogIds", Arrays.asList(orphan));
        new MsgRecordLogTask().run(RequestContext.get(), params);
        MsgRecordLogTask noIds = new MsgRecordLogTask();
        // A task run without any msgRecordLogIds parameter still ends with progress 99.
        noIds.run(RequestContext.get(), new HashMap<>());

        assertEquals("1", records.queryOne(sent).getString("operatestatus"));
        // A reply without errorMsg ends the record with status 1 and an empty errorinfo.
        assertEquals("", records.queryOne(sent).getString("errorinfo"));
        // The orphan, which had no relation to send over, stays at status 0.
        assertEquals("0", records.queryOne(orphan).getString("operatestatus"));
        // Only the two runs of sent reach the flow; the orphan run and the run with no ids add no
        // call.
        assertEquals(2, MSServiceHelper.getCalls().size());
        assertEquals(1, new HRBaseServiceHelper("hrdi_inteschemelog").count("hrdi_inteschemelog", null));
        assertEquals(99, AbstractTask.getTaskInfo(noIds.getTaskId()).getProgress());
    }
}
