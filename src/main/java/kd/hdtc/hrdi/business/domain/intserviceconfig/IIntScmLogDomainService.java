/*
 * Declares reading one IntScm log by id and saving the execution log for a scheme.
 */
package kd.hdtc.hrdi.business.domain.intserviceconfig;

import kd.bos.dataentity.entity.DynamicObject;

public interface IIntScmLogDomainService {
    DynamicObject queryIntScmLogById(Long intScmId);

    void saveIntScmLog(DynamicObject iscDyn,DynamicObject intSourceDyn);
}
