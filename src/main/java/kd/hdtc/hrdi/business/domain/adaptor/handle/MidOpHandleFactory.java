/*
 * Picks the mid-table handler for a business entity. It rejects an empty entity code, reads the
 * entity's metadata, and returns the query-entity handler for a QueryEntityType or the general
 * entity handler otherwise. Both handlers receive the same code, business key and mid-table
 * number.
 */
package kd.hdtc.hrdi.business.domain.adaptor.handle;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * description: 中间表处理接口工厂
 */
public class MidOpHandleFactory {

    private static Log LOG = LogFactory.getLog(MidOpHandleFactory.class);

    /**
     * 获取中间操作处理器
     *
     * @param entityCode 业务数据实体标识
     * @param businessKey 业务主键字段
     * @param midTableNumber 中间表标识
     *
     * @return 中间表处理器
     */
    public static IMidHandle getMidOpHandle(String entityCode, String businessKey, String midTableNumber) {
        // Checked before the metadata lookup, so an empty code fails at once with a business
        // exception.
        if (HRStringUtils.isEmpty(entityCode)) {
            throw new KDBizException("[HRDI]" + "Failed to get object,case:entityCode is empty.");
        }
        // 查找业务数据此结构
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityCode);
        // 查询实体使用专用处理器，其余实体使用通用处理器
        if (dataEntityType instanceof QueryEntityType) {
            return new MidTblHandleForQueryEntity(entityCode, businessKey, (QueryEntityType)dataEntityType, midTableNumber);
        }
        return new MidTblHandleEntity(entityCode, businessKey, dataEntityType, midTableNumber);
    }
}
