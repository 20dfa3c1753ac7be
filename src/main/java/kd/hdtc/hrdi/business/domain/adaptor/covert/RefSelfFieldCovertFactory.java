/*
 * Chooses the self-reference converter for a business entity from its metadata. An empty business
 * entity number fails with KDBizException. A query entity gets the converter that does nothing,
 * and any other entity gets the full converter built from both entity types and the batch of
 * mappings. The mid table type is loaded only in that last case.
 */
package kd.hdtc.hrdi.business.domain.adaptor.covert;

import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncDataMappingBo;
import kd.hdtc.hrdi.business.domain.adaptor.handle.MidOpHandleFactory;
import kd.hr.hbp.common.util.HRStringUtils;

public class RefSelfFieldCovertFactory {
    private static Log LOG = LogFactory.getLog(MidOpHandleFactory.class);

    public static IRefSelfFieldCovert getRefSelfFieldCovert(String midTableEntity, String bizEntity, List<BizDataSyncDataMappingBo> bizDataSyncDataMappingBoList) {
        if (HRStringUtils.isEmpty(bizEntity)) {
            throw new KDBizException("[HRDI]Failed to get object,case:entityCode is empty.");
        }
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(bizEntity);
        if (dataEntityType instanceof QueryEntityType) {
            return new RefSelfFieldCovertForQueryImpl();
        }
        MainEntityType midTableEntityType = MetadataServiceHelper.getDataEntityType(midTableEntity);
        return new RefSelfFieldCovertImpl(midTableEntityType, dataEntityType, bizDataSyncDataMappingBoList);
    }
}
