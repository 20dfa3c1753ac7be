/*
 * Fills empty base data fields of business records that point back at records of the same table,
 * using other records from the same batch. covert first compares the mid table's fields with the
 * business entity's fields to collect those whose base entity shares the business entity's table,
 * and stops if none are found. For each mapping it reads the reference value from the first mid
 * table row, finds the batch record with a matching number, and sets a copy of it on the field.
 * Each resolved copy also goes into the thread's IntBizSyncContext, which must exist before covert
 * runs.
 */
package kd.hdtc.hrdi.business.domain.adaptor.covert;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncDataMappingBo;
import kd.hdtc.hrdi.business.domain.adaptor.context.IntBizSyncContext;

/**
 * 处理引用同表实体（自关联）的字段
 */
public class RefSelfFieldCovertImpl implements IRefSelfFieldCovert {
    private static final Log LOG = LogFactory.getLog(RefSelfFieldCovertImpl.class);

    private final MainEntityType midTableEntityType;

    private final List<BizDataSyncDataMappingBo> bizDataSyncDataMappingBoList;

    private final Map<String, IDataEntityProperty> bizEntityFieldMap;

    /**
     * Entity numbers that share the business entity's table name; a base data field counts as
     * self-referencing when its base entity is in this set.
     */
    private final Set<String> sameTableNameEntityList;

    /**
     * Maps each self-referencing field name to the base entity number used to build the copies
     * placed in it.
     */
    private final Map<String, String> refSelfFieldMap = new HashMap<>();

    public RefSelfFieldCovertImpl(MainEntityType midTableEntityType, MainEntityType bizEntityType, List<BizDataSyncDataMappingBo> bizDataSyncDataMappingBoList) {
        this.midTableEntityType = midTableEntityType;
        this.bizDataSyncDataMappingBoList = bizDataSyncDataMappingBoList;
        // Collectors.toMap throws IllegalStateException if two properties share a name.
        this.bizEntityFieldMap = bizEntityType.getProperties().stream().collect(Collectors.toMap(IMetadata::getName, pro -> pro));
        this.sameTableNameEntityList = MetadataUtils.getEntityNumberBySameTableName(bizEntityType.getName());
    }

    @Override
    public void covert() {
        findRefSelfField();
        if (CollectionUtils.isEmpty(refSelfFieldMap)) {
            return;
        }
        covertField();
    }

    private void covertField() {
        LOG.info("RefSelfFieldCovertImpl covertField start.");
        Map<String, DynamicObject> basedataValueMap = IntBizSyncContext.get().getBasedataValueMap();
        for (BizDataSyncDataMappingBo bizDataSyncDataMappingBo : this.bizDataSyncDataMappingBoList) {
            DynamicObject bizDyc = bizDataSyncDataMappingBo.getBizDynamicObject();
            List<DynamicObject> midDycList = bizDataSyncDataMappingBo.getMidDynamicObjectList();
            // Only the first mid table row is read; an empty list throws
            // IndexOutOfBoundsException.
            DynamicObject midDyc = midDycList.get(0);
            refSelfFieldMap.keySet().forEach(
                    field -> {
                        // A multi-select field holds a collection of rows, a single one an object.
                        Object refValue = bizDyc.get(field);
                        boolean mulField = refValue instanceof DynamicObjectCollection;
                        //中间表自关联字段的值按编码或名称在本批数据中匹配
                        String midRefValue = midDyc.getString(field);
                        // Collected fields come from the mid table's own properties, so the lookup
                        // is by number whenever the mid type has the field, and by name otherwise.
                        String propName = (midDyc.getDynamicObjectType().getProperty(field) != null) ? "number" : "name";
                        // Fields already holding a value are never overwritten; only empty
                        // references with a mid table value are resolved, a multi-select one for
                        // each of its comma-separated values.
                        if ((mulField ? ((DynamicObjectCollection) refValue).isEmpty() : refValue == null)
                                && StringUtils.isNotEmpty(midRefValue)) {
                            // Example: "D01, D02" on a multi-select field yields D01 and D02 after
                            // trimming, and each is looked up on its own; a value with no match in
                            // the batch is skipped and sets nothing.
                            for (String refNumber : mulField ? midRefValue.split(",") : new String[] {midRefValue}) {
                                DynamicObject findBizDyc = findRefDynamicObject(propName, refNumber.trim());
                                if (findBizDyc != null) {
                                    // A new object of the field's base entity type is built for
                                    // each match, with every value copied and the id set
                                    // explicitly so the reference points at the found record.
                                    DynamicObject bizRefDyc = new DynamicObject(MetadataServiceHelper.getDataEntityType(refSelfFieldMap.get(field)));
                                    DynamicObjectUtils.copy(findBizDyc, bizRefDyc);
                                    bizRefDyc.set("id", findBizDyc.get("id"));
                                    if (mulField) {
                                        ((DynamicObjectCollection) refValue).addNew().set("fbasedataid", bizRefDyc);
                                    } else {
                                        bizDyc.set(field, bizRefDyc);
                                    }
                                    //记录识别到的基础资料，供后续查找
                                    basedataValueMap.put(refNumber.trim() + field, bizRefDyc);
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Scans the batch in order and returns the first business record whose property equals the
     * value, or null when none does, so references outside this batch are never resolved here.
     */
    private DynamicObject findRefDynamicObject(String propName, String propValue) {
        for (BizDataSyncDataMappingBo bizDataSyncDataMappingBo : this.bizDataSyncDataMappingBoList) {
            DynamicObject bizDynamicObject = bizDataSyncDataMappingBo.getBizDynamicObject();
            if (StringUtils.equals(propValue, bizDynamicObject.getString(propName))) {
                return bizDynamicObject;
            }
        }
        return null;
    }

    /**
     * Only fields present in both entities and typed as single or multi base data are considered.
     */
    private void findRefSelfField() {
        LOG.info("RefSelfFieldCovertImpl findRefSelfField start.");
        DataEntityPropertyCollection properties = midTableEntityType.getProperties();
        for (IDataEntityProperty property : properties) {
            IDataEntityProperty bizProperty = bizEntityFieldMap.get(property.getName());
            if (bizProperty == null) {
                continue;
            }
            String baseEntityId = null;
            if (bizProperty instanceof BasedataProp) {
                baseEntityId = ((BasedataProp) bizProperty).getBaseEntityId();
            } else if (bizProperty instanceof MulBasedataProp) {
                baseEntityId = ((MulBasedataProp) bizProperty).getBaseEntityId();
            }
            if (StringUtils.isNotEmpty(baseEntityId) && this.sameTableNameEntityList.contains(baseEntityId)) {
                //收集自关联字段
                refSelfFieldMap.put(bizProperty.getName(), baseEntityId);
            }
        }
    }
}
