/*
 * Syncs a batch of base-data rows for one entity. If the caller gives no unique field, a plugin
 * proxy is asked for one, with DefaultBaseDataUniqueField passed in as the default implementation.
 * The entity, operation type, resolved unique field and rows then go to a handle obtained from
 * BaseDataSyncHandleFactory, and that handle's sync result map is returned.
 */
package kd.hdtc.hrdi.business.domain.adaptor.basedata.impl;

import java.util.List;
import java.util.Map;

import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.domain.adaptor.basedata.IBaseDataSyncDomainService;
import kd.hdtc.hrdi.business.domain.adaptor.basedata.defaultextplugin.DefaultBaseDataUniqueField;
import kd.hdtc.hrdi.business.domain.adaptor.basedata.handle.BaseDataSyncHandleFactory;
import kd.hdtc.hrdi.business.domain.adaptor.basedata.handle.IBaseDataSyncHandle;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.hdtc.hrdi.adaptor.extend.IBaseDataUniqueFieldExtend;

public class BaseDataSyncDomainServiceImpl implements IBaseDataSyncDomainService {
    @Override
    public Map<String, String> syncBaseData(String entityNumber, String opType, String uniqueField, List<Map<String, Object>> data) {
        // 假如uniqueField不为空，则使用参数；为空则走插件扩展获取唯一性字段
        if(StringUtils.isEmpty(uniqueField)) {
            // The parameter is overwritten here, so from this point the handle sees the plugin's
            // answer, not the empty value the caller passed.
            uniqueField = uniqueFieldExtHandle(entityNumber);
        }
        IBaseDataSyncHandle baseDataSyncHandle = BaseDataSyncHandleFactory.getBaseDataSyncHandle(entityNumber, opType, uniqueField, data);
        return baseDataSyncHandle.sync();
    }
    /**
     * 通过插件扩展获取实体的唯一性字段，未扩展时使用默认实现
     */
    private String uniqueFieldExtHandle(String entityNumber){
        HRPluginProxy<IBaseDataUniqueFieldExtend> pluginProxy = HRPlugInProxyFactory.create(
                new DefaultBaseDataUniqueField(), IBaseDataUniqueFieldExtend.class,
                IBaseDataUniqueFieldExtend.class.getName(), null);
        List<String> uniqueFieldList = pluginProxy.callReplaceIfPresent(extend -> extend.getUniqueField(entityNumber));
        // Only the first entry of the returned list is used as the unique field. An empty list
        // makes get(0) throw IndexOutOfBoundsException.
        return uniqueFieldList.get(0);
    }
}
