/*
 * Looks up enabled integration relation rows. Most queries start from the enable filter and an
 * integration source id filter. They add equality filters for direction, integration type and
 * message subscriber number only when those arguments are non-empty, so a blank argument means no
 * restriction. Entity numbers are first resolved to integration source ids through the source
 * domain service. The collection variant then regroups the fetched relations from source id back
 * to entity number.
 */
package kd.hdtc.hrdi.business.domain.intgovern.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.intgovern.IIntRelationDomainService;
import kd.hdtc.hrdi.business.domain.intgovern.IIntSourceDomainService;
import kd.hdtc.hrdi.business.domain.intgovern.entity.IIntRelationEntityService;

public class IntRelationDomainServiceImpl implements IIntRelationDomainService {

    private static final Log log = LogFactory.getLog(IntRelationDomainServiceImpl.class);

    private final IIntRelationEntityService iIntRelationEntityService = ServiceFactory.getService(IIntRelationEntityService.class);
    /**
     * Resolves entity numbers to integration source ids before any relation is queried.
     */
    private final IIntSourceDomainService iIntSourceDomainService = ServiceFactory.getService(IIntSourceDomainService.class);

    @Override
    public String queryEntityNumberByMsgSubscriberNumber(String msgSubscriberNumber) {
        // The path walks the multi-select subscriber field through fbasedataid to each
        // subscriber's msgsubno, so a relation matches if any of its subscribers has this number.
        QFilter msgSubscriberFilter = new QFilter("msgsubscriber.fbasedataid.msgsubno", QCP.equals, msgSubscriberNumber);
        DynamicObject intRelation = iIntRelationEntityService.queryOne("id,name,intsource.entityobj.number", new QFilter[]{msgSubscriberFilter, QFilterConstants.Q_ENABLE});
        // When no enabled relation matches, an empty string comes back, not null.
        return intRelation == null ? "" : intRelation.getString("intsource.entityobj.number");
    }

    /**
     * Both id sets are always applied as in filters. The exclusion filter is added only when
     * excludePkIdList has entries, so a null or empty list excludes nothing.
     */
    @Override
    public List<DynamicObject> queryEnableData(Set<Long> intSourceIdSet, Set<Long> sourceSysIdSet, List<Long> excludePkIdList) {
        List<QFilter> qFilterList = Lists.newArrayListWithExpectedSize(4);
        QFilter intSourceIdFilter = new QFilter("intsource.id", QCP.in, intSourceIdSet);
        QFilter sourceSysIdFilter = new QFilter("sourcesys.id", QCP.in, sourceSysIdSet);
        if (CollectionUtils.isNotEmpty(excludePkIdList)) {
            QFilter excludeIdFilter = new QFilter("id", QCP.not_in, excludePkIdList);
            qFilterList.add(excludeIdFilter);
        }
        qFilterList.add(intSourceIdFilter);
        qFilterList.add(sourceSysIdFilter);
        qFilterList.add(QFilterConstants.Q_ENABLE);
        // Source system and integration source are loaded as ids only, so callers read them with
        // the keys sourcesys.id and intsource.id.
        String selectProperties = String.join(",", "id", "name", "number", "sourcesys.id", "intdirection", "intsource.id");
        return iIntRelationEntityService.queryOriginalList(selectProperties, qFilterList.toArray(new QFilter[0]));
    }

    /**
     * A null source id returns an empty array before any filter is built. A blank direction or a
     * null source system drops that condition, so passing only a source id returns all of its
     * enabled relations.
     */
    @Override
    public DynamicObject[] queryEnableData(String intDirection, Long intSourceId, Long sourceSysId) {
        if (intSourceId == null) {
            return new DynamicObject[0];
        }

        List<QFilter> qFilterList = Lists.newArrayListWithExpectedSize(4);
        qFilterList.add(QFilterConstants.Q_ENABLE);
        QFilter intSourceIdFilter = new QFilter("intsource.id", QCP.equals, intSourceId);
        qFilterList.add(intSourceIdFilter);

        if (StringUtils.isNotEmpty(intDirection)) {
            QFilter intDirectionFilter = new QFilter("intdirection", QCP.equals, intDirection);
            qFilterList.add(intDirectionFilter);
        }
        if (sourceSysId != null) {
            QFilter sourceSysFilter = new QFilter("sourcesys.id", QCP.equals, sourceSysId);
            qFilterList.add(sourceSysFilter);
        }

        // Here intsource, inttype and intscm are selected as whole fields, unlike the id-only
        // fields of the set-based variant above.
        String selectProperties = String.join(",", "id", "name", "number", "sourcesys.id",
                "intdirection", "intsource", "inttype", "intscm");
        return iIntRelationEntityService.query(selectProperties, qFilterList.toArray(new QFilter[0]));
    }

    /**
     * Returns one entry per matching relation row, without removing duplicates, so the same scheme
     * id can appear more than once. Values are the raw objects read from intscm.id.
     */
    @Override
    public List<Object> queryAllEnableIntScmIdList(String intDirection, String intType) {
        List<QFilter> qFilterList = Lists.newArrayListWithExpectedSize(4);
        qFilterList.add(QFilterConstants.Q_ENABLE);

        if (StringUtils.isNotEmpty(intDirection)) {
            QFilter intDirectionFilter = new QFilter("intdirection", QCP.equals, intDirection);
            qFilterList.add(intDirectionFilter);
        }
        if (StringUtils.isNotEmpty(intType)) {
            QFilter intTypeFilter = new QFilter("inttype", QCP.equals, intType);
            qFilterList.add(intTypeFilter);
        }

        List<DynamicObject> dynamicObjectList = iIntRelationEntityService.queryOriginalList(
                "intscm.id", qFilterList.toArray(new QFilter[0]));
        if (CollectionUtils.isNotEmpty(dynamicObjectList)) {
        }

        return dynamicObjectList.stream().map(dy -> dy.get("intscm.id")).collect(Collectors.toList());
    }

    /**
     * Passes an empty subscriber number, which the isNotEmpty check treats as no subscriber
     * filter.
     */
    @Override
    public DynamicObject[] queryEnableData(String entityNumber, String intDirection, String intType) {
        return queryEnableDataByMsgSubNo(entityNumber, intDirection, intType, "");
    }

    @Override
    public DynamicObject[] queryEnableDataByMsgSubNo(String entityNumber, String intDirection, String intType, String msgSubNo) {
        // When the entity number resolves to no source ids, an empty array is returned and
        // relations are not queried.
        List<Long> intSourceIdList = iIntSourceDomainService.queryIdListByEntityNumbers(Collections.singletonList(entityNumber));
        if (CollectionUtils.isEmpty(intSourceIdList)) {
            return new DynamicObject[0];
        }

        List<QFilter> qFilterList = Lists.newArrayListWithExpectedSize(4);
        qFilterList.add(QFilterConstants.Q_ENABLE);
        // This is an in filter because one entity number can map to several integration sources.
        QFilter intSourceIdFilter = new QFilter("intsource.id", QCP.in, intSourceIdList);
        qFilterList.add(intSourceIdFilter);

        if (StringUtils.isNotEmpty(intDirection)) {
            QFilter intDirectionFilter = new QFilter("intdirection", QCP.equals, intDirection);
            qFilterList.add(intDirectionFilter);
        }
        if (StringUtils.isNotEmpty(intType)) {
            QFilter intTypeFilter = new QFilter("inttype", QCP.equals, intType);
            qFilterList.add(intTypeFilter);
        }
        if (StringUtils.isNotEmpty(msgSubNo)) {
            QFilter msgSubscriberFilter = new QFilter("msgsubscriber.fbasedataid.msgsubno", QCP.equals, msgSubNo);
            qFilterList.add(msgSubscriberFilter);
        }

        String selectProperties = String.join(",", "id", "name", "number", "sourcesys.id",
                "intdirection", "intsource", "inttype", "intscm");
        return iIntRelationEntityService.query(selectProperties, qFilterList.toArray(new QFilter[0]));
    }

    /**
     * Passes an empty subscriber number, so no subscriber filter is applied.
     */
    @Override
    public Map<String, List<DynamicObject>> queryEnableData(Collection<String> entityNumberList, String intDirection, String intType) {
        return queryEnableDataByMsgSubNo(entityNumberList, intDirection, intType, "");
    }

    @Override
    public Map<String, List<DynamicObject>> queryEnableDataByMsgSubNo(Collection<String> entityNumberList, String intDirection, String intType, String msgSubNo) {
        // This map from entity number to source ids drives both the query and the regrouping
        // below. An empty map yields an empty mutable map.
        Map<String, List<Long>> entityNumberIntSourceIdsMap = iIntSourceDomainService.queryByEntityNumbers(entityNumberList);
        if (CollectionUtils.isEmpty(entityNumberIntSourceIdsMap)) {
            return new HashMap<>(16);
        }

        // The ids of all entities are flattened into one list so that a single query covers every
        // entity. The size hint only counts entities, not ids.
        List<Long> intSourceIdList = Lists.newArrayListWithExpectedSize(entityNumberList.size());
        entityNumberIntSourceIdsMap.forEach((entityNumber, idList) -> intSourceIdList.addAll(idList));

        List<QFilter> qFilterList = Lists.newArrayListWithExpectedSize(4);
        qFilterList.add(QFilterConstants.Q_ENABLE);
        QFilter intSourceIdFilter = new QFilter("intsource.id", QCP.in, intSourceIdList);
        qFilterList.add(intSourceIdFilter);

        if (StringUtils.isNotEmpty(intDirection)) {
            QFilter intDirectionFilter = new QFilter("intdirection", QCP.equals, intDirection);
            qFilterList.add(intDirectionFilter);
        }
        if (StringUtils.isNotEmpty(intType)) {
            QFilter intTypeFilter = new QFilter("inttype", QCP.equals, intType);
            qFilterList.add(intTypeFilter);
        }
        if (StringUtils.isNotEmpty(msgSubNo)) {
            QFilter msgSubscriberFilter = new QFilter("msgsubscriber.fbasedataid.msgsubno", QCP.equals, msgSubNo);
            qFilterList.add(msgSubscriberFilter);
        }

        String selectProperties = String.join(",", "id", "name", "number", "sourcesys", "intdirection",
                "intsource", "inttype", "intscm");
        // The grouping below reads intsource.id from these rows, which works because intsource is
        // among the selected fields.
        DynamicObject[] intRelations = iIntRelationEntityService.query(selectProperties, qFilterList.toArray(new QFilter[0]));
        // 聚合intSourceId的关联项
        Map<Long, List<DynamicObject>> intSourceIdIntRelationListMap = Stream.of(intRelations).collect(Collectors.groupingBy(dy -> dy.getLong("intsource.id")));
        // 聚合entityNumber的关联项
        Map<String, List<DynamicObject>> entityNumberIntRelationListMap = Maps.newHashMapWithExpectedSize(entityNumberList.size());
        // Example: entity A maps to source ids 1 and 2, relations r1 and r2 belong to source 1,
        // and none belong to source 2, so A ends up with [r1, r2]. An entity whose ids match no
        // relation still gets an empty list, while an entity absent from the source map gets no
        // key.
        entityNumberIntSourceIdsMap.forEach((entityNumber, idList) -> {
            // Each entity number occurs once in the source map and this map starts empty, so the
            // default new list is the one used.
            List<DynamicObject> intRelationList = entityNumberIntRelationListMap.getOrDefault(entityNumber, new ArrayList<>());
            idList.forEach(id -> {
                List<DynamicObject> dynamicObjects = intSourceIdIntRelationListMap.get(id);
                if (CollectionUtils.isNotEmpty(dynamicObjects)) {
                    intRelationList.addAll(dynamicObjects);
                }
            });
            entityNumberIntRelationListMap.put(entityNumber, intRelationList);
        });
        return entityNumberIntRelationListMap;
    }

    /**
     * Loads relations by id, including their event, subscription and subscriber fields, keyed by
     * id. If the same id appears twice, the first row is kept. A null query result gives an empty
     * map.
     */
    @Override
    public Map<Long, DynamicObject> queryRelationById(Collection<Long> relationIds) {
        QFilter idFilter = new QFilter("id", QCP.in, relationIds);
        String selectProperties = String.join(",", "id", "name", "number", "sourcesys.id",
                "intdirection", "intsource", "inttype", "intscm", "eventdef", "evtsubscribe", "msgsubscriber");
        DynamicObject[] intRelations = iIntRelationEntityService.query(selectProperties, new QFilter[]{idFilter});
        if (intRelations != null) {
            return Arrays.stream(intRelations).collect(Collectors.toMap(relation -> relation.getLong("id"), relation -> relation, (k1, k2) -> k1));
        }
        return Maps.newLinkedHashMapWithExpectedSize(0);
    }

}
