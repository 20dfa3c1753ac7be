/*
 * Answers questions about HR business apps and clouds. Cloud ids come from the cloud entity
 * service, with one fixed cloud id removed. App ids are then fetched for those remaining clouds.
 * The class also looks up the business app id recorded in bos_formmeta for an entity number,
 * either for a single number or for a set of numbers. Both of its services are fetched from
 * ServiceFactory when the object is created.
 */
package kd.hdtc.hrdi.business.application.external.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdi.business.application.external.IBizAppDomainService;
import kd.hdtc.hrdi.business.application.external.entity.IBizAppEntityService;
import kd.hdtc.hrdi.business.application.external.entity.IHBSSCloudEntityService;
import kd.hdtc.hrdi.business.common.ServiceFactory;

public class BizAppDomainServiceImpl implements IBizAppDomainService {

    /**
     * 实例化：业务应用实体服务类
     */
    private final IBizAppEntityService bizAppEntityService = ServiceFactory.getService(IBizAppEntityService.class);

    /**
     * 实例化：人力云实体服务类
     */
    private final IHBSSCloudEntityService cloudEntityService = ServiceFactory.getService(IHBSSCloudEntityService.class);

    @Override
    public List<String> getHrAppIdsWithoutHDTC() {
        // First computes the cloud ids with the fixed cloud removed, then asks the app entity
        // service for the apps in those clouds.
        return bizAppEntityService.getHrAppIdsWithoutHDTC(getHrCloudIdsWithoutHDTC());
    }

    @Override
    public List<String> getHrCloudIdsWithoutHDTC() {
        List<String> hrCloudIdList = cloudEntityService.queryHRCloudId();
        //排除HDTC云
        hrCloudIdList.remove("33ZTI5A4PW59");
        return hrCloudIdList;
    }

    @Override
    public DynamicObject getBizApp(String entityNumber) {
        QFilter qFilter = new QFilter("number", "=", entityNumber);
        // Loads only bizappid for the form whose number matches; the result is the form metadata
        // object, not the app itself.
        return BusinessDataServiceHelper.loadSingle("bos_formmeta", "bizappid", new QFilter[]{qFilter});
    }

    @Override
    public Map<String, Object> getBizAppId(Set<String> entityNumberSet) {
        QFilter qFilter = new QFilter("number", "in",entityNumberSet);
        DynamicObject[] bizApps = BusinessDataServiceHelper.load("bos_formmeta", "number,bizappid", new QFilter[]{qFilter});
        // Maps each form number to its raw bizappid value; toMap throws if two loaded rows share a
        // number.
        return Arrays.stream(bizApps)
                .collect(Collectors.toMap(it ->
                        it.getString("number"),  it ->
                        it.get("bizappid")));

    }
}
