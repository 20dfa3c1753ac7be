/*
 * Prepares outbound integration relation records by filling their multi-select fields. Each
 * relation is sorted by the integration configuration and category of its source entity.
 * Message-type relations get publisher and subscriber entries. Business-operation relations get
 * event definitions and subscriptions, saved in a new transaction. The entry method runs init,
 * then bizBizMsgHandle, then bizOpHandle; the two handlers read lists and maps that init stores in
 * instance fields, so one instance keeps state from its last call and concurrent calls on it share
 * that state. The relation objects are changed in place.
 */
package kd.hdtc.hrdi.business.application.service.intgovern.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.application.external.IBusinessEventModelDomainService;
import kd.hdtc.hrdi.business.application.external.IMsgSubscriberDomainService;
import kd.hdtc.hrdi.business.application.external.entity.IMsgPublisherEntityService;
import kd.hdtc.hrdi.business.application.external.entity.IMsgSubscriberEntityService;
import kd.hdtc.hrdi.business.application.service.intgovern.IIntRelationApplicationService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.intgovern.IIntEntityCategoryDomainService;
import kd.hdtc.hrdi.business.domain.intgovern.IIntRelationDomainService;
import kd.hdtc.hrdi.business.domain.intgovern.IntegratedConfDomainService;
import kd.hdtc.hrdi.common.enums.BizCategoryEnum;

public class IntRelationApplicationServiceImpl implements IIntRelationApplicationService {
    private static final Log log = LogFactory.getLog(IntRelationApplicationServiceImpl.class);
    /**
     * These fields are per-call state that init writes and the handlers read; each non-empty call
     * to outBoundRelationHandle replaces them.
     */
    private List<DynamicObject> bizMsgDynList;//业务消息
    private List<DynamicObject> bizOpDynList;//业务主动调用
    private Map<String, DynamicObject> intConfigMap;// 集成配置map <bizentity,intConfig>
    private Map<String, BizCategoryEnum> categoryMap;//集成类型
    private Map<Long, DynamicObject> dbRelationMap;//db集成关系Map <id, intRelation>
    // 人员附表（人事异动）出数据页面预置消息发布者
    private final Set<Long> personMsgPublishSet = ImmutableSet.of(1752987804394074112L, 1751595029278752768L);
    private final IIntEntityCategoryDomainService domainService = ServiceFactory.getService(IIntEntityCategoryDomainService.class);
    private final IntegratedConfDomainService intConfDomainService = ServiceFactory.getService(IntegratedConfDomainService.class);
    private final IMsgSubscriberDomainService iMsgSubscriberDomainService = ServiceFactory.getService(IMsgSubscriberDomainService.class);
    private final IMsgSubscriberEntityService iMsgSubscriberEntityService = ServiceFactory.getService(IMsgSubscriberEntityService.class);
    private final IMsgPublisherEntityService iMsgPublisherEntityService = ServiceFactory.getService(IMsgPublisherEntityService.class);
    private final IIntRelationDomainService intRelationDomainService = ServiceFactory.getService(IIntRelationDomainService.class);
    private final IBusinessEventModelDomainService iBusinessEventModelDomainService = ServiceFactory.getService(IBusinessEventModelDomainService.class);

    /**
     * 主动发起业务
     * 1.保存业务事件
     * 2.保存业务订阅参数（多选字段）
     *
     * @param relationList 集成关系列表
     */
    @Override
    public void outBoundRelationHandle(List<DynamicObject> relationList) {
        // An empty list returns before init, so the state from an earlier call stays as it was.
        if (CollectionUtils.isEmpty(relationList)) {
            return;
        }

        // init has to run first, because both handlers read the lists and maps it fills.
        init(relationList);
        bizBizMsgHandle();
        bizOpHandle();
    }

    /**
     * 业务消息
     * 1.获取订阅者
     * 2.赋值
     */
    private void bizBizMsgHandle() {
        bizMsgDynList.forEach(dyn -> {
            // 根据消息集成配置填充消息事件发布参数
            String entityNumber = dyn.getDynamicObject("intsource").getString("entityobj.id");
            // Publishers are written before subscribers are resolved, because handleSubscriber
            // reads the msgpublisher entries that fillMsgTypeFields has just replaced.
            fillMsgTypeFields(dyn, intConfigMap.get(entityNumber), categoryMap.get(entityNumber));
            List<DynamicObject> subscriberList = handleSubscriber(dyn);

            List<Long> subscriberIdList = subscriberList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
            fillMuliBaseData(subscriberIdList, dyn, "msgsubscriber");
        });
    }

    /**
     * 处理订阅者信息
     *
     * @param intRelation 集成关系
     * @return List<DynamicObject> 订阅者信息列表
     */
    private List<DynamicObject> handleSubscriber(DynamicObject intRelation) {
        // Publisher ids come from the relation's msgpublisher rows. Subscribers already stored for
        // them are kept, and new subscribers are declared only for the rest. Example: publishers
        // [A, B] with a stored subscriber for A give [subscriber of A, new subscriber of B].
        DynamicObjectCollection msgPublisherCollection = intRelation.getDynamicObjectCollection("msgpublisher");
        List<Long> publisherIdList = Lists.newArrayListWithExpectedSize(msgPublisherCollection.size());
        if (CollectionUtils.isNotEmpty(msgPublisherCollection)) {
            publisherIdList = msgPublisherCollection.stream().map(dy1 -> dy1.getLong("fbasedataid_id")).collect(Collectors.toList());
        }
        List<DynamicObject> allSubscriberDynList = new ArrayList<>(16);

        DynamicObject[] hasMsgSubscribers = iMsgSubscriberEntityService.queryMsgSubscribersByPublisherIdList(publisherIdList, "1", "33ZTSDV7P6VX");
        if (ArrayUtils.isNotEmpty(hasMsgSubscribers)) {
            for (DynamicObject dy : hasMsgSubscribers) {
                long publisherId = dy.getLong("msgpublisher.id");
                // Boxing makes this a removal by value, not by index. Only the first matching
                // occurrence is removed, so a publisher listed twice leaves one pending copy.
                publisherIdList.remove(Long.valueOf(publisherId));
                allSubscriberDynList.add(dy);
            }
        }
        if (CollectionUtils.isNotEmpty(publisherIdList)) {
            // 声明消息订阅者
            Map<Long, DynamicObject> msgPublisherIdMsgPublishMap = iMsgPublisherEntityService.queryMsgPublisherByIds(publisherIdList, null);
            // Only publishers still pending get subscribers built and declared, and these are
            // added after the existing ones.
            List<DynamicObject> newSubscriberDynList = iMsgSubscriberDomainService.toMsgSubscriberList(msgPublisherIdMsgPublishMap.values());
            if (CollectionUtils.isNotEmpty(newSubscriberDynList)) {
                iMsgSubscriberDomainService.msgSubscriber(newSubscriberDynList);
                allSubscriberDynList.addAll(newSubscriberDynList);
            }
        }
        return allSubscriberDynList;
    }

    /**
     * 赋值
     *
     * @param baseDataList List<Long>
     * @param intRelation  DynamicObject
     * @param field        自定义表字段名
     */
    private void fillMuliBaseData(List<Long> baseDataList, DynamicObject intRelation, String field) {
        // The old entries are cleared and a new primary key is generated for each row.
        DynamicObjectCollection muliBaseDataCol = intRelation.getDynamicObjectCollection(field);
        muliBaseDataCol.clear();
        // One generated id per base-data id, matched by index. An empty list gets no ids and
        // leaves the field empty.
        long[] ids = ID.genLongIds(baseDataList.size());
        for (int i = 0; i < baseDataList.size(); i++) {
            Long baseDataId = baseDataList.get(i);
            DynamicObject msgPublisher = muliBaseDataCol.addNew();
            msgPublisher.set("pkid", ids[i]);
            msgPublisher.set("fbasedataid", baseDataId);
            msgPublisher.set("fbasedataid_id", baseDataId);
        }
        intRelation.set(field, muliBaseDataCol);
    }

    /**
     * 业务主动调用处理
     * 1.嵌套事务
     * 2.保存业务事件
     * 3.删除业务订阅对象
     */
    private void bizOpHandle() {
        // With no operation relations, no transaction is opened.
        if (CollectionUtils.isEmpty(bizOpDynList)) {
            return;
        }
        // This work runs in its own new transaction. Any exception marks it for rollback and is
        // only logged, so outBoundRelationHandle returns normally. Entries already written into
        // the relation objects stay in memory.
        TXHandle txHandle = TX.requiresNew();
        try {
            //1.保存业务事件数据
            //1.1组装业务数据
            Map<String, List<Long>> bizEventIdMap = iBusinessEventModelDomainService.saveBizEventModel(bizOpDynList);
            // 1.2业务事件数据写回集成关系-demo var bizEventIdMap = {hrpi_person:[],hrpi_empposrel[],...}
            bizOpDynList.forEach(intRelation -> buildEntry(intRelation, bizEventIdMap, "eventdef"));

            List<Long> bizEventIdList = new ArrayList<>(16);
            // Ids from every entity are merged into one list; for example, {hrpi_person:[1,2],
            // hrpi_empposrel:[3]} becomes [1, 2, 3].
            bizEventIdMap.forEach((entity, idList) -> bizEventIdList.addAll(idList));

            // 2.保存业务订阅数据
            Map<String, List<Long>> bizSubIdMap = iBusinessEventModelDomainService.saveBusinessSubscriptionModel(bizEventIdList);

            //1.2.2删除多余的业务订阅对象
            deleteBizSubscription(bizSubIdMap);

            // 2.2业务订阅数据写回集成关系
            // A relation whose entity has no operation left gets no subscription.
            bizOpDynList.forEach(intRelation -> buildEntry(intRelation, bizSubIdMap, "evtsubscribe"));
        } catch (Exception ex) {
            txHandle.markRollback();
            log.error("outBoundRelationHandle bizOpHandle error", ex);
        } finally {
            txHandle.close();
        }
    }

    /**
     * 删除多余的业务订阅
     *
     * @param bizSubIdMap 业务订阅对象值
     */
    private void deleteBizSubscription(Map<String, List<Long>> bizSubIdMap) {
        // Stored evtsubscribe ids are checked against the newly saved ids for each relation's
        // entity. Example: stored [10, 11] and new [11, 12] mark only 10 for deletion.
        List<Long> deleteBizSubIdList = new ArrayList<>(16);
        bizOpDynList.forEach(bizOpDyn -> {
            // 获取DB历史数据
            String entityNumber = bizOpDyn.getDynamicObject("intsource").getString("entityobj.id");
            DynamicObject dbRelation = dbRelationMap.get(bizOpDyn.getLong("id"));
            // Relations not yet in the database have nothing stored, so they add nothing to the
            // delete list.
            if (dbRelation != null) {
                //生成业务订阅数据后的值
                List<Long> bizSubIdList = bizSubIdMap.getOrDefault(entityNumber, new ArrayList<>());
                DynamicObjectCollection bizSubCollection = dbRelation.getDynamicObjectCollection("evtsubscribe");
                bizSubCollection.forEach(dyn -> {
                    long bizEventId = dyn.getLong("fbasedataid_id");
                    // Every stored subscription id that is missing from the new list for its
                    // entity is deleted, all of them when the entity has no operation left.
                    if (!bizSubIdList.contains(bizEventId)) {
                        // 多余数据从数据库中删除
                        deleteBizSubIdList.add(bizEventId);
                    }
                });
            }
        });

        // The delete service is called only when at least one id is marked.
        if (CollectionUtils.isNotEmpty(deleteBizSubIdList)) {
            iBusinessEventModelDomainService.deleteBizSubById(deleteBizSubIdList);
        }
    }

    /**
     * 根据事件定义/业务订阅值填充到多选字段
     *
     * @param intRelation  集成关系
     * @param entityIdMap  entity-id集合图
     * @param fieldName    多选字段名
     */
    private void buildEntry(DynamicObject intRelation, Map<String, List<Long>> entityIdMap, String fieldName) {
        // An entity missing from the map gets an empty list, so its field is emptied.
        String entityNumber = intRelation.getDynamicObject("intsource").getString("entityobj.id");
        List<Long> idList = entityIdMap.getOrDefault(entityNumber, new ArrayList<>());
        fillMuliBaseData(idList, intRelation, fieldName);
    }

    private void init(List<DynamicObject> relationList) {
        // Distinct entity numbers and relation ids are collected so categories, configurations and
        // stored relations are each fetched in one batch query.
        Set<String> bizEntitySet = new HashSet<>(16);
        Set<Long> relationIdSet = new HashSet<>(16);
        relationList.forEach(relation -> {
            bizEntitySet.add(relation.getDynamicObject("intsource").getString("entityobj.id"));
            relationIdSet.add(relation.getLong("id"));
        });
        categoryMap = domainService.getCategoryByEntityNumber(bizEntitySet);
        intConfigMap = intConfDomainService.queryConf(bizEntitySet);

        // 根据集成关系id批量查询库中已存在的集成关系
        dbRelationMap = intRelationDomainService.queryRelationById(relationIdSet);

        // Both lists are rebuilt on every call, so relations from an earlier call are not handled
        // again.
        bizMsgDynList = new ArrayList<>(16);
        bizOpDynList = new ArrayList<>(16);
        relationList.forEach(dyn -> {
            // 具体业务集成实体标识
            String entityNumber = dyn.getDynamicObject("intsource").getString("entityobj.id");
            DynamicObject intConfig = intConfigMap.get(entityNumber);
            BizCategoryEnum categoryEnum = categoryMap.get(entityNumber);
            /**
             *  轮询分类
             *  1.未配置集成的配置{人员异动}
             *  其他
             */
            if (intConfig == null) {
                // With no configuration, only person-attached entities go to the message list. Any
                // other unconfigured relation goes to neither list and is left unchanged.
                log.info("can not find intConfig, entityNumber:{}, categoryEnum:{}", entityNumber, categoryEnum);
                if (BizCategoryEnum.PERSON_ATTACHED.getCode().equals(categoryEnum.getCode())) {
                    //默认为人员异动
                    bizMsgDynList.add(dyn);
                }
            } else {
                // An inttype of "1" marks a message integration; any other value sends the
                // relation to the business-operation path.
                String intType = intConfig.getString("inttype");
                if (StringUtils.equals(intType, "1")) {
                    bizMsgDynList.add(dyn);
                } else {
                    bizOpDynList.add(dyn);
                }
            }
        });
    }

    /**
     * 对外业务消息集成参数填充 msgpublisher
     *
     * @param intRelation 集成关系
     * @param intConfDyn  集成常量配置
     * @param categoryEnum 集成业务分类
     */
    private void fillMsgTypeFields(DynamicObject intRelation, DynamicObject intConfDyn,BizCategoryEnum categoryEnum) {
        // The publisher entries are replaced, and eventdef and evtsubscribe are cleared so a
        // message relation keeps no values from the operation path.
        List<Long> msgPublisherPkValue = getMsgPublisherPkValue(intConfDyn, categoryEnum);
        fillMuliBaseData(msgPublisherPkValue, intRelation, "msgpublisher");
        //业务自定义集成对象字段清空
        intRelation.set("eventdef", null);
        intRelation.set("evtsubscribe", null);
    }

    // 获取消息发布者id：有集成配置取其业务消息，人员附表无配置时取预置发布者
    private List<Long> getMsgPublisherPkValue(DynamicObject intConfDyn, BizCategoryEnum categoryEnum) {
        List<Long> msgPubPkValueList = new ArrayList<>(16);
        // Publisher ids follow the order of the configuration's bizmessage rows. With no
        // configuration and a category other than person-attached, the list stays empty and
        // msgpublisher is cleared.
        if (intConfDyn != null) {
            DynamicObjectCollection bizMessageCollection = intConfDyn.getDynamicObjectCollection("bizmessage");
            for (DynamicObject bizMsg : bizMessageCollection) {
                msgPubPkValueList.add(bizMsg.getLong("fbasedataid_id"));
            }
        } else if (BizCategoryEnum.PERSON_ATTACHED.getCode().equals(categoryEnum.getCode())) {
            msgPubPkValueList.addAll(this.personMsgPublishSet);
        }
        return msgPubPkValueList;
    }
}
