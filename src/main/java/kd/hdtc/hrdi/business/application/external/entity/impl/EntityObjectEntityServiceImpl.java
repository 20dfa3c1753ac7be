/*
 * Reads the id, name and number of hbp_entityobject records whose number is in the given
 * collection, and returns them keyed by number.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.application.external.entity.IEntityObjectEntityService;

/**
 * 元数据实体服务类接口实现
 * 
 *
 */
public class EntityObjectEntityServiceImpl extends AbstractBaseEntityService implements IEntityObjectEntityService {
    public EntityObjectEntityServiceImpl() {
        super("hbp_entityobject");
    }

    @Override
    public Map<String, DynamicObject> queryByEntityNumberList(Collection<String> entityNumberList) {
        QFilter qFilter = new QFilter("number", "in", entityNumberList);
        DynamicObject[] dys =
            query("id,name,number", new QFilter[] {qFilter});
        // An empty result gives an empty map. If two records share the same number,
        // Collectors.toMap throws IllegalStateException instead of keeping one of them.
        return Stream.of(dys)
            .collect(
                Collectors.toMap(dy -> dy.getString("number"), Function.identity()));
    }
}
