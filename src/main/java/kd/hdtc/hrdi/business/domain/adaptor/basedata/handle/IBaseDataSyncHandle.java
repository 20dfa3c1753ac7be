/*
 * Contract the factory returns; sync runs the request and returns result messages keyed by string.
 */
package kd.hdtc.hrdi.business.domain.adaptor.basedata.handle;

import java.util.Map;

public interface IBaseDataSyncHandle {

    /**
     * 基础资料同步
     * @return
     * 返回执行结果
     */
    Map<String, String> sync();
}
