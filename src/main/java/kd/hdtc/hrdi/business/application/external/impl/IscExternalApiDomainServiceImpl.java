/*
 * Wraps calls to the integration platform's external API service and shapes business records into
 * the list-of-maps input that service takes. invokeBizService forwards a service code and its
 * arguments to the remote service. toExternalApiMapList reads records by key, resolves
 * history-versioned entities to their current version, and flattens each record into a field map.
 * getErrorInfo pulls the message out of a failed call's result map. The query service is obtained
 * once in the constructor and shared by the methods.
 */
package kd.hdtc.hrdi.business.application.external.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.servicehelper.MSServiceHelper;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataInfoParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.business.application.external.IIscExternalApiDomainService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;

/**
 * @Description 集成服务外部API领域服务
 */
public class IscExternalApiDomainServiceImpl implements IIscExternalApiDomainService {

    private static final Log LOG = LogFactory.getLog(IscExternalApiDomainServiceImpl.class);

    private final IBaseCommonDomainService iBaseCommonDomainService;

    public IscExternalApiDomainServiceImpl() {
        this.iBaseCommonDomainService = ServiceFactory.getService(IBaseCommonDomainService.class);
    }

    /**
     * 调用集成服务
     *
     * @param number 集成服务编码
     * @param paras  调用接口参数
     * @return
     */
    @Override
    public Object invokeBizService(String number, Object... paras) {
        // 第三个参数传空字符串作为缺省值
        return MSServiceHelper.invokeIscbService("IscApicService", "invokeExternalApi", new Object[] { number, paras, "" });
    }

    /**
     * 转换对象实体集合为集成服务外部API入参Map集合
     *
     * @param entityNumber   对象实体标识
     * @param businessKeys    数据主键集合
     * @param operation 操作（值为delete时，仅转换id，不量返查数据）
     * @param uniqueFieldKey 唯一标识（多个用逗号隔开且不能带有空格）
     * @return
     */
    @Override
    public List<Map<String, Object>> toExternalApiMapList(String entityNumber,
                                                          List<String> businessKeys,
                                                          String operation,
                                                          String uniqueFieldKey) {
        // A missing entity name or no keys gives an empty list before any metadata or database
        // lookup is made.
        if (StringUtils.isEmpty(entityNumber) || CollectionUtils.isEmpty(businessKeys)) {
            return new ArrayList<>();
        }
        List<Map<String, Object>> externalApiMapList = Lists.newArrayListWithExpectedSize(businessKeys.size());
        // 删除操作，直接返回
        if ("delete".equals(operation)) {
            // A delete needs only the keys, so each key becomes a one-entry map with no query;
            // e.g. keys ["7","9"] give [{id=7},{id=9}].
            businessKeys.forEach(id -> {
                Map<String, Object> externalApiMap = Maps.newHashMapWithExpectedSize(1);
                externalApiMap.put("id", id);
                externalApiMapList.add(externalApiMap);
            });
            return externalApiMapList;
        }
        // 解析元数据信息
        MetadataInfoParam metadataInfoParam = MetadataUtils.parseMetadataInfo(uniqueFieldKey, entityNumber);
        // 历史基础资料，则需要查询最新版本
        List<Object> idList = MetadataUtils.getPrimaryKeys(businessKeys, entityNumber);
        boolean hisBaseData = MetadataUtils.hisEntity(entityNumber);
        Map<Object, DynamicObject> idAndDyMap;
        if (hisBaseData) {
            // For history entities the given keys are first resolved to business-object ids, and
            // current-version rows are then read for those ids.
            Set<Object> boIdSet = iBaseCommonDomainService.queryHisDataBoIdByIdList(entityNumber, idList);
            idAndDyMap = iBaseCommonDomainService.queryCurrentVersionDataByIdList(entityNumber, String.join(",",
                    metadataInfoParam.getQueryFileNameList()), boIdSet);
            // From here the loop walks the business-object ids instead of the keys passed in, so
            // two history keys of the same object yield at most one map.
            idList = new ArrayList<>(boIdSet);
        } else {
            idAndDyMap = iBaseCommonDomainService.queryDataByIdList(entityNumber, String.join(",",
                    metadataInfoParam.getQueryFileNameList()), idList);
        }
        // If no rows are found, the result is an empty list.
        if (CollectionUtils.isEmpty(idAndDyMap)) {
            return new ArrayList<>();
        }
        idList.forEach(id -> {
            DynamicObject dyInDb = idAndDyMap.get(id);
            // 当前版本字段值
            boolean hisBaseDataCurrentVersion = hisBaseData && Objects.nonNull(dyInDb) && dyInDb.getBoolean("iscurrentversion");
            // Non-history rows are converted as looked up. History rows are kept only when a row
            // exists and is flagged iscurrentversion, so ids with no row or a non-current row are
            // skipped.
            if (!hisBaseData || hisBaseDataCurrentVersion) {
                Map<String, Object> externalApiMap = DynamicObjectUtils.convertDynamicObjectToSimpleValueMap(dyInDb, uniqueFieldKey);
                externalApiMapList.add(externalApiMap);
            }
        });
        return externalApiMapList;
    }

    /**
     * 获取外部API错误信息
     *
     * @param result
     * @return
     */
    @Override
    public String getErrorInfo(Map<String, Object> result) {
        // Only an explicit Boolean.FALSE counts as failure. A missing success key or TRUE gives an
        // empty string, and so does a failure that has no message.
        if (Boolean.FALSE.equals(result.get("success"))) {
            return result.getOrDefault("message", "").toString();
        }
        return "";
    }

}
