/*
 * Turns message publisher records into message subscriber records or maps and saves them, either
 * through platform save operations or through a remote hrcs batch service. It also re-subscribes
 * existing subscribers. Both conversions first look up a fixed application and business field and
 * number each subscriber with the hrcs_msgsubscriber code rule. toMsgSubscriberList also assigns
 * ids and yields objects for msgSubscriber, while toMsgSubscriberMapList yields plain maps, the
 * element type batchMsgSubscriber sends. A failed operation result becomes an HRDBSBizException,
 * whereas exceptions in reMsgSubscriber and msgSubscriber are logged and answered with null, so
 * callers must handle both outcomes.
 */
package kd.hdtc.hrdi.business.application.external.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hdtc.hrdbs.common.exception.HRDBSBizException;
import kd.hdtc.hrdbs.common.util.CodeRuleUtils;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.application.external.IMsgSubscriberDomainService;
import kd.hdtc.hrdi.business.application.external.entity.IMsgSubscriberEntityService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class MsgSubscriberDomainServiceImpl implements IMsgSubscriberDomainService {
    private static final Log LOG = LogFactory.getLog(MsgSubscriberDomainServiceImpl.class);

    private final IMsgSubscriberEntityService iMsgSubscriberEntityService;

    private final IBaseCommonDomainService iBaseCommonDomainService;

    public MsgSubscriberDomainServiceImpl() {
        this.iMsgSubscriberEntityService = ServiceFactory.getService(IMsgSubscriberEntityService.class);
        this.iBaseCommonDomainService = ServiceFactory.getService(IBaseCommonDomainService.class);
    }

    /**
     * 消息重新订阅
     *
     * @param msgSubscriberIdList 消息订阅信息主键集合
     * @return
     */
    @Override
    public OperationResult reMsgSubscriber(List<Long> msgSubscriberIdList) {
        // 操作参数
        OperateOption option = OperateOption.create();
        // msgSubscriber sets the same option variable, and the option travels with the operation
        // call.
        option.setVariableValue("ishasright", Boolean.TRUE.toString());

        // Loads the subscribers by id, with the query's second argument set to "0".
        DynamicObject[] msgSubscribers = iMsgSubscriberEntityService.queryMsgSubscribers(msgSubscriberIdList, "0");

        // 更新值
        Stream.of(msgSubscribers).forEach(dy -> {
            // Both fields are set to "1" on the loaded objects before the sub operation runs, so
            // the operation carries the new values.
            dy.set("substatus", "1");
            dy.set("enable", "1");
        });

        // 消息重新订阅
        OperationResult operationResult;
        try {
            // The entity type is read from the first record and used for the whole array. If no
            // records were loaded, this index throws inside the try, and the method logs and
            // returns null.
            String entityNumber = msgSubscribers[0].getDataEntityType().getName();
            // 执行订阅操作，返回结果
            operationResult = OperationServiceHelper.executeOperate("sub", entityNumber, msgSubscribers, option);
        } catch (Exception ex) {
            // Any exception from the lookup or the operation is logged and answered with null
            // instead of being thrown, while a completed but failed result throws below.
            LOG.error("reMsgSubscriber error", ex);
            return null;
        }
        if (!operationResult.isSuccess()) {
            // The result's message is used when it is not blank; otherwise the localized default
            // text is used.
            throw new HRDBSBizException(StringUtils.isNotBlank(operationResult.getMessage()) ? operationResult.getMessage()
                    : ResManager.loadKDString("消息重新订阅失败", "MsgSubscriberDomainServiceImpl_2", "hdtc-hrdi-business"));
        }
        return operationResult;
    }

    /**
     * 消息发布集合转换为消息订阅集合
     *
     * @param msgPublisherList 消息发布集合
     * @return
     */
    @Override
    public List<DynamicObject> toMsgSubscriberList(Collection<DynamicObject> msgPublisherList) {
        // No publishers gives an empty list before any lookup is made.
        if (CollectionUtils.isEmpty(msgPublisherList)) {
            return new ArrayList<>();
        }
        // 根据id获取对应数据
        // 获取应用
        DynamicObject app = iBaseCommonDomainService.queryOneById("hbp_devportal_bizapp", "id,name,number,bizcloud", "33ZTSDV7P6VX");
        if (app == null) {
            throw new HRDBSBizException("hrdi app should not be empty");
        }
        // 获取消息订阅的业务领域
        DynamicObject businessField = iBaseCommonDomainService.queryOneById("hbss_bussinessfield","id,name,number", "109010");
        if (businessField == null) {
            LOG.error("businessField should not be empty");
            throw new HRDBSBizException("businessField should not be empty");
        }
        // 校验编码规则是否存在
        boolean isExistCodeRule = CodeRuleUtils.isExist("hrcs_msgsubscriber");
        if (!isExistCodeRule) {
            LOG.error("MsgSubscriber hasCodeRule should not be notExist");
            throw new HRDBSBizException("MsgSubscriber hasCodeRule should not be notExist");
        }
        List<DynamicObject> msgSubscriberList = Lists.newArrayListWithExpectedSize(msgPublisherList.size());
        // The collection is copied into a list so each publisher can be matched to a pre-generated
        // id by index.
        List<DynamicObject> msgPublishers = new ArrayList<>(msgPublisherList);
        // One id per publisher is generated in a single batch, and ids[i] goes to the i-th
        // publisher. The counts match because both come from the same collection.
        long[] ids = ID.genLongIds(msgPublisherList.size());
        for (int i = 0; i < msgPublishers.size(); i++) {
            // 获取订阅消息
            DynamicObject msgSubscriber = getMsgSubscriber(app, businessField, msgPublishers.get(i));
            msgSubscriber.set("id", ids[i]);
            // The number is drawn after the id and fields are set, so the code rule is applied to
            // the filled subscriber.
            String number = hasCodeRule(msgSubscriber);
            msgSubscriber.set("number", number);
            msgSubscriberList.add(msgSubscriber);
        }
        return msgSubscriberList;
    }

    /**
     * Map counterpart of toMsgSubscriberList. It makes the same app and business field lookups,
     * but it assigns no ids and does not check for the code rule; each map gets its number inside
     * getConsumeMsgMap.
     */
    @Override
    public List<Map<String, Object>> toMsgSubscriberMapList(Collection<DynamicObject> msgPublisherList) {
        if (CollectionUtils.isEmpty(msgPublisherList)) {
            return new ArrayList<>();
        }
        // 根据id获取对应数据
        // 获取应用
        DynamicObject app = iBaseCommonDomainService.queryOneById("hbp_devportal_bizapp", "id,name,number,bizcloud", "33ZTSDV7P6VX");
        if (app == null) {
            throw new HRDBSBizException("hrdi app should not be empty");
        }
        // 获取消息订阅的业务领域
        DynamicObject businessField = iBaseCommonDomainService.queryOneById("hbss_bussinessfield","id,name,number", "109010");
        if (businessField == null) {
            throw new HRDBSBizException("businessField should not be empty");
        }

        List<Map<String, Object>> msgSubscriberList = Lists.newArrayListWithExpectedSize(msgPublisherList.size());
        msgPublisherList.forEach(msgPublisher -> {
            // 获取订阅消息
            Map<String, Object> msgSubscriberMap = getConsumeMsgMap(app, businessField, msgPublisher);
            msgSubscriberList.add(msgSubscriberMap);
        });
        return msgSubscriberList;
    }

    /**
     * 生成消息订阅
     *
     * @param app            消息订阅应用
     * @param businessField  消息订阅的业务领域
     * @param msgPublisher   消息发布
     * @return
     */
    private DynamicObject getMsgSubscriber(DynamicObject app, DynamicObject businessField, DynamicObject msgPublisher) {
        // Starts from an empty subscriber object, copies the publisher's identifying and action
        // fields, fixes the consumer service and method names, and sets the current user as
        // subscriber and the status to subscribed.
        DynamicObject msgSubscriber = iMsgSubscriberEntityService.generateEmptyDynamicObject();
        // 订阅名称
        msgSubscriber.set("name", msgPublisher.get("name"));
        // 消息自动订阅的应用
        msgSubscriber.set("consumerapp", app);
        // 消息订阅应用云
        msgSubscriber.set("consumercloud", app.get("bizcloud"));
        // 订阅的业务领域
        msgSubscriber.set("subscribebd", businessField);
        // 消息接收的对象类型
        msgSubscriber.set("consumerservice", "changeEventCommonConsumer");
        // 消息处理服务的方法
        msgSubscriber.set("consumermethod", "consumerSaveMsg");
        // 消息发布
        msgSubscriber.set("msgpublisher", msgPublisher);
        // 消息编码
        msgSubscriber.set("msgcode", msgPublisher.getString("number"));
        // 消息执行云
        msgSubscriber.set("actioncloud", msgPublisher.get("actioncloud"));
        // 消息执行应用
        msgSubscriber.set("actionapp", msgPublisher.get("actionapp"));
        // 消息领域
        msgSubscriber.set("msgdomain", msgPublisher.get("publishbd"));
        // 业务动作
        msgSubscriber.set("msgactiontype", msgPublisher.get("actiontype"));
        // 业务对象
        msgSubscriber.set("action", msgPublisher.get("action"));
        // 消息标识
        msgSubscriber.set("msgtag", msgPublisher.get("msgtag"));
        // 发布者
        msgSubscriber.set("puber", msgPublisher.get("puber"));
        // 订阅人
        msgSubscriber.set("suber", RequestContext.get().getCurrUserId());
        // 发布时间
        msgSubscriber.set("pubdate", msgPublisher.get("publishdate"));
        // 发布状态
        msgSubscriber.set("pubstatus", msgPublisher.get("pubstatus"));
        // 是否自定订阅
        msgSubscriber.set("issubscribe", msgPublisher.get("issubscribe"));
        // 订阅状态，订阅成功
        msgSubscriber.set("substatus", "1");

        return msgSubscriber;
    }

    /**
     * Builds the map form from the app, the business field and the publisher. The number comes
     * from the code rule applied to a fresh empty subscriber, so no publisher values reach the
     * rule. consumerCloudId is read through the app's bizcloud.id path.
     */
    private Map<String, Object> getConsumeMsgMap(DynamicObject app, DynamicObject businessField, DynamicObject msgPublisher) {
        Map<String, Object> consumeMsgMap = Maps.newHashMapWithExpectedSize(16);
        // 消息订阅编码
        String number = hasCodeRule(iMsgSubscriberEntityService.generateEmptyDynamicObject());
        consumeMsgMap.put("msgSubNo", number);
        // 消息编码
        consumeMsgMap.put("msgPublisherNo", msgPublisher.getString("number"));
        // 订阅状态
        consumeMsgMap.put("subStatus", "1");
        // 订阅应用云ID
        consumeMsgMap.put("consumerCloudId", app.get("bizcloud.id"));
        // 订阅应用ID
        consumeMsgMap.put("consumerAppId", app.get("id"));
        // 订阅服务
        consumeMsgMap.put("consumerService", "changeEventCommonConsumer");
        // 订阅方法
        consumeMsgMap.put("consumerMethod", "consumerSaveMsg");
        // 是否跨应用
        consumeMsgMap.put("isNonoriginal", "0");
        // 订阅的业务领域
        consumeMsgMap.put("subscribeDdId", businessField.getLong("id"));
        // 订阅人ID
        consumeMsgMap.put("suberId", RequestContext.get().getCurrUserId());
        // 描述
        consumeMsgMap.put("description", "");
        // 执行字段
        consumeMsgMap.put("apiEntryEntity", null);
        return consumeMsgMap;
    }

    /**
     * 根据编码规则生成消息订阅编码
     *
     * @param msgSubscriber
     * @return
     */
    private String hasCodeRule(DynamicObject msgSubscriber) {
        // Draws the next number of the hrcs_msgsubscriber rule for the given object, passing null
        // as the third argument.
        return CodeRuleServiceHelper.getNumber("hrcs_msgsubscriber", msgSubscriber, null);
    }

    /**
     * 消息订阅
     *
     * @param msgSubscriberList
     * @return
     */
    @Override
    public OperationResult msgSubscriber(List<DynamicObject> msgSubscriberList) {
        // 操作参数
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", Boolean.TRUE.toString());

        String entityNumber;
        OperationResult operationResult = null;
        // requiresNew runs the saves in a transaction of their own. The close in finally ends it,
        // and it commits unless markRollback was called.
        TXHandle txHandle = TX.requiresNew();
        try {
            // An empty list throws here, inside the try, so the transaction is rolled back, the
            // error is logged and the method returns null. Every save below uses this entity name.
            entityNumber = msgSubscriberList.get(0).getDataEntityType().getName();
            // 保存，返回结果
            for (DynamicObject msgSubscriber : msgSubscriberList) {
                // Each record is saved on its own. The first save that fails stops the batch, rolls
                // back the earlier saves and is the result reported.
                operationResult = OperationServiceHelper.executeOperate("save", entityNumber, new DynamicObject[] { msgSubscriber }, option);
                if (!operationResult.isSuccess()) {
                    txHandle.markRollback();
                    break;
                }
            }
        } catch (Exception ex) {
            // 捕获异常，回滚事务
            txHandle.markRollback();
            // Exceptions are not rethrown; the caller gets null after the rollback.
            LOG.error("msgSubscriber error", ex);
            return null;
        } finally {
            txHandle.close();
        }
        // This check runs after close, so a failed save has already been rolled back when the
        // exception is thrown with the collected validation messages or the default text.
        if (operationResult != null && !operationResult.isSuccess()) {
            throw new HRDBSBizException(StringUtils.isNotBlank(operationResult.getMessage())
                    ? paraseOpResult(operationResult)
                    : ResManager.loadKDString("订阅消息协同业务事件失败", "MsgSubscriberDomainServiceImpl_0", "hdtc-hrdi-business"));
        }
        return operationResult;
    }

    /**
     * 消息订阅(标准服务)
     *
     * @param subscriberMapList
     * @return
     */
    @Override
    public List<Long> batchMsgSubscriber(List<Map<String, Object>> subscriberMapList) {
        // The whole map list goes to the hrcs saveMsgSubscriberList service in one call, and its
        // reply is cast to a list of ids. Any failure is logged and rethrown as an
        // HRDBSBizException carrying the exception's message or the default text.
        try {
            // 调用hrcs系统标准服务saveMsgSubscriberList批量消息订阅
            List<Long> idList = (List<Long>) HRMServiceHelper.invokeHRMPService(
                    "hrcs", "IHRCSMsgService",
                    "saveMsgSubscriberList", new Object[] {subscriberMapList});
            return idList;
        } catch (Exception ex) {
            LOG.error("batchMsgSubscriber error", ex);
            throw new HRDBSBizException(StringUtils.isNotBlank(ex.getMessage())
                    ? ex.getMessage()
                    : ResManager.loadKDString("订阅消息协同业务事件失败", "MsgSubscriberDomainServiceImpl_0", "hdtc-hrdi-business"));
        }
    }

    /**
     * 解析OperationResult
     *
     * @param operationResult
     * @return
     */
    private String paraseOpResult(OperationResult operationResult) {
        // Concatenates every error message of every validation result with no separator; e.g.
        // errors "A" and "B" give "AB". Null is returned when the result has no validation
        // collection.
        ValidateResultCollection validateResultCollection = operationResult.getValidateResult();
        if (validateResultCollection != null) {
            StringBuilder errMsgBuilder = new StringBuilder();
            List<ValidateResult> validateErrorList = validateResultCollection.getValidateErrors();
            validateErrorList.forEach(validateResult -> {
               List<OperateErrorInfo> allErrorInfoList = validateResult.getAllErrorInfo();
               allErrorInfoList.forEach(operateErrorInfo -> errMsgBuilder.append(operateErrorInfo.getMessage()));
            });
            return errMsgBuilder.toString();
        }
        return null;
    }
}
