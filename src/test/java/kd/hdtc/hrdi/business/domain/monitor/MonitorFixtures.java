package kd.hdtc.hrdi.business.domain.monitor;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdi.business.domain.datamapping.MappingFixtures;

/** Rows the outbound and monitoring jobs read: relations, schemes, subscribers (save, intSource, sourceSys inherited). */
public final class MonitorFixtures extends MappingFixtures {
    private MonitorFixtures() {
    }

    /** An enabled outbound relation ("2") of the given type calling the scheme. */
    public static DynamicObject outRelation(DynamicObject intSource, DynamicObject sourceSys, String intType, DynamicObject scheme,
                                            DynamicObject... subscribers) {
        return save("hrdi_intrelation", "number", "rel_" + System.nanoTime(), "name", "rel", "enable", "1",
                "intsource", intSource, "sourcesys", sourceSys, "intdirection", "2", "inttype", intType, "intscm", scheme,
                "msgsubscriber", Arrays.asList(subscribers));
    }

    /** An integration-cloud scheme row (service flow, external API, copy trigger) of that entity. */
    public static DynamicObject scheme(String entity, String number) {
        return save(entity, "number", number, "name", number, "enable", "1");
    }

    public static DynamicObject subscriber(String msgSubNo) {
        return save("hrcs_msgsubscriber", "number", msgSubNo, "name", msgSubNo, "enable", "1", "msgsubno", msgSubNo);
    }
}
