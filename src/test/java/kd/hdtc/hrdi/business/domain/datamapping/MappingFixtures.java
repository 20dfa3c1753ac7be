package kd.hdtc.hrdi.business.domain.datamapping;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Rows the jobs read: entity objects, sources, source systems, configs; the one row helper the fixtures share. */
public class MappingFixtures {
    /**
     * Holds only static helpers.
     */
    protected MappingFixtures() {
    }

    /**
     * Arguments alternate field name then value. An odd count throws on the last name.
     */
    public static DynamicObject save(String entity, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject obj = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        helper.save(new DynamicObject[]{obj});
        // The row is read back so callers get the stored state, not the object they built.
        return helper.queryOne(obj.getPkValue());
    }

    /** The entity object row of each entity number (created when missing). */
    public static void entityObjects(String... numbers) {
        for (String number : numbers) {
            if (new HRBaseServiceHelper("bos_entityobject").queryOne(number) == null) {
                // The id equals the number, which lets the queryOne(number) check skip numbers
                // already present.
                save("bos_entityobject", "id", number, "number", number, "name", number);
            }
        }
    }

    /** Fills a multi-basedata field with the given ids. */
    public static void fill(DynamicObject obj, String field, Object... ids) {
        DynamicObjectCollection col = obj.getDynamicObjectCollection(field);
        for (Object id : ids) {
            // Each id adds one entry row holding it in fbasedataid_id.
            col.addNew().set("fbasedataid_id", id);
        }
    }

    /** An enabled integration source of the entity; with initial entities, a mid-table config listing them. */
    public static DynamicObject intSource(String entity, String... initEntities) {
        entityObjects(entity);
        // With no initial entities this does nothing and the multi-basedata field stays empty.
        entityObjects(initEntities);
        HRBaseServiceHelper configs = new HRBaseServiceHelper("hrdi_midtableconfig");
        DynamicObject config = configs.generateEmptyDynamicObject();
        config.set("number", "cfg_" + entity);
        config.set("name", entity);
        config.set("enable", "1");
        config.set("entityobj", entity);
        config.set("midentitynumber", entity + "_mid");
        // The cast passes the ids as separate values instead of one array element.
        fill(config, "initentityobject", (Object[]) initEntities);
        configs.save(new DynamicObject[]{config});
        return save("hrdi_intsource", "number", "src_" + entity, "name", entity, "enable", "1", "entityobj", entity,
                "midtableconfig", config.getPkValue());
    }

    public static DynamicObject sourceSys(String number) {
        // Source systems are created enabled with status "C".
        return save("hrdi_sourcesys", "number", number, "name", number, "enable", "1", "status", "C");
    }
}
