/*
 * Looks up cache-table configuration records of hrdi_midtableconfig, either by the business entity
 * they are configured for or by their cache-table number. Every lookup adds the shared enable
 * filter, and the preset lookup also adds the preset filter. The generation-config read and the
 * single-record load go through cache-backed reads, while the others query directly.
 * buildMidTableNumberQFilter is shared by queryEntityIdByMidTableNumber and loadFromCache, so both
 * match on midentitynumber the same way.
 */
package kd.hdtc.hrdi.business.domain.middle.entity.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdi.business.domain.middle.entity.IMidTableConfigEntityService;

/**
 * @ClassName:MidTableConfigEntityServiceImpl
 * @description: 缓存表配置实体域服务实现类
 */
public class MidTableConfigEntityServiceImpl extends AbstractBaseEntityService implements IMidTableConfigEntityService {

    public MidTableConfigEntityServiceImpl() {
        super("hrdi_midtableconfig");
    }

    @Override
    public List<DynamicObject> queryMidTableByEntityIds(final String queryFields, final Set<String> entityObjIds) {
        QFilter entityFilter = new QFilter("entityobj", "in", entityObjIds);
        return this.queryOriginalList(queryFields, new QFilter[]{QFilterConstants.Q_ENABLE, entityFilter});
    }

    @Override
    public Map<String, DynamicObject> queryMidTablesByEntityIds(final String queryFields, final Set<String> entityObjIds) {
        // An empty id set or an empty field list returns an empty map at once, without running a
        // query.
        if (CollectionUtils.isEmpty(entityObjIds) || StringUtils.isEmpty(queryFields)) {
            return new HashMap<>(16);
        }
        QFilter entityFilter = new QFilter("entityobj", "in", entityObjIds);
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.query(queryFields, new QFilter[]{QFilterConstants.Q_ENABLE, entityFilter});
        // The map is keyed by the referenced entity's id and sized for one config per requested
        // id. If two enabled configs point at the same entity, the later one in the result array
        // replaces the earlier one.
        Map<String, DynamicObject> entityIdObjMap = Maps.newHashMapWithExpectedSize(entityObjIds.size());
        if (ArrayUtils.isNotEmpty(dynamicObjects)) {
            Stream.of(dynamicObjects).forEach(dy -> entityIdObjMap.put(dy.getString("entityobj.id"), dy));
        }
        return entityIdObjMap;
    }

    @Override
    public List<DynamicObject> queryPresetMidTableByEntityIds(final String queryFields, final Set<String> entityObjIds) {
        QFilter entityFilter = new QFilter("entityobj", "in", entityObjIds);
        return this.queryOriginalList(queryFields, new QFilter[]{
                QFilterConstants.Q_ENABLE, QFilterConstants.Q_PRESET, entityFilter});
    }

    @Override
    public List<DynamicObject> queryMidTableGenConfig(final Set<Long> idSet) {
        // These fields cover the target entity, the cache-table number and, for each tree entry,
        // its name, number, alias, reference property and field flags, plus pid for the entry
        // hierarchy.
        String selectProperties = "entityobj,midentitynumber,treeentryentity.entityname,treeentryentity.entitynumber,treeentryentity.referenceprop,treeentryentity.isintegrationfield,"
                + "treeentryentity.numberalias,treeentryentity.istablehead,treeentryentity.pid,treeentryentity.isbasedata";
        // The records are read through the cache, keyed by id. Only the map's values are returned,
        // so the list order follows the map's iteration order rather than idSet.
        Map<Object, DynamicObject> configMap = getMapFromCache(selectProperties, new QFilter("id", "in", idSet).toArray());
        if (CollectionUtils.isEmpty(configMap)) {
            // No matching configuration gives an empty list, not null.
            return Lists.newArrayListWithExpectedSize(0);
        } else {
            return configMap.entrySet().stream().map(Map.Entry::getValue).collect(Collectors.toList());
        }
    }

    @Override
    public String queryEntityIdByMidTableNumber(final String midTableNumber) {
        QFilter midEntityNumberFilter = this.buildMidTableNumberQFilter(midTableNumber);
        List<DynamicObject> dynamicObjectList = this.queryOriginalList("entityobj",
                new QFilter[]{QFilterConstants.Q_ENABLE, midEntityNumberFilter});
        // Only the first enabled match is used. An empty string, not null, means no enabled
        // configuration has that number.
        if (CollectionUtils.isNotEmpty(dynamicObjectList)) {
            return dynamicObjectList.get(0).getString("entityobj");
        } else {
            return "";
        }
    }

    @Override
    public String queryMidTableNumberByEntityObjNumber(final String entityObjNumber) {
        // The filter matches on the number of the referenced entity object, not on its id, and
        // returns the first match's midentitynumber, or an empty string when there is none.
        QFilter entityObjFilter = new QFilter("entityobj.number", "=", entityObjNumber);
        List<DynamicObject> dynamicObjectList = this.queryOriginalList("midentitynumber",
                new QFilter[]{QFilterConstants.Q_ENABLE, entityObjFilter});
        if (CollectionUtils.isNotEmpty(dynamicObjectList)) {
            return dynamicObjectList.get(0).getString("midentitynumber");
        } else {
            return "";
        }
    }

    /**
     * Shared by queryEntityIdByMidTableNumber and loadFromCache so both filter on midentitynumber
     * with equality.
     */
    private QFilter buildMidTableNumberQFilter(String midTableNumber) {
        return new QFilter("midentitynumber", "=", midTableNumber);
    }

    @Override
    public DynamicObject loadFromCache(final String midTableNumber) {
        // Loads the fields that DynamicObjectUtils lists for this entity's page, with pid
        // appended, through the platform's single-record cache, filtered by cache-table number.
        return BusinessDataServiceHelper.loadSingleFromCache(entityNumber,
                DynamicObjectUtils.getFieldByPage(entityNumber) + ",pid",
                this.buildMidTableNumberQFilter(midTableNumber).toArray());
    }
}
