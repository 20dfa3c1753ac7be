/*
 * Tests that the person and common integration services write hrdi_msgrecordlog rows for the
 * outbound relations that match a message. One source system gets four relations: two on the
 * employee source for subscribers SUB1 and SUB2, one on the admin org source, and one on the
 * address source, each of the last two with a different scheme type. All three calls use SUB1, and
 * only two rows result, one from the main call and one from the common call.
 */
package kd.hdtc.hrdi.business.application.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.monitor.MonitorFixtures;
import kd.hdtc.hrdi.business.domain.monitor.bean.PersonSubMsgRecordContentBean;
import kd.hdtc.hrdi.common.pojo.FourFloorPersonIdEntry;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Recording outbound change messages (hrdi_msgrecordlog) for the subscribed outbound relations. */
class CommonIntDomainServiceTest {
    private final ICommonIntDomainService commonInt = ServiceFactory.getService(ICommonIntDomainService.class);
    private final IPersonDomainService person = ServiceFactory.getService(IPersonDomainService.class);
    /**
     * Reads back the rows that the services under test have written.
     */
    private final HRBaseServiceHelper records = new HRBaseServiceHelper("hrdi_msgrecordlog");

    @BeforeEach
    void reset() {
        MemoryStore.reset();
    }

    @Test
    void oneRecordPerRelationSubscribedToTheMessage() {
        DynamicObject sys = MonitorFixtures.sourceSys("DOWN");
        DynamicObject flow = MonitorFixtures.scheme("isc_service_flow", "flow_emp");
        DynamicObject sub1 = MonitorFixtures.subscriber("SUB1");
        DynamicObject empSource = MonitorFixtures.intSource("hrpi_emp_integrate");
        // rel is kept to compare its intsource with the recorded row. The next relation differs
        // from it only in subscriber SUB2.
        DynamicObject rel = MonitorFixtures.outRelation(empSource, sys, "isc_service_flow", flow, sub1);
        MonitorFixtures.outRelation(empSource, sys, "isc_service_flow", flow, MonitorFixtures.subscriber("SUB2"));
        DynamicObject orgSource = MonitorFixtures.intSource("haos_adminorgdetail");
        // Same subscriber and flow, but on the admin org source with scheme type
        // isc_data_copy_trigger.
        MonitorFixtures.outRelation(orgSource, sys, "isc_data_copy_trigger", flow, sub1);
        // Address source with scheme type isc_apic_for_external_api; the attach call below returns
        // no ids for it.
        MonitorFixtures.outRelation(MonitorFixtures.intSource("hrpi_peraddress"), sys, "isc_apic_for_external_api", flow, sub1);

        // Arguments are ids 1 to 4, variation type "1010", entity list hrpi_person, subscriber
        // SUB1 and message number M1.
        List<Long> main = person.handlePersonMainInt(new FourFloorPersonIdEntry(1L, 2L, 3L, 4L), false, "hrpi", "1010",
                Collections.singletonList("hrpi_person"), "SUB1", "M1");
        List<Long> common = commonInt.handleCommonInt(Arrays.asList(7L, 8L), "haos_adminorgdetail", "SUB1", "C1");
        List<Long> attach = person.handlePersonAttachInt(Arrays.asList(9L), true, "hrpi", "hrpi_peraddress", "SUB1", "A1");

        assertEquals(1, main.size());
        assertEquals(1, common.size());
        assertTrue(attach.isEmpty());
        // Two rows in total: one from the main call, one from the common call and none from
        // attach. So the relation for SUB2 gets no record.
        assertEquals(2, records.count("hrdi_msgrecordlog", null));
        DynamicObject m = records.queryOne(main.get(0));
        // The main person message is stored with msgtype "2" and operatestatus "0", while the
        // common message below uses msgtype "3".
        assertEquals("2", m.getString("msgtype"));
        assertEquals("M1", m.getString("msgnumber"));
        assertEquals("0", m.getString("operatestatus"));
        assertEquals(rel.get("intsource.id"), m.get("intsource.id"));
        assertEquals(sys.getPkValue(), m.get("sourcesys.id"));
        // The message content is JSON big text. Parsed back, its entity number is the relation's
        // source, hrpi_emp_integrate, and not the hrpi_person passed in.
        PersonSubMsgRecordContentBean bean = JSONObject.parseObject(DynamicObjectUtils.getBigText(m, "msgcontent"),
                PersonSubMsgRecordContentBean.class);
        assertEquals("hrpi_emp_integrate", bean.getEntityNumber());
        // cmpempId is the third constructor argument, so it is 3.
        assertEquals(Long.valueOf(3L), bean.getFourFloorPersonIdEntry().getCmpempId());
        assertEquals("1010", bean.getVariationType());
        DynamicObject c = records.queryOne(common.get(0));
        assertEquals("3", c.getString("msgtype"));
        assertEquals(orgSource.getPkValue(), c.get("intsource.id"));
        // Ids 7 and 8 are written as a JSON array under idList.
        assertTrue(DynamicObjectUtils.getBigText(c, "msgcontent").contains("\"idList\":[7,8]"));
    }
}
