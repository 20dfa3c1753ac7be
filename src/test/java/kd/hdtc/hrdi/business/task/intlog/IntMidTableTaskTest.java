package kd.hdtc.hrdi.business.task.intlog;

import static kd.hdtc.hrdi.business.domain.adaptor.SyncFixtures.midRows;
import static kd.hdtc.hrdi.business.domain.adaptor.SyncFixtures.receive;
import static kd.hdtc.hrdi.business.domain.adaptor.SyncFixtures.row;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.IBizSyncDomainService;
import kd.hdtc.hrdi.business.domain.adaptor.SyncFixtures;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class IntMidTableTaskTest {
    @BeforeEach
    void reset() {
        MemoryStore.reset();
    }

    @Test
    void chosenFailedRowsAreSyncedAgainPerBatch() {
        String mid = SyncFixtures.midTable("hbss_credentialstype", "number", "name");
        SyncFixtures.sceneRule("hbss_credentialstype", "1");
        receive(mid, "B1", Arrays.asList(row("k1", "number", "ID"), row("k2", "number", "PP")));
        ServiceFactory.getService(IBizSyncDomainService.class).bizSync(mid, "B1", null, null, "0");
        DynamicObject k1 = midRows(mid, "B1").get("k1");
        assertEquals("1", k1.getString("hrdiintstatus"));
        HRBaseServiceHelper mids = new HRBaseServiceHelper(mid);
        DynamicObject fixed = mids.queryOne(k1.getPkValue());
        fixed.set("name", "Identity card");
        mids.save(new DynamicObject[] {fixed});

        Map<String, Object> params = new HashMap<>();
        params.put("intMidIds", Arrays.asList(k1.getLong("id")));
        params.put("midTableNumber", mid);
        IntMidTableTask task = new IntMidTableTask();
        task.run(RequestContext.get(), params);

        assertEquals("2", midRows(mid, "B1").get("k1").getString("hrdiintstatus"));
        assertEquals("1", midRows(mid, "B1").get("k2").getString("hrdiintstatus"));
        assertEquals(99, AbstractTask.getTaskInfo(task.getTaskId()).getProgress());
        DynamicObject[] logs = new HRBaseServiceHelper("hrdi_intlog").query("selectnumber,operatestatus",
            new QFilter[] {new QFilter("parent", "is not null", null)}, "id");
        assertEquals(k1.getString("hrdinumber"), logs[1].getString("selectnumber"));
        assertEquals("1", logs[1].getString("operatestatus"));
    }
}
