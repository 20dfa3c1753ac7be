/*
 * Reads enabled integrated configuration rows by entity id, loading the entity object, integration
 * type, business message and business operation fields. The single-id method returns one row. The
 * set method returns every enabled row for the given ids in a map keyed by entityobj.id read as a
 * string.
 */
package kd.hdtc.hrdi.business.domain.intgovern.impl;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.intgovern.IntegratedConfDomainService;
import kd.hdtc.hrdi.business.domain.intgovern.entity.IntegratedConfEntityService;

public class IntegratedConfDomainServiceImpl implements IntegratedConfDomainService {

    private final IntegratedConfEntityService integratedConfEntityService = ServiceFactory.getService(IntegratedConfEntityService.class);

    @Override
    public DynamicObject queryConf(Object entityId) {
        String selectProperties = String.join(",", "entityobj", "inttype", "bizmessage", "bizop");
        // Here the enable check is joined to the id filter with and. The set method instead passes
        // the shared enable filter as a separate array element.
        return integratedConfEntityService.queryOne(
                selectProperties,
                new QFilter("entityobj.id", QCP.equals, entityId)
                        .and(new QFilter("enable", QCP.equals, "1"))
                        .toArray()
        );
    }

    @Override
    public Map<String, DynamicObject> queryConf(Set<String> entityIdSet) {
        QFilter filter = new QFilter("entityobj.id", QCP.in, entityIdSet);
        String selectProperties = "entityobj,inttype,bizmessage,bizop";
        // The map keys come from getString on entityobj.id, so they are strings like the ids in
        // entityIdSet.
        DynamicObject[] dyns = integratedConfEntityService.query(selectProperties,
                new QFilter[]{QFilterConstants.Q_ENABLE, filter});
        // Keyed by entity number; on duplicate keys the later row wins.
        return Arrays.stream(dyns).collect(Collectors.toMap(dyn -> dyn.getString("entityobj.id"), dyn -> dyn, (k1, k2) -> k2));
    }
}
