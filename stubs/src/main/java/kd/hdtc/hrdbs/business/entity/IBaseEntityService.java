/* Stand-in for the host platform (not part of the product): the common data access of an entity service. */
package kd.hdtc.hrdbs.business.entity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IBaseEntityService {
    DynamicObject generateEmptyDynamicObject();

    DynamicObject generateEmptyEntryDynamicObject(String entryName);

    DynamicObject[] query(String selectFields, QFilter[] filters);

    DynamicObject[] query(String selectFields, Object[] pks);

    DynamicObject queryOne(String selectFields, QFilter[] filters);

    DynamicObject queryOne(String selectFields, Object pk);

    List<DynamicObject> queryOriginalList(String selectFields, QFilter[] filters);

    List<DynamicObject> queryOriginalList(String selectFields, QFilter[] filters, String orderBy);

    DynamicObject getSingleFromCache(String selectFields, QFilter[] filters);

    Map<Object, DynamicObject> getMapFromCache(String selectFields, QFilter[] filters);

    boolean isExists(QFilter filter);

    DynamicObject[] save(DynamicObject[] objs);

    DynamicObject save(DynamicObject obj);

    void delete(Object... pks);

    void deleteByFilter(QFilter[] filters);
}
