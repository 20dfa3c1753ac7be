package kd.hdtc.hrdi.business.application.external;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Entry points for the common integration flow, one for internal saves and one for the external
 * API.
 */
public interface ICommonIntDomainService {

    /**
     * 申请单保存
     * @param objIds 对象Id集合
     * @param scene 接口场景
     * @param fromSys 来源系统
     * @param bizKey 配置型集成方案编号
     * @return List<Long>
     */
    List<Long> handleCommonInt(List<Long> objIds, String scene, String fromSys,String bizKey);

    /**
     * 通用集成平台API接口，进入处理
     * @param apiFields  后端服务接口入参
     * @param oprInfo 操作人
     * @return 数据中心ID
     */
    String outCommonIntHandle(List<Long> apiFields, DynamicObject oprInfo);
}
