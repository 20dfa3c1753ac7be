/*
 * Reads message subscriber rows from hrcs_msgsubscriber, together with the fields of their API
 * entry rows. A subscriber can be found by its own id, or by publisher id and consumer app. The
 * publisher number can also be looked up by subscription number. Each lookup adds a substatus
 * filter only when a status is given.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.application.external.entity.IMsgSubscriberEntityService;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 消息订阅表服务接口实现类
 */
public class MsgSubscriberEntityServiceImpl extends AbstractBaseEntityService implements IMsgSubscriberEntityService {
    
    public MsgSubscriberEntityServiceImpl() {
        super("hrcs_msgsubscriber");
    }

    /**
     * Shared field list; the apientryentity fields give each subscriber its API source, number,
     * name and description.
     */
    private static final String SELECT_PROPERTIES = String.join(",",
            "id", "name", "number", "name", "suber", "msgsubno", "msgcode", "msgpublisher", "subscribebd"
            , "pubdate", "puber", "msgdomain", "msgactiontype", "consumerapp", "consumercloud"
            , "substatus", "consumerService", "consumerMethod", "enable"
            , "apientryentity.apisource", "apientryentity.apinumber", "apientryentity.apiname", "apientryentity.apidescription");

    @Override
    public DynamicObject[] queryMsgSubscribers(List<Long> msgSubscriberIdList, String subStatus) {
        // An empty id list returns an empty array without querying, so callers can iterate with no
        // null check.
        if (CollectionUtils.isEmpty(msgSubscriberIdList)) {
            return new DynamicObject[0];
        }

        List<QFilter> qFilters = new ArrayList<>();
        QFilter idFilter = new QFilter("id", "in", msgSubscriberIdList);
        qFilters.add(idFilter);
        if (StringUtils.isNotEmpty(subStatus)) {
            QFilter subStatusFilter = new QFilter("substatus", "=", subStatus);
            qFilters.add(subStatusFilter);
        }

        return query(SELECT_PROPERTIES, qFilters.toArray(new QFilter[0]));
    }

    @Override
    public String queryPublisherNumberByMsgSubNo(String msgSubNo, String subStatus) {
        // An empty subscription number returns the same empty string as a lookup that finds
        // nothing.
        if (StringUtils.isEmpty(msgSubNo)) {
            return "";
        }

        List<QFilter> qFilters = new ArrayList<>();
        QFilter msgPublisherFilter = new QFilter("msgsubno", "=", msgSubNo);
        qFilters.add(msgPublisherFilter);
        if (StringUtils.isNotEmpty(subStatus)) {
            QFilter subStatusFilter = new QFilter("substatus", "=", subStatus);
            qFilters.add(subStatusFilter);
        }

        DynamicObject[] dynamicObjects = query(SELECT_PROPERTIES, qFilters.toArray(new QFilter[0]));
        // Only the first matching row is read, so when several subscribers share msgsubno the rest
        // are ignored.
        return ArrayUtils.isNotEmpty(dynamicObjects) ? dynamicObjects[0].getString("msgpublisher.number") : "";
    }

    @Override
    public DynamicObject[] queryMsgSubscribersByPublisherIdList(List<Long> publisherIdList, String subStatus,
                                                                String appId) {
        if (CollectionUtils.isEmpty(publisherIdList)) {
            return new DynamicObject[0];
        }

        List<QFilter> qFilters = new ArrayList<>();
        // Matches on the subscriber's msgpublisher reference.
        QFilter publisherIdFilter = new QFilter("msgpublisher", "in", publisherIdList);
        qFilters.add(publisherIdFilter);
        if (StringUtils.isNotEmpty(subStatus)) {
            QFilter subStatusFilter = new QFilter("substatus", "=", subStatus);
            qFilters.add(subStatusFilter);
        }
        // Blank status and blank appId each drop their filter, so passing both blank returns every
        // subscriber of those publishers.
        if (StringUtils.isNotEmpty(appId)) {
            QFilter appIdFilter = new QFilter("consumerapp", "=", appId);
            qFilters.add(appIdFilter);
        }

        return query(SELECT_PROPERTIES, qFilters.toArray(new QFilter[0]));
    }
}
