/*
 * Loads message publisher rows from hrcs_msgpublisher by id, optionally narrowed by publish
 * status, and returns them keyed by id.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.application.external.entity.IMsgPublisherEntityService;

/**
 * 消息发布表服务接口实现类
 */
public class MsgPublisherEntityServiceImpl extends AbstractBaseEntityService implements IMsgPublisherEntityService {
    public MsgPublisherEntityServiceImpl() {
        super("hrcs_msgpublisher");
    }

    /**
     * Field list passed to query for every publisher lookup.
     */
    private static final String SELECT_PROPERTIES = String.join(",",
            "id", "name", "number", "actionapp", "actioncloud", "publishbd",
            "action", "actiontype", "msgtag", "puber", "pubstatus", "issubscribe,publishdate");

    @Override
    public Map<Long, DynamicObject> queryMsgPublisherByIds(List<Long> msgPublisherIdList, String pubStatus) {
        // An empty id list returns an empty mutable map without querying.
        if (CollectionUtils.isEmpty(msgPublisherIdList)) {
            return new HashMap<>(16);
        }

        List<QFilter> qFilters = new ArrayList<>();
        QFilter idFilter = new QFilter("id", "in", msgPublisherIdList);
        qFilters.add(idFilter);
        // A blank status adds no status filter, so publishers of every status are returned.
        if (StringUtils.isNotEmpty(pubStatus)) {
            QFilter subStatusFilter = new QFilter("pubstatus", "=", pubStatus);
            qFilters.add(subStatusFilter);
        }

        DynamicObject[] dynamicObjects = query(SELECT_PROPERTIES, qFilters.toArray(new QFilter[0]));
        if (ArrayUtils.isNotEmpty(dynamicObjects)) {
            // Keys each row by id; for example rows with ids 7 and 9 give {7=row7, 9=row9}.
            return Stream.of(dynamicObjects).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));
        }
        // No matching rows give an empty map rather than null.
        return new HashMap<>(16);
    }
}
