/*
 * Contract for fetching every configured whitelist operation as one array.
 */
package kd.hdtc.hrdi.business.domain.intgovern;

import kd.bos.dataentity.entity.DynamicObject;

public interface IWhiteListOfOpDomainService {

    /**
     * 获取全部白名单操作
     *
     * @return 数组结构
     */
    DynamicObject[] getAllWhiteListOp();
}
