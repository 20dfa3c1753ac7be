/*
 * Supplies an empty default for the afterGenerateFourFloorPersonId extension hook, so any argument
 * list passed to it comes back with nothing read or changed.
 */
package kd.hdtc.hrdi.business.domain.datamapping.impl;

import java.util.List;

import kd.sdk.hdtc.hrdi.adaptor.extend.IBizPersonDataMappingExtendUpdate;
import kd.sdk.hdtc.hrdi.adaptor.model.BizPersonDataMappingArgs;

/**
 * @Description 业务人员数据映射生成四级人员afterGenerateFourFloorPersonId方法 默认实现
 */
public class BizPersonDataMappingExtendUpdateDefault implements IBizPersonDataMappingExtendUpdate {
    @Override
    public void afterGenerateFourFloorPersonId(List<BizPersonDataMappingArgs> argsList) {

    }
}
