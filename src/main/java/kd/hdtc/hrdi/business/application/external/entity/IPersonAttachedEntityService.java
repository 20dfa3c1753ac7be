package kd.hdtc.hrdi.business.application.external.entity;

import java.util.Map;

/**
 * 个人附属信息服务类接口
 * 
 *
 */
public interface IPersonAttachedEntityService {
    /**
     * 批量保存员工的多个附属信息
     * 
     * @param empInfoMap
     * @return
     */
    Map<String, Object> saveBatch(Map<String, Object> empInfoMap);

    /**
     * 批量删除员工的多个附属信息
     *
     * @param delMap
     * @return
     */
    Map<String, Object> deleteBatch(Map<String, Object> delMap);
}
