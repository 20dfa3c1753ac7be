/*
 * Looks up application definitions in bos_devportal_bizapp, optionally narrowed by application ids
 * and by cloud ids, reading through the base class's cache. getHrAppIdsWithoutHDTC reuses
 * getHrAppDynList with no id filter and keeps only the id of each record.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.application.external.entity.IBizAppEntityService;

/**
 * 应用定义服务类接口实现
 * 
 *
 */
public class BizAppEntityServiceImpl extends AbstractBaseEntityService implements IBizAppEntityService {

    public BizAppEntityServiceImpl() {
        super("bos_devportal_bizapp");
    }

    @Override
    public List<String> getHrAppIdsWithoutHDTC(List<String> cloudIdList) {
        // Passing null for the id list drops the id filter, so only the cloud filter applies. If
        // cloudIdList is also null, the query has no filters at all.
        DynamicObject[] appDyns = getHrAppDynList(null, cloudIdList);
        return Arrays.stream(appDyns).map(appDyn -> appDyn.getString("id")).collect(Collectors.toList());
    }

    @Override
    public DynamicObject[] getHrAppDynList(List<String> appIdList, List<String> cloudIdList) {
        // Each non-null list adds one "in" filter, so there are at most two filters. An empty but
        // non-null list still adds its filter.
        List<QFilter> filterList = Lists.newArrayListWithExpectedSize(2);
        if (appIdList != null) {
            QFilter appIdFilter = new QFilter("id", "in", appIdList);
            filterList.add(appIdFilter);
        }
        if (cloudIdList != null) {
            QFilter hdtcFilter = new QFilter("bizcloud", "in", cloudIdList);
            filterList.add(hdtcFilter);
        }
        Map<Object, DynamicObject> cacheAppDynMap =
            getMapFromCache("id,name,bizcloud", filterList.toArray(new QFilter[] {}));
        // The cached map's values are copied into an array in the map's iteration order. The
        // AtomicInteger serves as the index because a lambda can only capture effectively final
        // locals.
        DynamicObject[] hrApps = new DynamicObject[cacheAppDynMap.size()];
        AtomicInteger index = new AtomicInteger();
        cacheAppDynMap.forEach((key, val) -> hrApps[index.getAndIncrement()] = val);
        return hrApps;
    }
}
