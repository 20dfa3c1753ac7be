package kd.hdtc.hrdi.business.application.external.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 人员证件信息服务类接口
 * 
 *
 */
public interface IPersonPercreEntityService extends IBaseEntityService {

    /**
     * 根据证件类型和证件号码返回人员ID
     * 
     * @param credTypeId
     * @param credNum
     * @return
     */
    Long getPersonIdByCredentials(Long credTypeId, String credNum);
}
