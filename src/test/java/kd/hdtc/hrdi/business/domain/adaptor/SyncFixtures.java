package kd.hdtc.hrdi.business.domain.adaptor;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.common.enums.MetadataOperateTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdi.business.domain.datamapping.MappingFixtures;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;
import kd.hdtc.hrdi.business.domain.middle.IMidTableDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/** The set-up a sync needs: a mid-table config and its generated mid table, source system, relation, rows. */
public final class SyncFixtures extends MappingFixtures {
    public static final String SYS = "ext_hr";

    private SyncFixtures() {
    }

    /**
     * An enabled mid-table config of the entity integrating the given fields, its mid table generated, an integration
     * source with an enabled inbound relation from source system {@link #SYS}. Returns the mid-table number.
     */
    public static String midTable(String entity, String... fields) {
        // Builds the single root {entity, fields...}.
        String[] root = new String[fields.length + 1];
        root[0] = entity;
        System.arraycopy(fields, 0, root, 1, fields.length);
        return midTable(entity, new String[][] {root});
    }

    /**
     * As {@link #midTable(String, String...)} for an entity made of several (a query entity: its main entity, then
     * the joined ones): each root is {entity, fields...}; columns are named field + the root's index from 1.
     */
    public static String midTable(String entity, String[]... roots) {
        // The mid number is "hrdi_0" plus the part after the first underscore, e.g.
        // hbss_credentialstype gives hrdi_0credentialstype. With no underscore, indexOf is -1 and
        // the whole name is kept.
        String mid = "hrdi_0" + entity.substring(entity.indexOf('_') + 1);
        entityObjects(entity);
        HRBaseServiceHelper configs = new HRBaseServiceHelper("hrdi_midtableconfig");
        DynamicObject config = configs.generateEmptyDynamicObject();
        config.set("number", mid);
        config.set("name", entity);
        config.set("enable", "1");
        config.set("status", "C");
        config.set("entityobj", entity);
        config.set("midentitynumber", mid);
        DynamicObjectCollection tree = config.getDynamicObjectCollection("treeentryentity");
        // Each root hangs from pid 0, a billhead node hangs under it, and the fields hang under
        // the billhead.
        for (int i = 0; i < roots.length; i++) {
            DynamicObject root = node(tree, 0L, roots[i][0], true);
            DynamicObject head = node(tree, root.getLong("id"), "billhead", true);
            for (String field : Arrays.copyOfRange(roots[i], 1, roots[i].length)) {
                DynamicObject row = node(tree, head.getLong("id"), field, false);
                IDataEntityProperty prop = EntityMetadataCache.getDataEntityType(roots[i][0]).getProperty(field);
                boolean basedata = prop instanceof BasedataProp || prop instanceof MulBasedataProp;
                // The index suffix is added only with several roots, e.g. adminorg of the first of
                // four roots becomes adminorg1.
                row.set("numberalias", roots.length > 1 ? field + (i + 1) : field);
                row.set("isfield", true);
                row.set("isintegrationfield", true);
                row.set("isbasedata", basedata);
                // Base data is looked up by number unless a test repoints referenceprop.
                row.set("referenceprop", basedata ? "number" : null);
            }
        }
        // The config is saved first, because the generation parameters are built from its saved
        // id.
        configs.save(new DynamicObject[] {config});
        Map<Long, MetadataGenParam> params = kd.hdtc.hrdi.business.common.ServiceFactory
            .getService(IMidTableConfigDomainService.class).batchBuildGenParam(Collections.singleton(config.getLong("id")));
        params.values().forEach(p -> {
            // DEPLOY makes the generation actually create the mid-table entity that receive()
            // writes to.
            p.setMetadataOperateTypeEnum(MetadataOperateTypeEnum.DEPLOY);
            ServiceFactory.getService(IDynamicMetadataApplicationService.class).generate(p);
        });
        // The source system is shared: later midTable calls reuse it instead of adding a second
        // SYS.
        DynamicObject sys = new HRBaseServiceHelper("hrdi_sourcesys").queryOne("id", new QFilter[] {
            new QFilter("number", "=", SYS)});
        if (sys == null) {
            sys = sourceSys(SYS);
        }
        DynamicObject source = save("hrdi_intsource", "number", "src_" + entity, "name", entity, "enable", "1",
            "status", "C", "entityobj", entity, "midtableconfig", config.getPkValue());
        // Direction "1" is the inbound relation the sync looks up.
        save("hrdi_intrelation", "number", "rel_" + entity, "name", entity, "enable", "1", "intsource", source,
            "sourcesys", sys.getPkValue(), "intdirection", "1");
        return mid;
    }

    private static DynamicObject node(DynamicObjectCollection tree, long pid, String number, boolean head) {
        DynamicObject row = tree.addNew();
        // The id is set now so child nodes can take it as pid before anything is saved.
        row.set("id", ID.genLongId());
        row.set("pid", pid);
        row.set("entitynumber", number);
        row.set("entityname", number);
        row.set("istablehead", head);
        return row;
    }

    /** An enabled scene rule of the entity: write type and, per scene type, its operation. */
    public static DynamicObject sceneRule(String entity, String writeType, String... sceneOps) {
        HRBaseServiceHelper rules = new HRBaseServiceHelper("hrdi_intscenerule");
        DynamicObject rule = rules.generateEmptyDynamicObject();
        rule.set("number", "rule_" + entity);
        rule.set("name", entity);
        rule.set("enable", "1");
        rule.set("entityobj", entity);
        rule.set("writetype", writeType);
        // sceneOps are scene/operation pairs. An odd count throws on the missing operation.
        for (int i = 0; i < sceneOps.length; i += 2) {
            DynamicObject e = rule.getDynamicObjectCollection("ruleentry").addNew();
            e.set("scenetype", sceneOps[i]);
            e.set("operate", sceneOps[i + 1]);
        }
        rules.save(new DynamicObject[] {rule});
        return rule;
    }

    /**
     * A write-type-2 scene rule of the entity calling service hrdemo.IDemoSyncService.sync; until
     * {@link #serviceUp(String)} the service is missing and each call fails.
     */
    public static void microServiceRule(String entity) {
        // No scene operations are configured, only write type 2.
        DynamicObject rule = sceneRule(entity, "2");
        rule.set("appid", "hrdemo");
        rule.set("servicename", "IDemoSyncService");
        rule.set("method", "sync");
        new HRBaseServiceHelper("hrdi_intscenerule").save(new DynamicObject[] {rule});
    }

    /** Batch B1 of one row synced while the micro service is down: its log is left in service exception. */
    public static String serviceExceptionBatch() {
        String mid = midTable("hbss_credentialstype", "number", "name");
        microServiceRule("hbss_credentialstype");
        receive(mid, "B1", Arrays.asList(row("k1", "number", "ID", "name", "Identity card")));
        kd.hdtc.hrdi.business.common.ServiceFactory.getService(kd.hdtc.hrdi.business.domain.adaptor.IBizSyncDomainService.class)
            .bizSync(mid, "B1", null, null, "0");
        return mid;
    }

    /** The service of {@link #microServiceRule(String)} answers: it saves the objects into the entity, no errors. */
    public static void serviceUp(String entity) {
        // Returning null reports no errors for any object.
        HRMServiceHelper.register("hrdemo", "IDemoSyncService", "sync", args -> {
            new HRBaseServiceHelper(entity).save((DynamicObject[]) args[0]);
            return null;
        });
    }

    /** Receives the rows into the mid table as the write API does, from source system {@link #SYS}. */
    public static DynamicObject[] receive(String mid, String batch, List<Map<String, Object>> rows) {
        IMidTableDomainService service = kd.hdtc.hrdi.business.common.ServiceFactory
            .getService(IMidTableDomainService.class);
        // Conversion alone stores nothing; the rows reach the mid table only on save.
        DynamicObject[] dys = service.transferMidTableDyn(mid, batch, SYS, rows);
        service.saveMidTableData(dys);
        return dys;
    }

    /** A row: its source key and then field/value pairs. */
    public static Map<String, Object> row(String key, Object... fieldValues) {
        // Insertion order is kept, with the source key first. An odd count of field values throws.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("hrdisourcesyskey", key);
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.put((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }

    /** The stored mid-table rows of a batch, by source key. */
    public static Map<String, DynamicObject> midRows(String mid, String batch) {
        Map<String, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject dy : new HRBaseServiceHelper(mid).query("id,hrdisourcesyskey,hrdiintstatus,is_exception,interrormsg,hrdinumber",
            new QFilter[] {new QFilter("hrdibatchnumber", "=", batch)}, "id")) {
            // Rows come in id order, so with a repeated key the later row wins.
            map.put(dy.getString("hrdisourcesyskey"), dy);
        }
        return map;
    }
}
