/*
 * Reads intermediate-table templates from hric_initinducttp and the rows of the intermediate
 * tables they name. entityRefMidTableNumber builds on queryMidTableTpl to map each entity object
 * to its table numbers. The other methods query one table by number through a new
 * HRBaseServiceHelper, mostly limited to rows whose initstatus equals DEFAULT_INIT_STATUS and to
 * an id window.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.application.external.entity.IHricMidtableTplEntityService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 描述：外部中间表模板
 */
public class HricMidtableTplEntityServiceImpl extends AbstractBaseEntityService implements IHricMidtableTplEntityService {

    /**
     * Ascending id order matches the id-range filters, so a window returns its rows in the same
     * order on every call.
     */
    private static final String DEFAULT_ORDER_BY = "id asc";
    private static final String DEFAULT_INIT_STATUS = "G1";

    public HricMidtableTplEntityServiceImpl() {
        super("hric_initinducttp");
    }

    @Override
    public List<DynamicObject> queryMidTableTpl(Set<String> entityObjectIds) {
        // Only entityobjscope and intermediatetable are loaded, which is all
        // entityRefMidTableNumber reads.
        QFilter entityFilter = new QFilter("entityobjscope", "in", entityObjectIds);
        return queryOriginalList("entityobjscope, intermediatetable", new QFilter[]{entityFilter});
    }

    @Override
    public Map<String, Set<String>> entityRefMidTableNumber(Set<String> entityObjectIds) {
        List<DynamicObject> midTableTplList = this.queryMidTableTpl(entityObjectIds);
        if (midTableTplList == null) {
            return null;
        }
        // Duplicate table numbers for one entity object collapse in the set; for example rows
        // (A,t1), (A,t1), (B,t2) give {A=[t1], B=[t2]}.
        return midTableTplList.stream()
                .collect(Collectors.groupingBy(midTableTpl -> midTableTpl.getString("entityobjscope"),
                        Collectors.mapping(midTableTpl -> midTableTpl.getString("intermediatetable"), Collectors.toSet())));
    }

    @Override
    public DynamicObject[] getMidTableDataList(String midTableNumber, String queryFields, Long startOffset, Long endOffset, int pageSize) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(midTableNumber);
        QFilter initStatusFilter = new QFilter("initstatus", "=", DEFAULT_INIT_STATUS);
        // The lower bound is exclusive and pageSize caps the result: start 100, end 200 returns
        // rows with ids 101 to 200, at most pageSize of them.
        QFilter startOffsetFilter = new QFilter("id", ">", startOffset);
        QFilter endOffsetFilter = new QFilter("id", "<=", endOffset);
        return hrBaseServiceHelper.query(queryFields, new QFilter[]{initStatusFilter, startOffsetFilter, endOffsetFilter}, DEFAULT_ORDER_BY, pageSize);
    }

    @Override
    public DynamicObject[] getMidTableDataList(String midTableNumber, String queryFields, Long startOffset, Long endOffset) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(midTableNumber);
        QFilter initStatusFilter = new QFilter("initstatus", "=", DEFAULT_INIT_STATUS);
        // This overload has an inclusive lower bound and no cap: start 100, end 200 returns ids
        // 100 to 200.
        QFilter startOffsetFilter = new QFilter("id", ">=", startOffset);
        QFilter endOffsetFilter = new QFilter("id", "<=", endOffset);
        return hrBaseServiceHelper.query(queryFields, new QFilter[]{initStatusFilter, startOffsetFilter, endOffsetFilter}, DEFAULT_ORDER_BY);
    }

    @Override
    public DynamicObject[] getMidTableDataCount(String midTableNumber, Long startOffset) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(midTableNumber);
        // Returns the id column of every matching row above startOffset, with no upper bound; the
        // count is the array length.
        QFilter startOffsetFilter = new QFilter("id", ">", startOffset);
        QFilter initStatusFilter = new QFilter("initstatus", "=", DEFAULT_INIT_STATUS);
        return hrBaseServiceHelper.queryOriginalArray("id", new QFilter[]{startOffsetFilter, initStatusFilter}, DEFAULT_ORDER_BY);
    }

    @Override
    public DynamicObject[] queryMidTableData(String midTableNumber, String queryFields, String key, List<String> empNumberList) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(midTableNumber);
        // key names the column matched against empNumberList, and no initstatus filter applies
        // here.
        QFilter empNumberFilter = new QFilter(key, "in", empNumberList);
        return hrBaseServiceHelper.queryOriginalArray(queryFields, new QFilter[]{empNumberFilter});
    }

}
