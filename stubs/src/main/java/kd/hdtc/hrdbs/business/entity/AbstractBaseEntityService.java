/* Stand-in for the host platform (not part of the product): base of the entity services: data access for one entity
 * through HRBaseServiceHelper (the "cache" reads read the store). */
package kd.hdtc.hrdbs.business.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public abstract class AbstractBaseEntityService implements IBaseEntityService {
    protected String entityNumber;
    protected HRBaseServiceHelper hrBaseServiceHelper;

    protected AbstractBaseEntityService(String entityNumber) {
        this.entityNumber = entityNumber;
        this.hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
    }

    @Override
    public DynamicObject generateEmptyDynamicObject() {
        return hrBaseServiceHelper.generateEmptyDynamicObject();
    }

    @Override
    public DynamicObject generateEmptyEntryDynamicObject(String entryName) {
        return hrBaseServiceHelper.generateEmptyEntryDynamicObject(entryName);
    }

    @Override
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return hrBaseServiceHelper.query(selectFields, filters);
    }

    @Override
    public DynamicObject[] query(String selectFields, Object[] pks) {
        return hrBaseServiceHelper.query(selectFields, new QFilter("id", "in", pks).toArray());
    }

    @Override
    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return hrBaseServiceHelper.queryOne(selectFields, filters);
    }

    @Override
    public DynamicObject queryOne(String selectFields, Object pk) {
        return hrBaseServiceHelper.queryOne(selectFields, pk);
    }

    @Override
    public List<DynamicObject> queryOriginalList(String selectFields, QFilter[] filters) {
        return queryOriginalList(selectFields, filters, null);
    }

    @Override
    public List<DynamicObject> queryOriginalList(String selectFields, QFilter[] filters, String orderBy) {
        return new ArrayList<>(hrBaseServiceHelper.queryOriginalCollection(selectFields, filters, orderBy));
    }

    @Override
    public DynamicObject getSingleFromCache(String selectFields, QFilter[] filters) {
        return hrBaseServiceHelper.queryOne(selectFields, filters);
    }

    @Override
    public Map<Object, DynamicObject> getMapFromCache(String selectFields, QFilter[] filters) {
        Map<Object, DynamicObject> r = new LinkedHashMap<>();
        for (DynamicObject o : hrBaseServiceHelper.query(selectFields, filters)) {
            r.put(o.getPkValue(), o);
        }
        return r;
    }

    @Override
    public boolean isExists(QFilter filter) {
        return hrBaseServiceHelper.isExists(filter);
    }

    @Override
    public DynamicObject[] save(DynamicObject[] objs) {
        hrBaseServiceHelper.save(objs);
        return objs;
    }

    @Override
    public DynamicObject save(DynamicObject obj) {
        hrBaseServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    @Override
    public void delete(Object... pks) {
        hrBaseServiceHelper.delete(pks);
    }

    @Override
    public void deleteByFilter(QFilter[] filters) {
        hrBaseServiceHelper.deleteByFilter(filters);
    }
}
