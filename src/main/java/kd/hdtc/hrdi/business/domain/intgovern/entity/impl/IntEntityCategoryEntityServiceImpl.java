/*
 * Maps entity codes to business-category strings read from hrdi_entitycategory records. Both
 * lookups filter the entityobj field together with the shared Q_ENABLE filter and read the
 * bizcategory field. The batch form builds a map; the single form returns one value or null.
 */
package kd.hdtc.hrdi.business.domain.intgovern.entity.impl;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdi.business.domain.intgovern.entity.IIntEntityCategoryEntityService;

public class IntEntityCategoryEntityServiceImpl extends AbstractBaseEntityService implements IIntEntityCategoryEntityService {

    public IntEntityCategoryEntityServiceImpl() {
        super("hrdi_entitycategory");
    }

    @Override
    public Map<String, String> queryBizCategoryByEntityNumberList(Set<String> entityNumberSet) {
        // An empty input returns a new, mutable empty map without running any query.
        if (CollectionUtils.isEmpty(entityNumberSet)) {
            return new HashMap<>(16);
        }
        QFilter entityObjFilter = new QFilter("entityobj", "in", entityNumberSet);
        DynamicObject[] dys = query("id,name,entityobj.number,bizcategory", new QFilter[]{entityObjFilter, QFilterConstants.Q_ENABLE});
        Map<String, String> entityObjNumberBizCategoryMap = Maps.newHashMapWithExpectedSize(dys.length);
        if (ArrayUtils.isNotEmpty(dys)) {
            // Results are keyed by entityobj.number, and a later record with the same code
            // overwrites an earlier one. For example, input {A, B} with records A→x and A→y gives
            // {A=y}, and B is absent from the result.
            Stream.of(dys).forEach(dy -> entityObjNumberBizCategoryMap.put(dy.getString("entityobj.number"), dy.getString("bizcategory")));
        }
        return entityObjNumberBizCategoryMap;
    }

    @Override
    public String queryBizCategoryByEntityNumber(String entityNumber) {
        QFilter entityObjFilter = new QFilter("entityobj", "=", entityNumber);
        DynamicObject dyn =  queryOne("id,name,entityobj.number,bizcategory", new QFilter[]{entityObjFilter, QFilterConstants.Q_ENABLE});
        // Returns null when no record matches, so callers must check for null.
        return dyn == null ? null : dyn.getString("bizcategory");
    }

}
