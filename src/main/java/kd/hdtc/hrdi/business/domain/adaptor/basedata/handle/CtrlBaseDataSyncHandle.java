/*
 * Handle the factory returns for operation types in the control set; it declares a logger but
 * otherwise runs the inherited sync flow unchanged.
 */
package kd.hdtc.hrdi.business.domain.adaptor.basedata.handle;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class CtrlBaseDataSyncHandle extends AbstractBaseDataSyncHandle {

    private static final Log LOG = LogFactory.getLog(CtrlBaseDataSyncHandle.class);

    public CtrlBaseDataSyncHandle(String entityNumber, String opType, String uniqueField, List<Map<String, Object>> data) {
        super(entityNumber, opType, uniqueField, data);
    }


}
