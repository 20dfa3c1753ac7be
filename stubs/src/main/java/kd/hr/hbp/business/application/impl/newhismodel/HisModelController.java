/* Stand-in for the host platform (not part of the product): HR history-model facts derived from an entity's metadata
 * (versioned = has boid and iscurrentversion; line time-sequence = versioned with bsed and bsled). */
package kd.hr.hbp.business.application.impl.newhismodel;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hr.hbp.business.domain.model.newhismodel.HisInitReturnBo;
import kd.hr.hbp.common.constants.newhismodel.EnumEntityTpl;

public class HisModelController {

    private static final HisModelController INSTANCE = new HisModelController();

    public static HisModelController getInstance() {
        return INSTANCE;
    }

    /** The number of the template the entity follows, or null for an unknown entity. */
    public String entityInhRelation(String entityNumber) {
        if (entityNumber == null || !MetadataUtils.isExist(entityNumber)) {
            return null;
        }
        DataEntityPropertyCollection props = EntityMetadataCache.getDataEntityType(entityNumber).getProperties();
        if (!props.containsKey("boid") || !props.containsKey("iscurrentversion")) {
            return EnumEntityTpl.COMMON_TPL.getNumber();
        }
        return props.containsKey("bsed") && props.containsKey("bsled")
            ? EnumEntityTpl.LINETIMESEQ_TPL.getNumber() : EnumEntityTpl.TIMESEQ_TPL.getNumber();
    }

    /**
     * Filter for importing references of field fieldName of entityCode to base data entityType: a
     * versioned base data is matched on its current version only; otherwise no filter (null).
     */
    public HisInitReturnBo buildImportFilter(String entityCode, String fieldName, String entityType) {
        String tpl = entityInhRelation(entityType);
        boolean versioned = tpl != null && !EnumEntityTpl.COMMON_TPL.getNumber().equals(tpl);
        return new HisInitReturnBo(versioned ? new QFilter("iscurrentversion", "=", Boolean.TRUE) : null);
    }
}
