/*
 * Finds the service-flow records that belong to an integration scene and starts service flows on
 * the integration platform, either waiting for a result map or starting them asynchronously. The
 * entity service is obtained once in the constructor.
 */
package kd.hdtc.hrdi.business.application.external.impl;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.servicehelper.MSServiceHelper;
import kd.hdtc.hrdi.business.application.external.IIscServiceFlowDomainService;
import kd.hdtc.hrdi.business.application.external.entity.IIscServiceFlowEntityService;
import kd.hdtc.hrdi.business.common.ServiceFactory;

/**
 * @Description 服务流程领域实现类
 */
public class IscServiceFlowDomainServiceImpl implements IIscServiceFlowDomainService {

    private final IIscServiceFlowEntityService entityService;

    public IscServiceFlowDomainServiceImpl() {
        this.entityService  = ServiceFactory.getService(IIscServiceFlowEntityService.class);
    }

    /**
     * 查询服务流程主键集合
     *
     * @param scmId 集成场景主键
     * @return
     */
    @Override
    public List<Object> queryPrimaryKeys(Long scmId) {
        // Matches flow records whose flow field equals scmId and reads only their id. A null query
        // result is returned as null, while no rows give an empty list.
        QFilter[] filters = { new QFilter("flow", "=", scmId) };
        DynamicObject[] dyns = entityService.queryServiceFlow("id", filters);
        if (dyns == null) {
            return null;
        }
        List<Object> idList = Lists.newArrayListWithExpectedSize(dyns.length);
        Arrays.stream(dyns).forEach(dyn -> idList.add(dyn.get("id")));
        return idList;
    }

    /**
     * 调用服务流程
     *
     * @param paras 调用服务流程接口参数
     * @return
     */
    @Override
    public Map<String, Object> invokeServiceFlow(Object... paras) {
        // paras is passed as the argument array itself, unlike invokeBizService, which nests it.
        // The reply is cast to a map.
        return (Map<String, Object>) MSServiceHelper.invokeIscbService("IscFlowService", "execute", paras);
    }

    /**
     * 异步调用服务流程
     * 
     * @param paras 调用服务流程接口参数
     * @return
     */
    @Override
    public long asyncInvokeServiceFlow(Object... paras) {
        // The start call's reply is cast to Long and unboxed to the returned long.
        return (Long) MSServiceHelper.invokeIscbService("IscFlowService", "start", paras);
    }
}
