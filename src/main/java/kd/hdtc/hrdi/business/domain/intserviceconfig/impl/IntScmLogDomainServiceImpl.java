/*
 * Reads and upserts IntScm log records through the entity service obtained from ServiceFactory. A
 * lookup by id loads only the id, inttype and intscm fields. Saving matches an existing log by the
 * scheme's number. If none is found, it builds a new record with the number, the scheme's entity
 * type name, the scheme, the resource, the creator and the create time. In both cases it stamps
 * modifier, modify time and execution time with the current user and one shared timestamp, then
 * saves.
 */
package kd.hdtc.hrdi.business.domain.intserviceconfig.impl;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.intserviceconfig.IIntScmLogDomainService;
import kd.hdtc.hrdi.business.domain.intserviceconfig.entity.IIntScmLogEntityService;

public class IntScmLogDomainServiceImpl implements IIntScmLogDomainService {
    private final IIntScmLogEntityService entityService = ServiceFactory.getService(IIntScmLogEntityService.class);

    @Override
    public DynamicObject queryIntScmLogById(Long intScmId) {
        return entityService.queryOne("id,inttype,intscm",intScmId);
    }

    @Override
    public void saveIntScmLog(DynamicObject iscDyn,DynamicObject intSourceDyn) {
        String number = iscDyn.getString("number");
        QFilter numberFilter = new QFilter("number","=",number);
        DynamicObject intScmLogDyn = entityService.queryOne("id,excutetime,modifier,modifytime",new QFilter[]{numberFilter});
        long currUserId = RequestContext.get().getCurrUserId();
        // One Date instance is reused, so createtime, modifytime and excutetime on a new record
        // hold the same instant.
        Date date = new Date();
        if(intScmLogDyn == null){
            intScmLogDyn = entityService.generateEmptyDynamicObject();
            intScmLogDyn.set("number",iscDyn.getString("number"));
            intScmLogDyn.set("inttype",iscDyn.getDataEntityType().getName());
            intScmLogDyn.set("intscm",iscDyn);
            intScmLogDyn.set("intresource",intSourceDyn);
            intScmLogDyn.set("creator",currUserId);
            intScmLogDyn.set("createtime",date);
        }
        intScmLogDyn.set("modifier",currUserId);
        intScmLogDyn.set("modifytime",date);
        intScmLogDyn.set("excutetime",date);
        entityService.save(intScmLogDyn);
    }
}
