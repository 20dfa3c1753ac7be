/*
 * Reads and saves records of any cache table named by its entity number. Each call builds a fresh
 * HRBaseServiceHelper for that entity instead of holding one.
 */
package kd.hdtc.hrdi.business.domain.middle.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdi.business.domain.middle.IMidTableDataService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @ClassName:MidTableDataServiceImpl
 * @description: 中间表数据实例域服务实现类
 */
public class MidTableDataServiceImpl implements IMidTableDataService {

    @Override
    public DynamicObject[] query(String entityNumber, String selectProperties, List<Long> pkList) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
        // Returns only the records whose id is in pkList, with the requested fields.
        return hrBaseServiceHelper.query(selectProperties, new QFilter[] {new QFilter("id", "in", pkList)});
    }

    @Override
    public Object[] save(final String entityNumber, final DynamicObject[] dys) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
        // Hands the records to the helper's save and returns its result unchanged.
        return hrBaseServiceHelper.save(dys);
    }
}
