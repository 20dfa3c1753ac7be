package kd.hdtc.hrdi.business.domain.monitor;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.servicehelper.MSServiceHelper;
import kd.hdtc.hrdi.business.domain.datamapping.MappingFixtures;

/** Rows the outbound and monitoring jobs read: relations, schemes, subscribers (save, intSource, sourceSys inherited). */
public final class MonitorFixtures extends MappingFixtures {
    /**
     * The class holds static helpers only.
     */
    private MonitorFixtures() {
    }

    /** An enabled outbound relation ("2") of the given type calling the scheme. */
    public static DynamicObject outRelation(DynamicObject intSource, DynamicObject sourceSys, String intType, DynamicObject scheme,
                                            DynamicObject... subscribers) {
        // nanoTime keeps relation numbers distinct when a test saves several relations.
        return save("hrdi_intrelation", "number", "rel_" + System.nanoTime(), "name", "rel", "enable", "1",
                "intsource", intSource, "sourcesys", sourceSys, "intdirection", "2", "inttype", intType, "intscm", scheme,
                "msgsubscriber", Arrays.asList(subscribers));
    }

    /** An integration-cloud scheme row (service flow, external API, copy trigger) of that entity. */
    public static DynamicObject scheme(String entity, String number) {
        return save(entity, "number", number, "name", number, "enable", "1");
    }

    /** The integration cloud answers: every service flow, external API and copy trigger call succeeds with no error text. */
    public static void iscUp() {
        // The flow and API answers share this payload. An empty errorMsg is what makes a call
        // count as successful.
        Map<String, Object> data = Collections.singletonMap("result", Collections.singletonMap("errorMsg", ""));
        // The flow answer nests the payload as output.rtn.data.
        MSServiceHelper.register("IscFlowService", "execute", args -> Collections.singletonMap("output",
                Collections.singletonMap("rtn", Collections.singletonMap("data", data))));
        MSServiceHelper.register("IscApicService", "invokeExternalApi", args -> {
            Map<String, Object> answer = new HashMap<>();
            answer.put("data", data);
            answer.put("success", Boolean.TRUE);
            return answer;
        });
        // The copy trigger answers with only a success flag.
        MSServiceHelper.register("ISCDataCopyService", "execute", args -> Collections.singletonMap("success", Boolean.TRUE));
    }

    public static DynamicObject subscriber(String msgSubNo) {
        // msgsubno is set to the same value as number.
        return save("hrcs_msgsubscriber", "number", msgSubNo, "name", msgSubNo, "enable", "1", "msgsubno", msgSubNo);
    }
}
