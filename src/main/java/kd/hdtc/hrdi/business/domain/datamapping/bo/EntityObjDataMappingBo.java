/*
 * Saves or queries a batch of data mappings that all belong to one entity object. The constructor
 * checks that the batch names a single entity object, picks the entity service for it through the
 * factory and keys each mapping by source system id plus source data key. Both save and query
 * first run prepare, which attaches stored rows to their mappings. They then convert every
 * mapping, either into rows to save or into mappings filled from storage.
 */
package kd.hdtc.hrdi.business.domain.datamapping.bo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdi.business.domain.datamapping.entity.DataMappingFactory;
import kd.hdtc.hrdi.business.domain.datamapping.entity.IDataMappingEntityService;
import kd.hdtc.hrdi.common.core.enums.ErrorEnum;
import kd.hdtc.hrdi.common.exception.HRDIBizException;
import kd.hdtc.hrdi.common.pojo.DataMapping;

public class EntityObjDataMappingBo {

    private final static Log LOG = LogFactory.getLog(EntityObjDataMappingBo.class);

    private IDataMappingEntityService dataMappingEntityService;

    private String entityObjId;

    private LinkedHashMap<String, DataMappingBo> dataMappingBoMap;

    /**
     * An empty list, or one that mixes entity objects, throws here before any service is looked
     * up.
     */
    public EntityObjDataMappingBo(List<DataMapping> dataMappingList) {
        entityObjId = getEntityObjectId(dataMappingList);
        dataMappingEntityService = new DataMappingFactory().getDataMappingEntityService(entityObjId);
        // Entries keep input order. When two mappings share a key, the first is kept and later
        // ones are dropped, so save and query handle one mapping per key.
        dataMappingBoMap = dataMappingList
            .stream()
            .map(it -> new DataMappingBo(it))
            .collect(Collectors.toMap(it -> getDataMappingKey(it.getDataMapping()), Function.identity(), (oldValue, newValue) -> oldValue, LinkedHashMap::new));
    }

    public void save() {
        prepare();
        DynamicObject[] dynamicObjects = dataMappingBoMap
            .values()
            .stream()
            .map(dy -> dataMappingEntityService.toDynamicObject(dy.getDataMappingDy(), dy.getDataMapping()))
            .toArray(DynamicObject[]::new);
        dataMappingEntityService.save(dynamicObjects);
    }

    public List<DataMapping> query() {
        prepare();
        return dataMappingBoMap
            .values()
            .stream()
            .map(dy -> dataMappingEntityService.toDataMapping(dy.getDataMapping(), dy.getDataMappingDy()))
            .collect(Collectors.toList());
    }

    /**
     * Queries stored rows by the batch's source system ids and non-null source data keys, and
     * attaches each row to the mapping with the same key. This runs on every save and query, so
     * the rows are reloaded each time.
     */
    private void prepare() {
        Set<Long> sourceSysSet = dataMappingBoMap
            .values()
            .stream()
            .filter(dd -> dd.getDataMapping().getSourceSys() != null)
            .map(it -> it.getDataMapping().getSourceSys().getLong("id"))
            .collect(Collectors.toSet());
        Set<String> sourceDataKeySet = dataMappingBoMap
            .values()
            .stream()
            .map(it -> it.getDataMapping().getSourceDataKey())
            .filter(Objects::nonNull)
            .collect(Collectors.toSet());
        List<DynamicObject> dataMappingDyList = dataMappingEntityService.query(entityObjId, sourceSysSet, sourceDataKeySet);
        dataMappingDyList.forEach(dy -> {
            DataMappingBo bo = dataMappingBoMap.get(getDataMappingKey(dy));
            // A returned row whose key matches no mapping in the batch is logged and otherwise
            // skipped.
            if (bo == null) {
                LOG.warn("bo should not be null, entityObjId = {}, sourceSysId = {}, bizDataKey = {}",
                    entityObjId,
                    (dy.get("hrdisourcesys") == null ? 0L : dy.getLong("hrdisourcesys.id")),
                    dy.getString("bizdatakey"));
            } else {
                bo.setDbDynamicObject(dy);
            }
        });
    }

    /**
     * Joins the source system id, or 0 when none is set, with the source data key. For example, id
     * 100 and key A1 give 100A1, and no system with key A1 gives 0A1.
     */
    private String getDataMappingKey(DataMapping dataMapping) {
        return (dataMapping.getSourceSys() == null ? 0L : dataMapping.getSourceSys().getLong("id")) + dataMapping.getSourceDataKey();
    }

    /**
     * Builds the same key form from a stored row, using hrdisourcesys and hrdisourcesyskey, so it
     * can be looked up among the mapping keys.
     */
    private String getDataMappingKey(DynamicObject dy) {
        return (dy.get("hrdisourcesys") == null ? 0L : dy.getLong("hrdisourcesys.id")) + dy.getString("hrdisourcesyskey");
    }



    /**
     * 对数据映射集合做操作，获取当前集合的实体ID
     *
     * @param dataMappingList 数据映射集合
     * @return 实体ID
     */
    private static String getEntityObjectId(List<DataMapping> dataMappingList) {
        Set<String> entityObjectIdSet = dataMappingList
            .stream()
            .map(DataMapping::getEntityObjId)
            .collect(Collectors.toSet());
        if (entityObjectIdSet.size() != 1) {
            throw new HRDIBizException(ErrorEnum.DATA_MAPPING_SUPPORT_ERROR);
        }
        return entityObjectIdSet
            .stream()
            .findFirst()
            .orElse("");
    }
}
