/*
 * Creates business event records (evt_event) for entity operations and subscription records
 * (evt_subscription) that bind those events to a plugin service, and returns the saved ids grouped
 * by entity id. saveBizEventModel is the main entry. It reads each relation's source entity,
 * fetches that entity's app id and integration config, and parses the config's operation list. It
 * then queries the events that already exist, saves only the missing ones through
 * saveBusinessEventModel, and merges the new ids with the existing ones.
 * saveBusinessSubscriptionModel does the same for subscriptions: it skips numbers already present
 * and clears the event cache groups of the saved rows. The two delete methods remove records by
 * id.
 */
package kd.hdtc.hrdi.business.application.external.impl;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.engine.cache.EvtCacheHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ConvertUtils;
import kd.hdtc.hrdi.business.application.external.IBizAppDomainService;
import kd.hdtc.hrdi.business.application.external.IBusinessEventModelDomainService;
import kd.hdtc.hrdi.business.application.external.bo.BizEventModel;
import kd.hdtc.hrdi.business.application.external.entity.IBusinessEventModelEntityService;
import kd.hdtc.hrdi.business.application.external.entity.IBusinessSubscriptionModelEntityService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.intgovern.IntegratedConfDomainService;
import kd.hr.hbp.common.util.HRArrayUtils;

/**
 * 业务事件模型领域服务实现.
 */
public class BusinessEventModelDomainServiceImpl implements IBusinessEventModelDomainService {

    /**
     * 业务事件模型实体服务.
     */
    private final IBusinessEventModelEntityService iBusinessEventModelEntityService =
        ServiceFactory.getService(IBusinessEventModelEntityService.class);
    /**
     * 业务订阅模型实体服务.
     */
    private final IBusinessSubscriptionModelEntityService iBusinessSubscriptionModelEntityService =
        ServiceFactory.getService(IBusinessSubscriptionModelEntityService.class);

    /**
     * 应用领域服务.
     */
    private final IBizAppDomainService iBizAppDomainService =
        ServiceFactory.getService(IBizAppDomainService.class);
    /**
     * 集成配置领域服务.
     */
    private final IntegratedConfDomainService intConfDomainService =
        ServiceFactory.getService(IntegratedConfDomainService.class);

    /**
     * 服务id.
     */
    private final Long PLUGIN_SERVICE = 904236026388547584L;

    /**
     * Each input map supplies an entity number, an operation code (fcode), an operation name
     * (fname), an entity name, the entity reference and the source. The event number is the entity
     * number and the operation code joined by a dot, so number "A" with fcode "B" gives "A.B".
     */
    @Override
    public Map<String, List<Long>> saveBusinessEventModel(List<Map<String, Object>> opMap) {
        // 构建数据
        List<DynamicObject> resultList = new ArrayList<>(10);
        for (final Map<String, Object> map : opMap) {
            // 构建事件编码 实体编码 + 操作编码
            String number = String.join(".",
                ConvertUtils.toString(map.get("number")),
                ConvertUtils.toString(map.get("fcode")));
            DynamicObject event =
                new DynamicObject(EntityMetadataCache.getDataEntityType("evt_event"));
            event.set("type", "cosmic");
            event.set("entity", map.get("entityobj"));
            event.set("source", map.get("source"));
            event.set("operationview", map.get("fname"));
            event.set("numberview", number);
            // The display name follows the same dot pattern as the number: entity name "N" with
            // operation name "Save" gives "N.Save".
            event.set("name", String.join(".", ConvertUtils.toString(map.get("name")),
                ConvertUtils.toString(map.get("fname"))));
            event.set("number", number);
            // Every created event gets the same fixed status, modified flag and scene values.
            event.set("status", "1");
            event.set("ismodified", "1");
            event.set("scene", "operate");
            event.set("opernumber", map.get("fcode"));
            // The operation name is wrapped in a LocaleString holding fname for the current
            // locale, because the operation field takes a localized value.
            ILocaleString operName = new LocaleString();
            operName.setLocaleValue(ConvertUtils.toString(map.get("fname")));
            event.set("operation", operName);
            // 构建结果集
            resultList.add(event);
        }

        // 数据持久化
        Object[] result = iBusinessEventModelEntityService.save(resultList.toArray(new DynamicObject[0]));
        // 封装结果
        if (HRArrayUtils.isEmpty(result)) {
            // When nothing comes back from the save (for example when opMap was empty), callers
            // get an empty map, not null.
            return new HashMap<>(16);
        }
        Map<String, List<Long>> bizEventIdMap = new HashMap<>(16);
        // Saved ids are grouped by the entity id read back from each saved object. Two events
        // saved for entity X give {X: [id1, id2]}.
        Arrays.stream(result).forEach(it -> {
            DynamicObject bizEventDyn = (DynamicObject)it;
            String entity = bizEventDyn.getString("entity.id");
            // getOrDefault followed by put creates each entity's list the first time that entity
            // appears and reuses the list afterwards.
            List<Long> idList = bizEventIdMap.getOrDefault(entity, new ArrayList<>(16));
            idList.add(bizEventDyn.getLong("id"));
            bizEventIdMap.put(entity, idList);
        });
        return bizEventIdMap;
    }

    /**
     * Selects entity and number. saveBizEventModel also reads id from these rows to collect the
     * existing event ids.
     */
    @Override
    public DynamicObject[] queryByNumber(final Set<String> number) {
        DynamicObject[] query =
            iBusinessEventModelEntityService.query("entity,number", new QFilter("number", "in", number).toArray());
        // Returns an empty array instead of whatever the query gave back, so callers can stream
        // the result without a null check.
        if (HRArrayUtils.isEmpty(query)) {
            return new DynamicObject[0];
        }
        return query;
    }

    /**
     * Each event id gets at most one subscription, numbered as the event number plus
     * ".executePlugin.hrdi". Event "A.B" gets subscription "A.B.executePlugin.hrdi".
     */
    @Override
    public Map<String, List<Long>> saveBusinessSubscriptionModel(final List<Long> idList) {
        // 查询出所有的业务事件
        DynamicObject[] bizs = iBusinessEventModelEntityService.query("number,entity,name",
                new QFilter("id", "in", idList).toArray());

        // 查询出已存在的订阅编码
        List<String> numberList = Arrays.stream(bizs)
            .map(biz -> String.join(".", biz.getString("number"), "executePlugin", "hrdi"))
            .collect(Collectors.toList());
        // Finds subscriptions that already use these numbers. They are skipped when building new
        // rows, and their ids are still returned further down.
        DynamicObject[] numbers = iBusinessSubscriptionModelEntityService.query("event,number",
            new QFilter("number", "in", numberList).toArray());
        List<String> eventNumberList = Arrays.stream(numbers).map(it -> it.getString("number"))
            .collect(Collectors.toList());
        // 构建数据
        List<DynamicObject> resultList = new ArrayList<>(10);
        // Only events whose subscription number is not already taken produce a new record.
        for (final DynamicObject biz : bizs) {
            DynamicObject event =
                new DynamicObject(EntityMetadataCache.getDataEntityType("evt_subscription"));
            String number = String.join(".", biz.getString("number"), "executePlugin", "hrdi");
            if (eventNumberList.contains(number)) {
                continue;
            }
            // Links the subscription to the loaded event object and fills the service field with
            // the PLUGIN_SERVICE constant.
            event.set("event", biz);
            event.set("service", PLUGIN_SERVICE);
            event.set("number", number);
            ILocaleString name = new LocaleString();
            // The name is the event's localized name plus a dot and the resource text "执行插件",
            // loaded through ResManager so it can be translated.
            name.setLocaleValue(String.join(".", biz.getLocaleString("name").getLocaleValue(),
                ResManager.loadKDString("执行插件", "IBusinessEventModelDomainServiceImpl_0", "hdtc-hrdi-business")));
            event.set("name", name);
            // serviceconfig is a JSON string whose "value" entry is itself a JSON string, holding
            // the same appid, class and operateparamsconf as the outer map.
            Map<String, Object> jsonMap = new HashMap<>(16);
            jsonMap.put("scriptid", "");
            jsonMap.put("appid", "hrdi");
            jsonMap.put("type", "class");
            jsonMap.put("class", "kd.hdtc.hrdi.adaptor.outbound.event.IntCommonEventServicePlugin");
            jsonMap.put("operateparamsconf", "");
            Map<String, Object> valueMap = new HashMap<>(16);
            valueMap.put("appid", "hrdi");
            valueMap.put("class", "kd.hdtc.hrdi.adaptor.outbound.event.IntCommonEventServicePlugin");
            valueMap.put("operateparamsconf", "");
            jsonMap.put("value", JSON.toJSONString(valueMap));
            event.set("serviceconfig", JSON.toJSONString(jsonMap));
            // Concurrency is on, the status is enabled, errors are retried, the sequence is 0, and
            // servicenumber and eventnumber hold the plugin service number and the source event
            // number.
            event.set("isconcurrent", "1");
            event.set("status", "1");
            event.set("errorstrategy", "retry");
            event.set("sequence", 0);
            event.set("servicenumber", "executePlugin");
            event.set("eventnumber", biz.getString("number"));
            event.set("ismodified", "1");
            event.set("ispreinsdata", "0");
            // 构建结果集
            resultList.add(event);
        }

        // 数据持久化
        Object[] result = iBusinessSubscriptionModelEntityService
            .save(resultList.toArray(new DynamicObject[0]));
        // Runs after the save so that the cached event groups of the new subscriptions are
        // cleared.
        saveAfterExecute(result);
        // 封装结果
        Map<String, List<Long>> bizSubMap = new HashMap<>(16);
        // The newly saved rows and the rows that already existed go into one map, so each entity's
        // list holds its new subscription ids followed by its existing ones.
        parseResult(result, bizSubMap);
        parseResult(numbers, bizSubMap);
        return bizSubMap;
    }

    /**
     * 结果封装.
     *
     * @param datas    持久化结果数据
     * @param bizSubMap 结果集
     */
    private void parseResult(Object[] datas, Map<String, List<Long>> bizSubMap) {
        // Groups subscription ids by the id of the entity that their linked event belongs to. This
        // works for freshly saved rows and for rows queried with the event field.
        Arrays.stream(datas).forEach(it -> {
            DynamicObject bizSubDyn = (DynamicObject)it;
            String entity = bizSubDyn.getString("event.entity.id");
            List<Long> bizSubIdList = bizSubMap.getOrDefault(entity, new ArrayList<>(16));
            bizSubIdList.add(bizSubDyn.getLong("id"));
            bizSubMap.put(entity, bizSubIdList);
        });
    }

    @Override
    public Map<String, List<Long>> saveBizEventModel(List<DynamicObject> relationDynList) {
        Set<String> entityNumberSet = new HashSet<>(16);
        // Collects the distinct source entity numbers of all relations, so the app ids and
        // integration configs are looked up once per entity.
        relationDynList.forEach(intRelation -> entityNumberSet
                .add(intRelation.getDynamicObject("intsource").getString("entityobj.id")));
        Map<String, Object> bizAppIdMap = iBizAppDomainService.getBizAppId(entityNumberSet);
        Map<String, DynamicObject> intConfigMap = intConfDomainService.queryConf(entityNumberSet);
        Set<String> bizEventNumberSet = new HashSet<>(16);
        List<BizEventModel> bizEventModelList = new ArrayList<>(16);
        relationDynList.forEach(relation -> {
            String entityNumber = relation.getDynamicObject("intsource").getString("entityobj.id");
            String entityName = relation.getDynamicObject("intsource").getDynamicObject("entityobj").getString("name");
            // The next line reads from this config directly, so every entity in the relations
            // needs an entry in the integration config map.
            DynamicObject intConfigDyn = intConfigMap.get(entityNumber);
            // bizop is a comma-separated list of "code!name" entries. For entity E,
            // "save!Save,audit" adds {save: Save} to the map and the numbers "E.save" and
            // "E.audit" to the lookup set.
            String opType = intConfigDyn.getString("bizop");
            String[] ops = opType.split(",");
            Map<String, String> opCodeNumberMap = new HashMap<>(16);
            Arrays.stream(ops).forEach(op -> {
                String[] opCodeNames = op.split("!");
                // Only entries that carry a name after "!" go into the code-to-name map, so only
                // those can produce new events.
                if (opCodeNames.length > 1) {
                    String bizEventNumber = String.join(".", entityNumber, opCodeNames[0]);
                    bizEventNumberSet.add(bizEventNumber);
                    opCodeNumberMap.put(opCodeNames[0], opCodeNames[1]);
                }
            });
            // Every entry adds its "entity.code" number to the lookup set, whether or not it has a
            // name part.
            List<String> numbers = Arrays.stream(ops)
                    .map(it -> String.join(".", entityNumber, it.split("!")[0]))
                    .collect(Collectors.toList());
            bizEventNumberSet.addAll(numbers);
            BizEventModel model = new BizEventModel();
            model.setEntityNumber(entityNumber);
            model.setEntityName(entityName);
            model.setOpCodeNameMap(opCodeNumberMap);
            bizEventModelList.add(model);
        });
        DynamicObject[] events = queryByNumber(bizEventNumberSet);
        // 过滤出已经存在事件
        Set<String> dbBizEventNumberSet = new HashSet<>(16);
        Map<String, List<Long>> dbBizEventIdMap = new HashMap<>(16);
        // Records the numbers of the events that already exist, for filtering, and their ids
        // grouped by entity, for the merged result.
        Arrays.stream(events).forEach(event -> {
            dbBizEventNumberSet.add(event.getString("number"));
            String entity = event.getString("entity.id");
            List<Long> idList = dbBizEventIdMap.getOrDefault(entity, new ArrayList<>(16));
            idList.add(event.getLong("id"));

            dbBizEventIdMap.put(entity, idList);
        });
        List<Map<String, Object>> opMap = new ArrayList<>(16);
        bizEventModelList.forEach(bizEventModel -> bizEventModel
                .getOpCodeNameMap().forEach((code, name) -> {
                    String entityNumber = bizEventModel.getEntityNumber();
                    String bizEventNumber = String.join(".", entityNumber, code);
                    // An event is created only for a code whose "entity.code" number is not yet in
                    // the database. The source is taken from the entity's app id.
                    if (!dbBizEventNumberSet.contains(bizEventNumber)) {
                        Map<String, Object> map = new HashMap<>(16);
                        map.put("fcode", code);
                        map.put("fname", name);
                        map.put("entityobj", entityNumber);
                        map.put("number", entityNumber);
                        map.put("name", bizEventModel.getEntityName());
                        map.put("source", bizAppIdMap.get(entityNumber));
                        opMap.add(map);
                    }
                }));
        Map<String, List<Long>> bizEventIdMap = saveBusinessEventModel(opMap);
        // Every collected entity gets a key, even if its list ends up empty. New ids come first
        // and existing ids are added after them: new [3] and existing [1, 2] give [3, 1, 2].
        entityNumberSet.forEach(entityNumber -> {
            List<Long> idList = bizEventIdMap.getOrDefault(entityNumber, new ArrayList<>(16));
            List<Long> dbIdList = dbBizEventIdMap.get(entityNumber);
            if (CollectionUtils.isNotEmpty(dbIdList)) {
                idList.addAll(dbBizEventIdMap.get(entityNumber));
            }
            bizEventIdMap.put(entityNumber, idList);
        });
        return bizEventIdMap;
    }

    /**
     * Deletes event records by primary key.
     */
    @Override
    public void deleteBizEventById(final List<Long> idList) {
        iBusinessEventModelEntityService.delete(idList.toArray(new Long[0]));
    }

    /**
     * Deletes subscription records by primary key.
     */
    @Override
    public void deleteBizSubById(final List<Long> idList) {
        iBusinessSubscriptionModelEntityService.delete(idList.toArray(new Long[0]));
    }

    /**
     * Reloads the saved subscriptions by id and clears the cached events of each one's group. The
     * group is the part of eventnumber before the first dot, so "A.B" gives group "A". A number
     * without a dot uses "defaultGroup".
     */
    private void saveAfterExecute(Object[] result) {
        if (HRArrayUtils.isEmpty(result)) {
            return;
        }
        Object[] pks = Arrays.stream(result).map(it -> (((DynamicObject)it).getLong("id"))).toArray();
        DynamicObject[] savedSubscriptions = BusinessDataServiceHelper.load(pks,
                MetadataServiceHelper.getDataEntityType("evt_subscription"));
        // Stops if the reload returned nothing, so the cache is touched only for records that
        // actually loaded.
        if (savedSubscriptions != null && savedSubscriptions.length >= 1) {
            for (final DynamicObject subscription : savedSubscriptions) {
                String evtNumber = subscription.getString("eventnumber");
                String groupNumber;
                if (evtNumber.contains(".")) {
                    groupNumber = evtNumber.split("\\.")[0];
                } else {
                    groupNumber = "defaultGroup";
                }
                EvtCacheHelper.removeCacheEvent(groupNumber);
            }
        }
    }
}
