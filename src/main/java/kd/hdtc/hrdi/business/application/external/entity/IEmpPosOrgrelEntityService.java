package kd.hdtc.hrdi.business.application.external.entity;

import java.util.List;
import java.util.Map;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 任职经历服务类接口
 * 
 *
 */
public interface IEmpPosOrgrelEntityService extends IBaseEntityService {
    /**
     * @description 保存任职经历
     * @param 员工任职经历数据
     * @return
     */
    Map<String, Object> saveEmpOrgrels(List<Map<String, Object>> empOrgrelsParamList);

    /**
     * 离职调用接口
     * 
     * @param discardEmpParam
     * @return
     */
    public Map<String, Object> discardEmpExp(Map<String, Object> discardEmpParam);
}
