/*
 * Tests the enabled-relation queries of the integration relation service. Setup stores two
 * integration sources (org and position), two source systems, a service flow, a data copy trigger,
 * a subscriber SUB1 and three relations, all on the org source. R_IN is inbound on SYS1 via the
 * flow and lists SUB1; R_OUT is outbound on SYS2 via the trigger; R_OFF is outbound on SYS1 but
 * disabled. The queries filter by direction, source, system, integration type, subscriber or
 * exclusion list, and none returns R_OFF. The second test groups scheme ids by type through
 * IntRelationServiceHelper.
 */
package kd.hdtc.hrdi.business.domain.intgovern;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.datamapping.MappingFixtures;
import kd.hdtc.hrdi.business.servicehelper.IntRelationServiceHelper;

class IntRelationDomainServiceTest {
    private static final String ORG = "haos_adminorgdetail";
    private final IIntRelationDomainService service = ServiceFactory.getService(IIntRelationDomainService.class);
    private DynamicObject source;
    private DynamicObject sys1;
    private DynamicObject flow;
    private DynamicObject trigger;
    private DynamicObject in;
    private DynamicObject out;

    @BeforeEach
    void setUp() {
        // Clears the in-memory rows so each test builds the same setup from empty.
        MemoryStore.reset();
        MappingFixtures.entityObjects(ORG, "hbpm_position_api");
        // All three relations use this org source; the position source has none, so queries for it
        // come back empty.
        source = MappingFixtures.save("hrdi_intsource", "number", "S_ORG", "enable", "1", "entityobj", ORG);
        MappingFixtures.save("hrdi_intsource", "number", "S_POS", "enable", "1", "entityobj", "hbpm_position_api");
        sys1 = MappingFixtures.sourceSys("SYS1");
        DynamicObject sys2 = MappingFixtures.sourceSys("SYS2");
        flow = MappingFixtures.save("isc_service_flow", "number", "flow1", "enable", "1");
        trigger = MappingFixtures.save("isc_data_copy_trigger", "number", "trig1", "enable", "1");
        // Only R_IN lists this subscriber.
        DynamicObject sub = MappingFixtures.save("hrcs_msgsubscriber", "number", "SUB1", "msgsubno", "SUB1", "substatus", "1");
        in = relation("R_IN", "1", sys1, "isc_service_flow", flow, "1", sub);
        out = relation("R_OUT", "2", sys2, "isc_data_copy_trigger", trigger, "1");
        // R_OFF is disabled, so no enable query below returns it.
        relation("R_OFF", "2", sys1, "isc_service_flow", flow, "0");
    }

    /**
     * Stores an integration relation on the org source with the given direction, system, type,
     * scheme, enable flag and subscribers.
     */
    private DynamicObject relation(String number, String direction, DynamicObject sys, String type, DynamicObject scheme,
                                   String enable, DynamicObject... subscribers) {
        return MappingFixtures.save("hrdi_intrelation", "number", number, "enable", enable, "intdirection", direction,
                "intsource", source, "sourcesys", sys, "inttype", type, "intscm", scheme, "msgsubscriber", Arrays.asList(subscribers));
    }

    /**
     * Numbers are sorted so the assertions do not depend on the order rows come back in.
     */
    private static List<String> numbers(DynamicObject[] rows) {
        return Stream.of(rows).map(r -> r.getString("number")).sorted().collect(Collectors.toList());
    }

    @Test
    void enabledRelationsOfASourceFilterByDirectionSystemTypeAndSubscriber() {
        // Direction "2" on the org source gives R_OUT alone, since R_OFF is disabled.
        assertEquals(Collections.singletonList("R_OUT"), numbers(service.queryEnableData("2", source.getLong("id"), null)));
        // With a null direction and SYS1, only R_IN qualifies.
        assertEquals(Collections.singletonList("R_IN"), numbers(service.queryEnableData(null, source.getLong("id"), sys1.getLong("id"))));
        // A null source id yields no rows rather than every row.
        assertEquals(0, service.queryEnableData("2", (Long) null, null).length);
        // Queried by entity number with no direction, both enabled relations match.
        assertEquals(Arrays.asList("R_IN", "R_OUT"), numbers(service.queryEnableData(ORG, (String) null, null)));
        // Entity, direction "2" and the trigger type narrow the result to R_OUT.
        assertEquals(Collections.singletonList("R_OUT"), numbers(service.queryEnableData(ORG, "2", "isc_data_copy_trigger")));
        // Only R_IN subscribes SUB1.
        assertEquals(Collections.singletonList("R_IN"), numbers(service.queryEnableDataByMsgSubNo(ORG, null, null, "SUB1")));
        // An entity with no integration source yields an empty array.
        assertEquals(0, service.queryEnableData("bd_unknown", (String) null, null).length);

        // Each requested entity gets an entry; the position entity maps to an empty list rather
        // than being absent.
        Map<String, List<DynamicObject>> byEntity = service.queryEnableData(Arrays.asList(ORG, "hbpm_position_api"), "2", null);
        assertEquals(Collections.singletonList("R_OUT"), numbers(byEntity.get(ORG).toArray(new DynamicObject[0])));
        assertEquals(0, byEntity.get("hbpm_position_api").size());

        // A subscriber number resolves to the entity of its relation's source, and an unknown one
        // gives an empty string.
        assertEquals(ORG, service.queryEntityNumberByMsgSubscriberNumber("SUB1"));
        assertEquals("", service.queryEntityNumberByMsgSubscriberNumber("SUB9"));
        // Only R_OUT is an enabled outbound relation, so only the trigger's id is listed.
        assertEquals(Collections.singletonList(trigger.getLong("id")), service.queryAllEnableIntScmIdList("2", null));
        // With SYS1 and SYS2 allowed and R_IN excluded by id, only R_OUT remains; R_OFF is on SYS1
        // but disabled.
        List<DynamicObject> others = service.queryEnableData(Collections.singleton(source.getLong("id")),
                new HashSet<>(Arrays.asList(sys1.getLong("id"), out.getLong("sourcesys.id"))), Collections.singletonList(in.getLong("id")));
        assertEquals(Collections.singletonList(out.getLong("id")), others.stream().map(r -> r.getLong("id")).collect(Collectors.toList()));
    }

    @Test
    void schemeIdsAreGroupedByIntegrationType() {
        // The enabled org relations are R_IN with the flow and R_OUT with the trigger, so each
        // type groups exactly one scheme id.
        DynamicObject[] rows = service.queryEnableData(ORG, (String) null, null);
        Map<String, List<Long>> byType = IntRelationServiceHelper.getScmIdList(rows);
        assertEquals(Collections.singletonList(flow.getLong("id")), byType.get("isc_service_flow"));
        assertEquals(Collections.singletonList(trigger.getLong("id")), byType.get("isc_data_copy_trigger"));
    }
}
