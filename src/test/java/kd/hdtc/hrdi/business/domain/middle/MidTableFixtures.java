/*
 * Builds mid-table configs the way the config form does. tree fills a MidTableConfigBo for an
 * entity through the config domain service. saveConfig ticks the requested aliases in a fresh tree
 * and saves the result as an enabled config. deploy goes one step further and generates the
 * mid-table entity from that config. undeploy only evicts the mid table's type from the metadata
 * cache, so the next deploy of the same number starts fresh.
 */
package kd.hdtc.hrdi.business.domain.middle;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.common.enums.MetadataOperateTypeEnum;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.middle.bo.MidTableConfigBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Mid-table configs built the way the config form does: field tree from the entity, chosen fields ticked, saved. */
public final class MidTableFixtures {
    private MidTableFixtures() {
    }

    public static MidTableConfigBo tree(String entity) {
        MidTableConfigBo bo = new MidTableConfigBo();
        bo.setBizEntity(entity);
        bo.setPageEntry("hrdi_midtableconfig_e");
        // The rows must have the config's tree-entry item type so saveConfig can add them straight
        // into a config's collection.
        bo.setDynamicObjectType(((DynamicCollectionProperty) EntityMetadataCache.getDataEntityType("hrdi_midtableconfig")
                .getProperty("treeentryentity")).getItemType());
        // The service fills the business object's row list in place.
        ServiceFactory.getService(IMidTableConfigDomainService.class).buildFieldsTreeByEntity(bo);
        return bo;
    }

    /** Saves an enabled config of entity with mid table mid; the aliases given become integration fields too. */
    public static DynamicObject saveConfig(String entity, String mid, String... intAliases) {
        List<String> aliases = Arrays.asList(intAliases);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrdi_midtableconfig");
        DynamicObject cfg = helper.generateEmptyDynamicObject();
        cfg.set("number", mid);
        cfg.set("name", entity);
        cfg.set("entityobj", entity);
        cfg.set("midentitynumber", mid);
        cfg.set("enable", "1");
        // Rows keep the ticks the tree sets itself, and aliases only add ticks, never remove them.
        for (DynamicObject row : tree(entity).getDynamicObjectList()) {
            if (aliases.contains(row.getString("numberalias"))) {
                row.set("isintegrationfield", true);
            }
            cfg.getDynamicObjectCollection("treeentryentity").add(row);
        }
        helper.save(new DynamicObject[]{cfg});
        // Reread so callers get the stored id and rows.
        return helper.queryOne(cfg.getPkValue());
    }

    /** Saves the config and deploys its mid-table entity (as the initialisation does). */
    public static DynamicObject deploy(String entity, String mid, String... intAliases) {
        DynamicObject cfg = saveConfig(entity, mid, intAliases);
        // Builds the generation parameter for this config's id alone and takes it out of the
        // id-keyed map.
        MetadataGenParam param = ServiceFactory.getService(IMidTableConfigDomainService.class)
                .batchBuildGenParam(Collections.singleton(cfg.getLong("id"))).get(cfg.getLong("id"));
        param.setMetadataOperateTypeEnum(MetadataOperateTypeEnum.DEPLOY);
        // The hrdbs ServiceFactory supplies the metadata generator, and it runs with the DEPLOY
        // operation type.
        kd.hdtc.hrdbs.business.common.ServiceFactory.getService(IDynamicMetadataApplicationService.class).generate(param);
        return cfg;
    }

    public static void undeploy(String mid) {
        // Only the cached type is removed.
        EntityMetadataCache.loadedTypes().remove(mid);
    }
}
