/*
 * Handle the factory returns for entities with the common template; it adds no behavior beyond the
 * inherited sync flow.
 */
package kd.hdtc.hrdi.business.domain.adaptor.basedata.handle;

import java.util.List;
import java.util.Map;

public class NormalBaseDataSyncHandle extends AbstractBaseDataSyncHandle {

    public NormalBaseDataSyncHandle(String entityNumber, String opType, String uniqueField, List<Map<String, Object>> data) {
        super(entityNumber, opType, uniqueField, data);
    }



}
