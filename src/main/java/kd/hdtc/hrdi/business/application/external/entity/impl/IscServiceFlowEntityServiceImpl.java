/*
 * Queries the isc_service_flow_r entity: queryServiceFlow passes the caller's field list and
 * filters unchanged to the inherited query and adds no filter of its own.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.application.external.entity.IIscServiceFlowEntityService;

/**
 * 描述：集成服务流接口实现类
 */
public class IscServiceFlowEntityServiceImpl extends AbstractBaseEntityService implements IIscServiceFlowEntityService {
    public IscServiceFlowEntityServiceImpl() {
        super("isc_service_flow_r");
    }

    @Override
    public DynamicObject[] queryServiceFlow(String selectFields, QFilter[] qFilters) {
        return query(selectFields, qFilters);
    }
}
