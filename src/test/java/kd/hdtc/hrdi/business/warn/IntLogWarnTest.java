/*
 * Runs the early-warning engine over hrdi_intlog with IntLogWarnWriteOut,
 * IntLogWarnCustomReceiver, IntLogWarnMessageCompiler and IntLogWarnMessageHandler plugged into
 * one scheme. failedLog saves a log as a given user and then updates its status, and the scheme
 * selects logs whose warnstatus is 1. The first test expects warned logs to move to warnstatus 2
 * so a second run finds nothing, one hrdi_intwarnlog holding the text and the log numbers, and a
 * content link built from the domain.contextUrl property and that warn log's id. The second test
 * covers empty warn data and a missing template or field list.
 */
package kd.hdtc.hrdi.business.warn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.EarlyWarnEngine;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.monitor.IIntLogDomainService;
import kd.hdtc.hrdi.business.domain.monitor.MonitorFixtures;
import kd.hdtc.hrdi.business.domain.monitor.bo.IntLogBuilder;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** The early-warning scheme on failed integration logs, run with its four plug-ins. */
class IntLogWarnTest {
    private final IIntLogDomainService logService = ServiceFactory.getService(IIntLogDomainService.class);

    @BeforeEach
    void reset() {
        MemoryStore.reset();
        // The content link is built from this property, so the expected URL in the first test
        // starts with it.
        System.setProperty("domain.contextUrl", "http://127.0.0.1:8000/ierp");
    }

    @AfterEach
    void user() {
        // failedLog changes the shared current user, so the default user 10001 is put back after
        // each test.
        RequestContext.get().setCurrUserId(10001L);
    }

    private String failedLog(long userId, String status) {
        // The user set here is current when the log is saved, which makes it the modifier the
        // warning is later sent to.
        RequestContext.get().setCurrUserId(userId);
        DynamicObject log = new IntLogBuilder().setEntityNumber("hrpi_person").setBatchNumber("B1").setOperateStatus("0").build();
        logService.saveIntLog(log);
        // Statuses 3 and 4 bring a log into the warning while status 1 does not, as the three logs
        // in the first test show.
        logService.updateIntLog(log.getLong("id"), status, "row failed", null);
        return log.getString("number");
    }

    /**
     * Builds a scheme that selects logs with warnstatus 1 and names the four plug-ins by class
     * name.
     */
    private EarlyWarnEngine.Scheme scheme(String template, List<String> fields) {
        EarlyWarnEngine.Scheme s = new EarlyWarnEngine.Scheme();
        s.entity = "hrdi_intlog";
        s.condition = new QFilter[]{new QFilter("warnstatus", "=", "1")};
        s.template = template;
        s.fields = fields;
        s.writeOut = IntLogWarnWriteOut.class.getName();
        s.receiver = IntLogWarnCustomReceiver.class.getName();
        s.compiler = IntLogWarnMessageCompiler.class.getName();
        s.handler = IntLogWarnMessageHandler.class.getName();
        return s;
    }

    @Test
    void failedLogsAreWarnedOnceToTheirModifiers() {
        // User 20002 is saved to bos_user so that both modifiers exist as users.
        MonitorFixtures.save("bos_user", "id", 20002L, "number", "u2", "name", "u2");
        String a = failedLog(10001L, "3");
        String b = failedLog(20002L, "4");
        failedLog(20002L, "1");
        EarlyWarnEngine.Scheme s = scheme("${intFailCount} failed: ${intLogViewUrl}", Arrays.asList("intFailCount", "intLogViewUrl"));

        // Both failing logs are merged into one sent message rather than one per log.
        List<EarlyWarnEngine.Sent> sent = EarlyWarnEngine.run(s);

        assertEquals(1, sent.size());
        // The receivers are the two modifiers, 10001 and 20002, compared as sets.
        assertEquals(new HashSet<>(Arrays.asList(10001L, 20002L)), new HashSet<>(sent.get(0).receiverIds));
        DynamicObject[] warnLogs = new HRBaseServiceHelper("hrdi_intwarnlog").query("id,intnumber,warninfo", null);
        assertEquals(1, warnLogs.length);
        // The link carries the id of the warn log written by this run as intWarnLogId.
        String url = "http://127.0.0.1:8000/ierp/index.html?formId=bos_list&billFormId=hrdi_intlog&type=list&intWarnLogId="
                + warnLogs[0].getPkValue();
        assertEquals(url, sent.get(0).info.getContentUrl());
        // intFailCount is 2 for logs a and b, and intLogViewUrl is the same link as the content
        // URL.
        assertEquals("2 failed: " + url, sent.get(0).text);
        assertEquals(sent.get(0).text, warnLogs[0].getString("warninfo"));
        // intnumber holds the warned log numbers joined by commas.
        assertEquals(new HashSet<>(Arrays.asList(a, b)), new HashSet<>(Arrays.asList(warnLogs[0].getString("intnumber").split(","))));
        for (DynamicObject log : logService.queryListByNumberList(Arrays.asList(a, b))) {
            assertEquals("2", log.getString("warnstatus"));
        }
        // Both logs now have warnstatus 2, so a second run selects nothing and sends nothing.
        assertTrue(EarlyWarnEngine.run(s).isEmpty());

        failedLog(10001L, "3");
        // With intLogViewUrl left out of the fields, the message carries no content URL.
        List<EarlyWarnEngine.Sent> noLink = EarlyWarnEngine.run(scheme("${intFailCount} failed", Arrays.asList("intFailCount")));
        assertEquals("1 failed", noLink.get(0).text);
        assertNull(noLink.get(0).info.getContentUrl());
    }

    @Test
    void emptyWarnDataOrTemplateWritesNothing() {
        // An empty warn data list writes no warn log.
        new IntLogWarnWriteOut().writeOut(new DynamicObjectCollection(), new EarlyWarnContext());
        assertEquals(0, new HRBaseServiceHelper("hrdi_intwarnlog").count("hrdi_intwarnlog", null));

        failedLog(10001L, "3");
        // The context holds scheme number s and every intlog row, read with id and number.
        EarlyWarnContext ctx = new EarlyWarnContext("s", QueryServiceHelper.query("hrdi_intlog", "id,number", null));
        new IntLogWarnWriteOut().writeOut(ctx.getWarnDataList(), ctx);
        // A null template or a null field list gives an empty merged message.
        assertEquals("", new IntLogWarnMessageCompiler().getMergeMessage(null, Arrays.asList("intFailCount"), ctx));
        assertEquals("", new IntLogWarnMessageCompiler().getMergeMessage("${intFailCount}", null, ctx));
        // writeOut put the new warn log's id into the context under intWarnLogId, and with no
        // compiled message its warninfo is empty.
        DynamicObject warnLog = new HRBaseServiceHelper("hrdi_intwarnlog").queryOne(ctx.getCustomData("intWarnLogId"));
        assertEquals("", warnLog.getString("warninfo"));
    }
}
