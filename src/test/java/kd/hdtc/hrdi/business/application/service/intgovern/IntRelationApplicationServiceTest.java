/*
 * Tests how outBoundRelationHandle fills outbound integration relations. For a message-type config
 * it attaches the config's publishers and the existing active subscribers. For hrpi_pereduexp,
 * which has no config, it links two fixed publishers and creates subscribers for them. For an
 * operation-type config it creates events and subscriptions per operation and drops those no
 * longer configured. setUp clears the store and the event cache and registers a code rule for
 * subscribers, which tearDown removes.
 */
package kd.hdtc.hrdi.business.application.service.intgovern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bec.engine.cache.EvtCacheHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.util.CodeRuleUtils;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdi.business.application.external.IMsgSubscriberDomainService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.datamapping.MappingFixtures;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class IntRelationApplicationServiceTest {
    private final IIntRelationApplicationService service = ServiceFactory.getService(IIntRelationApplicationService.class);

    @BeforeEach
    void setUp() {
        MemoryStore.reset();
        EvtCacheHelper.clear();
        CodeRuleUtils.register("hrcs_msgsubscriber");
    }

    @AfterEach
    void tearDown() {
        CodeRuleUtils.clear();
    }

    /**
     * Saves an enabled relation with intdirection "2" for the entity's integration source,
     * preloaded with the given event subscriptions.
     */
    private DynamicObject relation(String entity, DynamicObject... evtSubscriptions) {
        DynamicObject source = MappingFixtures.intSource(entity);
        return MappingFixtures.save("hrdi_intrelation", "number", "rel_" + entity, "enable", "1", "intdirection", "2",
                "intsource", source, "evtsubscribe", Arrays.asList(evtSubscriptions));
    }

    /**
     * Saves an enabled real-time config; the tests pair inttype "1" with publishers and "2" with
     * bizop, written as "number!Name" pairs separated by commas.
     */
    private static void conf(String entity, String intType, String bizOp, DynamicObject... publishers) {
        MappingFixtures.save("hrdi_realtimeintconf", "number", "conf_" + entity, "entityobj", entity, "entitytype", "1",
                "inttype", intType, "bizop", bizOp, "enable", "1", "bizmessage", Arrays.asList(publishers));
    }

    /**
     * Multi-basedata rows keep each referenced id in fbasedataid_id, which this gathers into a
     * set.
     */
    private static Set<Long> ids(DynamicObject rel, String field) {
        return rel.getDynamicObjectCollection(field).stream().map(r -> r.getLong("fbasedataid_id")).collect(Collectors.toSet());
    }

    @Test
    void messageRelationsGetPublishersAndActiveSubscribers() {
        DynamicObject pub = MappingFixtures.save("hrcs_msgpublisher", "number", "org_change", "name", "Org change", "pubstatus", "1");
        // An existing active subscriber of pub, which the relation should reuse instead of
        // creating another.
        DynamicObject oldSub = MappingFixtures.save("hrcs_msgsubscriber", "number", "S0", "msgpublisher", pub, "substatus", "1",
                "consumerapp", "33ZTSDV7P6VX");
        DynamicObject org = relation("haos_adminorgdetail");
        conf("haos_adminorgdetail", "1", null, pub);
        DynamicObject attached = relation("hrpi_pereduexp");

        // Both relations go through one call and are filled in place, which is why the asserts
        // read the same instances.
        service.outBoundRelationHandle(Arrays.asList(org, attached));

        assertEquals(Collections.singleton(pub.getLong("id")), ids(org, "msgpublisher"));
        assertEquals(Collections.singleton(oldSub.getLong("id")), ids(org, "msgsubscriber"));
        // A message-type config adds no event definitions.
        assertEquals(0, org.getDynamicObjectCollection("eventdef").size());
        // With no config of its own, hrpi_pereduexp gets these two publishers.
        assertEquals(new java.util.HashSet<>(Arrays.asList(1752987804394074112L, 1751595029278752768L)), ids(attached, "msgpublisher"));
        // The new subscribers are looked up by the ids the relation now holds.
        DynamicObject[] created = new HRBaseServiceHelper("hrcs_msgsubscriber").query("number,msgpublisher,substatus,consumerapp",
                new QFilter[]{new QFilter("id", "in", ids(attached, "msgsubscriber"))});
        assertEquals(2, created.length);
        // Each new subscriber gets the same consumer app as the old one, an active status, a
        // generated number with this prefix, and one of the relation's publishers.
        for (DynamicObject sub : created) {
            assertEquals("33ZTSDV7P6VX", sub.getString("consumerapp"));
            assertEquals("1", sub.getString("substatus"));
            assertTrue(sub.getString("number").startsWith("MSGSUBSCRIBER-"));
            assertTrue(ids(attached, "msgpublisher").contains(sub.getLong("msgpublisher.id")));
        }

        // a batch whose first subscriber fails validation is refused as a whole
        HRBaseServiceHelper store = new HRBaseServiceHelper("hrcs_msgsubscriber");
        // Only the second object gets a number; the first is left empty.
        DynamicObject ok = store.generateEmptyDynamicObject();
        ok.set("number", "S9");
        assertThrows(HRDBSBizException.class, () -> ServiceFactory.getService(IMsgSubscriberDomainService.class)
                .msgSubscriber(Arrays.asList(store.generateEmptyDynamicObject(), ok)));
        assertEquals(0, store.query("id", new QFilter[]{new QFilter("number", "=", "S9")}).length);
    }

    @Test
    void operationRelationsGetEventsAndSubscriptionsAndLoseStaleOnes() {
        // The form metadata gives hbpm_position_api the app hbpm, which becomes each event's
        // source.
        MappingFixtures.save("bos_formmeta", "id", "hbpm_position_api", "number", "hbpm_position_api", "bizappid", "hbpm");
        // A subscription already on the relation that matches no configured operation.
        DynamicObject stale = MappingFixtures.save("evt_subscription", "number", "old.sub", "eventnumber", "x");
        // Two operations, save and audit, so two events and two subscriptions are expected.
        conf("hbpm_position_api", "2", "save!Save,audit!Audit");
        DynamicObject pos = relation("hbpm_position_api", stale);

        service.outBoundRelationHandle(Collections.singletonList(pos));
        // The second run must not add anything: the counts below are the same as after one run.
        service.outBoundRelationHandle(Collections.singletonList(pos));

        HRBaseServiceHelper events = new HRBaseServiceHelper("evt_event");
        List<String> numbers = Arrays.stream(events.query("number,entity,source", null, "number"))
                .map(e -> e.getString("number") + "@" + e.getString("entity") + "@" + e.getString("source")).collect(Collectors.toList());
        // Events are named entity.operation and sorted by number, so audit comes before save.
        assertEquals(Arrays.asList("hbpm_position_api.audit@hbpm_position_api@hbpm", "hbpm_position_api.save@hbpm_position_api@hbpm"), numbers);
        assertEquals(ids(pos, "eventdef"), Arrays.stream(events.query("id", null)).map(e -> e.getLong("id")).collect(Collectors.toSet()));
        DynamicObject[] subs = new HRBaseServiceHelper("evt_subscription").query("number,event", null, "number");
        assertEquals(2, subs.length);
        // Subscription numbers append ".executePlugin.hrdi" to the event number; with only two
        // left, old.sub has been removed.
        assertEquals("hbpm_position_api.audit.executePlugin.hrdi", subs[0].getString("number"));
        assertEquals(ids(pos, "evtsubscribe"), Arrays.stream(subs).map(s -> s.getLong("id")).collect(Collectors.toSet()));
        // The entity's cached event data is evicted after the change.
        assertTrue(EvtCacheHelper.getRemoved().contains("hbpm_position_api"));
        assertEquals(0, ids(pos, "msgpublisher").size());

        // Saves the filled relation before the config is changed.
        new HRBaseServiceHelper("hrdi_intrelation").save(new DynamicObject[]{pos});
        HRBaseServiceHelper confs = new HRBaseServiceHelper("hrdi_realtimeintconf");
        DynamicObject conf = confs.queryOne("id,bizop", null);
        // An empty bizop leaves no operations, so the next run removes every subscription and
        // empties evtsubscribe.
        conf.set("bizop", "");
        confs.save(new DynamicObject[]{conf});
        service.outBoundRelationHandle(Collections.singletonList(pos));
        assertEquals(0, new HRBaseServiceHelper("evt_subscription").count("evt_subscription", null));
        assertEquals(0, ids(pos, "evtsubscribe").size());
    }
}
