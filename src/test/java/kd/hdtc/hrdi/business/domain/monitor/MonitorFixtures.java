package kd.hdtc.hrdi.business.domain.monitor;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Rows the outbound and monitoring jobs read: sources, source systems, relations, schemes. */
public final class MonitorFixtures {
    private MonitorFixtures() {
    }

    public static DynamicObject save(String entity, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject obj = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        helper.save(new DynamicObject[]{obj});
        return helper.queryOne(obj.getPkValue());
    }

    /** An enabled integration source for the entity (the entity object row is created too). */
    public static DynamicObject intSource(String entityNumber) {
        if (new HRBaseServiceHelper("bos_entityobject").queryOne(entityNumber) == null) {
            save("bos_entityobject", "id", entityNumber, "number", entityNumber, "name", entityNumber);
        }
        return save("hrdi_intsource", "number", "src_" + entityNumber, "name", entityNumber, "enable", "1",
                "entityobj", entityNumber);
    }

    public static DynamicObject sourceSys(String number) {
        return save("hrdi_sourcesys", "number", number, "name", number, "enable", "1");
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
