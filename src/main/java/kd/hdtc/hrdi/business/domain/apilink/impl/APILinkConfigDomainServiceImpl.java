/*
 * Tests and reads link configurations. test loads one record by id, posts a placeholder payload
 * through the open API service, and writes the outcome back to that record's state field. Reads
 * and the state save both go through the entity service bound to hrdi_apilinkconfig, so the object
 * test changes is the one queryById loaded.
 */
package kd.hdtc.hrdi.business.domain.apilink.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.common.exception.HDTCBizException;
import kd.hdtc.hrdi.business.application.external.IOpenAPIDomainService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.apilink.IAPILinkConfigDomainService;
import kd.hdtc.hrdi.business.domain.apilink.entity.IAPILinkConfigEntityService;
import kd.hdtc.hrdi.common.apilink.enums.APILinkStateEnum;

/**
 * 开发协同链接配置领域服务实现类
 */
public class APILinkConfigDomainServiceImpl implements IAPILinkConfigDomainService {

    private final IAPILinkConfigEntityService entityService = ServiceFactory.getService(IAPILinkConfigEntityService.class);
    private final IOpenAPIDomainService openAPIDomainService = ServiceFactory.getService(IOpenAPIDomainService.class);

    /**
     * 测试连接状态
     *
     * @param apiLinkId 开发协同链接id
     * @return 成功时返回success，失败时返回异常信息
     */
    @Override
    public String test(Long apiLinkId) {
        // 查询开放协同配置
        DynamicObject apiLinkDyn = queryById(apiLinkId);

        // 构建测试用的payLoadMap
        Map<String, Object> testDataMap = buildTestDataMap();

        // 执行请求，失败时更新apiLink状态为异常
        try {
            // Only HDTCBizException is caught; any other exception from the post propagates to the
            // caller with the stored state left unchanged.
            openAPIDomainService.doPost(apiLinkDyn, testDataMap);
        } catch (HDTCBizException exception) {
            // Records the failed test on the record before returning the exception message in
            // place of success.
            updateAPILinkDyn(apiLinkDyn, APILinkStateEnum.EXCEPTION);
            return exception.getMessage();
        }

        // 更新apiLink状态为正常
        updateAPILinkDyn(apiLinkDyn, APILinkStateEnum.ACTIVE);
        return "success";
    }

    /**
     * 根据id查找开放协同链接配置
     *
     * @param id 开放协同链接配置id
     * @return DynamicObject 开发协同链接配置DynamicObject
     */
    @Override
    public DynamicObject queryById(Long id) {
        // Loads the connection fields together with state, so updateAPILinkDyn can set state on
        // this same object and save it.
        return entityService.queryOne("number,name,server_ip,server_port,appid,appsecret,account,"
                + "user,web_app,state", id);
    }

    /**
     * 查询全部开放协同链接配置
     *
     * @return DynamicObject 开发协同链接配置DynamicObject
     */
    @Override
    public DynamicObject[] queryAll() {
        // No filter is passed and only number and name are loaded, so these objects lack the
        // connection fields that test reads through queryById.
        return entityService.query("number,name", null);
    }

    /**
     * 更新APILink的状态
     *
     * @param apiLinkDyn 开放链接配置动态对象
     * @param stateEnum  enum枚举
     */
    private void updateAPILinkDyn(DynamicObject apiLinkDyn, APILinkStateEnum stateEnum) {
        apiLinkDyn.set("state", stateEnum.getCode());
        entityService.save(apiLinkDyn);
    }

    /**
     * 构建用于测试的数据MAP
     *
     * @return Map
     */
    private Map<String, Object> buildTestDataMap() {
        Map<String, Object> testDataMap = new HashMap<>();
        // Each of the four keys maps to null, so the test post carries no entity, operation or
        // data.
        testDataMap.put("entityNumber", null);
        testDataMap.put("opType", null);
        testDataMap.put("uniqueField", null);
        testDataMap.put("data", null);
        return testDataMap;
    }
}
