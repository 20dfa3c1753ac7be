/*
 * Declares one synchronization call that applies an operation type to rows of an entity and
 * returns string results.
 */
package kd.hdtc.hrdi.business.domain.adaptor.basedata;

import java.util.List;
import java.util.Map;

public interface IBaseDataSyncDomainService {

    /**
     * 基础资料同步
     */
    Map<String, String> syncBaseData(String entityNumber, String opType, String uniqueField, List<Map<String, Object>> data);
}
