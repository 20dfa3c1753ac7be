/*
 * Reads mapping run records from "hrdi_datamappingrecord". Both queries select the same fixed
 * field list, which includes offsets, per-outcome counts and handling status. One query looks
 * records up by mid-table number and the other by batch number.
 */
package kd.hdtc.hrdi.business.domain.datamapping.entity.impl;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.domain.datamapping.entity.IDataMappingRecordEntityService;

/**
 * 数据映射记录实体服务实现
 *
 */
public class DataMappingRecordEntityServiceImpl extends AbstractBaseEntityService
        implements IDataMappingRecordEntityService {
    /**
     * 查询记录字段
     */
    private static final String QUERY_FIELDS = "id, intsource, intsource.entityobj, initentityobject, midtablenumber, batchnumber, startoffset, endoffset, totalcount, successcount, ignorecount, failcount, relationinfo, handlestatus, modifytime, modifier";
    /**
     * 默认排序
     */
    private static final String DEFAULT_ORDER = "batchnumber desc";

    public DataMappingRecordEntityServiceImpl() {
        super("hrdi_datamappingrecord");
    }

    @Override
    public List<DynamicObject> queryDataMappingRecord(Set<String> initMidTableNumbers) {
        // Matches any record whose mid-table number is in the given set.
        QFilter midTableNumberFilter = new QFilter("midtablenumber", "in", initMidTableNumbers);
        // Returns the rows as a list sorted by batchnumber descending, so the highest batch number
        // comes first.
        return queryOriginalList(QUERY_FIELDS, new QFilter[]{midTableNumberFilter}, DEFAULT_ORDER);
    }

    @Override
    public DynamicObject[] queryDataMappingRecordByBatchNumber(String batchNumber) {
        // Exact match on a single batch number; unlike the mid-table query, no sort order is given
        // and the result stays an array.
        QFilter batchNumberFilter = new QFilter("batchnumber", "=", batchNumber);
        return this.query(QUERY_FIELDS, new QFilter[]{batchNumberFilter});
    }
}
