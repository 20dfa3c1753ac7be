/*
 * Reads hrdi_realtimeintconf configuration records filtered by Q_ENABLE and maps each matching
 * entity code to its entitytype value.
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
import kd.hdtc.hrdi.business.domain.intgovern.entity.IntegratedConfEntityService;

public class IntegratedConfEntityServiceImpl extends AbstractBaseEntityService implements IntegratedConfEntityService {

    public IntegratedConfEntityServiceImpl() {
        super("hrdi_realtimeintconf");
    }

    @Override
    public Map<String, String> queryEntityTypeByEntityNumberList(Set<String> entityNumberSet) {
        // An empty input returns a new empty map at once and skips the query.
        if (CollectionUtils.isEmpty(entityNumberSet)) {
            return new HashMap<>(16);
        }
        QFilter entityObjFilter = new QFilter("entityobj", "in", entityNumberSet);
        // Fetches only the id, entity code and entity type fields, filtered by the code set
        // together with Q_ENABLE.
        DynamicObject[] dys = query("id,entityobj.number,entitytype", new QFilter[]{entityObjFilter, QFilterConstants.Q_ENABLE});
        Map<String, String> entityObjNumberEntityTypeMap = Maps.newHashMapWithExpectedSize(dys.length);
        if (ArrayUtils.isNotEmpty(dys)) {
            // A later record with the same entity code overwrites an earlier one. For example,
            // records A→x then A→y give {A=y}, and requested codes with no record are absent.
            Stream.of(dys).forEach(dy -> entityObjNumberEntityTypeMap.put(dy.getString("entityobj.number"), dy.getString("entitytype")));
        }
        return entityObjNumberEntityTypeMap;
    }
}
