/*
 * Picks the sync handle for a request. Operation types in CTRL_BASEDATA_OP_SET get the Ctrl
 * handle. Otherwise the entity's template relation decides between the normal and His handles.
 */
package kd.hdtc.hrdi.business.domain.adaptor.basedata.handle;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdi.common.adaptor.constants.BaseDataSyncConstants;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.common.constants.newhismodel.EnumEntityTpl;

public class BaseDataSyncHandleFactory {

    private static final Log LOG = LogFactory.getLog(BaseDataSyncHandleFactory.class);

    public static IBaseDataSyncHandle getBaseDataSyncHandle(String entityNumber, String opType, String uniqueField, List<Map<String, Object>> data){
        LOG.info("BaseDataSync params: entityNumber:{}, opType:{}, uniqueField:{}, data:{}",entityNumber,opType,uniqueField,data);
        // The operation type is checked before the template, so a listed operation uses the Ctrl
        // handle even for a common-template entity.
        if (BaseDataSyncConstants.CTRL_BASEDATA_OP_SET.contains(opType)){
            return new CtrlBaseDataSyncHandle(entityNumber, opType, uniqueField, data);
        }
        String entityTpl = HisModelController.getInstance().entityInhRelation(entityNumber);
        if (EnumEntityTpl.COMMON_TPL.getNumber().equals(entityTpl)){
            return new NormalBaseDataSyncHandle(entityNumber, opType, uniqueField, data);
        }else {
            return new HisBaseDataSyncHandle(entityNumber, opType, uniqueField, data);
        }
    }
}
