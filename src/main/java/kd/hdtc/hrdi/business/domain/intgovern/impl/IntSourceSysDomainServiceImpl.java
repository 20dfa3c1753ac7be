/*
 * Reads and creates integration source system records. Lookups by number return only enabled rows.
 * The HRIC method builds on the number lookup: it takes a map of initial source systems and keeps
 * the enabled ones already stored. It then creates the missing ones, saves them in one batch, and
 * returns both kinds in a single map keyed like its input.
 */
package kd.hdtc.hrdi.business.domain.intgovern.impl;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.intgovern.IIntSourceSysDomainService;
import kd.hdtc.hrdi.business.domain.intgovern.entity.IIntSourceSysEntityService;

public class IntSourceSysDomainServiceImpl implements IIntSourceSysDomainService {

    private static final Log LOG = LogFactory.getLog(IntSourceSysDomainServiceImpl.class);

    /**
     * Rows returned through these queries carry only id, name and number.
     */
    private static final String SELECT_COMMON_FIELDS = String.join(",", "id", "name", "number");

    private final IIntSourceSysEntityService iIntSourceSysEntityService = ServiceFactory.getService(IIntSourceSysEntityService.class);

    @Override
    public DynamicObject queryById(Long id) {
        return iIntSourceSysEntityService.queryOne(SELECT_COMMON_FIELDS, id);
    }

    /**
     * The or clause lets a row whose name equals the argument match as well as one whose number
     * does. The enable filter is applied alongside it.
     */
    @Override
    public DynamicObject queryByNumber(String number) {
        QFilter filter = new QFilter("number", QCP.equals, number);
        filter.or(new QFilter("name", QCP.equals, number));
        return iIntSourceSysEntityService.queryOne(SELECT_COMMON_FIELDS, new QFilter[]{filter, QFilterConstants.Q_ENABLE});
    }

    @Override
    public Map<String, DynamicObject> querySourceSysByNumberList(Collection<String> sourceSysNumberList) {
        // Null or empty input returns an empty map without querying.
        if (CollectionUtils.isEmpty(sourceSysNumberList)) {
            return new HashMap<>(16);
        }
        // 查询数据库中已经存在的数据
        QFilter numberFilter = new QFilter("number", QCP.in, sourceSysNumberList);
        DynamicObject[] sourceSystems = iIntSourceSysEntityService.query(SELECT_COMMON_FIELDS, new QFilter[]{
                QFilterConstants.Q_ENABLE, numberFilter});
        if (ArrayUtils.isNotEmpty(sourceSystems)) {
            // Keys are the stored numbers. Two enabled rows with the same number would make toMap
            // throw IllegalStateException.
            return Stream.of(sourceSystems).collect(Collectors.toMap(dy -> dy.getString("number"), Function.identity()));
        }
        return new HashMap<>(16);
    }

    @Override
    public Map<String, DynamicObject> querySourceSysByHRICNumber(Map<String, DynamicObject> initSourceSysMap) {
        if (CollectionUtils.isEmpty(initSourceSysMap)) {
            return new HashMap<>(16);
        }
        // 初始化数据里面的去重sourceSysNumber
        Set<String> initSourceSysNumbers = initSourceSysMap.keySet();
        // 查询并返回软件中已存在的数据
        Map<String, DynamicObject> sourSysMap = querySourceSysByNumberList(initSourceSysNumbers);
        // 不存在的数据需要进行创建
        List<DynamicObject> needCreateSourceSysList = Lists.newArrayListWithCapacity(16);
        // Example: init keys are A and B, and only A is stored and enabled. B gets a new row with
        // a generated id, the init row's number and name, status C, enable 1 and the current user
        // as creator, and that row goes into both the result map and the save list. A stored but
        // disabled row is not found by the lookup, so its number also gets a new row.
        initSourceSysMap.forEach((initSourceSysNumber, initDynamicObject) -> {
            if (!sourSysMap.containsKey(initSourceSysNumber)) {
                DynamicObject dynamicObject = iIntSourceSysEntityService.generateEmptyDynamicObject();
                dynamicObject.set("id", ID.genLongId());
                dynamicObject.set("number", initDynamicObject.getString("number"));
                dynamicObject.set("name", initDynamicObject.getString("name"));
                dynamicObject.set("status", "C");
                dynamicObject.set("enable", "1");
                dynamicObject.set("creator", RequestContext.get().getCurrUserId());
                sourSysMap.put(initSourceSysNumber, dynamicObject);
                needCreateSourceSysList.add(dynamicObject);
            }
        });
        // 新增并更新结果
        if (!CollectionUtils.isEmpty(needCreateSourceSysList)) {
            // All new rows are saved in one call after the loop, and only when there is at least
            // one.
            iIntSourceSysEntityService.save(needCreateSourceSysList.toArray(new DynamicObject[0]));
        }
        return sourSysMap;
    }
}
