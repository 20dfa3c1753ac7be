package kd.hdtc.hrdi.business.domain.apilink;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 流程使用的开放协同链接配置领域服务接口
 */
public interface IAPILinkConfigDomainService {

    /**
     * 测试连接状态
     *
     * @param apiLinkId 开发协同链接id
     * @return 成功时返回success，失败时返回异常信息
     */
    String test(Long apiLinkId);

    /**
     * 根据id查找开放协同链接配置
     *
     * @param id 开放协同链接配置id
     * @return DynamicObject 开发协同链接配置DynamicObject
     */
    DynamicObject queryById(Long id);


    /**
     * 查询全部开放协同链接配置
     *
     * @return DynamicObject 开发协同链接配置DynamicObject
     */
    DynamicObject[] queryAll();
}
