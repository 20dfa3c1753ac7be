/*
 * Reads and updates query API configuration records through the inherited base entity service,
 * which the constructor binds to the hrdi_queryapiconfig key. Publishing sets a flag and a time on
 * each given record, then saves the whole batch in one call. Lookup by number fetches one record
 * using the fixed field list held in SELECT_PROPERTIES.
 */
package kd.hdtc.hrdi.business.domain.queryapi.entity.impl;

import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.domain.queryapi.entity.IQueryApiConfigEntityService;

/**
 * @description QueryApiConfig
 */
public class QueryApiConfigEntityServiceImpl extends AbstractBaseEntityService implements IQueryApiConfigEntityService {

    private static final Log LOG = LogFactory.getLog(QueryApiConfigEntityServiceImpl.class);
    /**
     * Comma-separated select list for queryQueryApiConfigByNumber. Dotted names such as
     * queryentryentity.fieldname request columns from the rows of the query, order and relation
     * entries alongside the header fields, so a field must be listed here to be requested.
     */
    private final String SELECT_PROPERTIES = "number,"
            + "name,"
            + "mainentityobj,"
            + "requestmethod,"
            + "queryconfignumber,"
            + "queryconfigtype,"
            + "conditionvalue,"
            + "conditionvalue_tag,"
            + "queryentryentity.fieldnumber,"
            + "queryentryentity.fieldname,"
            + "queryentryentity.fieldalias,"
            + "queryentryentity.fullfieldnumber,"
            + "queryentryentity.queryfieldnumber,"
            + "queryentryentity.fieldvaluetype,"
            + "queryentryentity.fieldtype,"
            + "queryentryentity.comboitemmap,"
            + "queryentryentity.queryentitynumber,"
            + "queryentryentity.queryentityname,"
            + "orderentryentity.orderfieldnumber,"
            + "orderentryentity.orderfieldname,"
            + "orderentryentity.orderrule,"
            + "orderentryentity.orderqueryfieldnumber,"
            + "orderentryentity.orderfullfieldnumber,"
            + "relentryentity.leftentityobj,"
            + "relentryentity.leftentityfield,"
            + "relentryentity.rightentityfield,"
            + "relentryentity.rightentityobj";

    public QueryApiConfigEntityServiceImpl() {
        super("hrdi_queryapiconfig");
    }

    @Override
    public void batchChangePublishStatus(DynamicObject[] dys, boolean publish) {
        // publishtime is stamped on both publish and unpublish, with a fresh Date per record, so
        // records in one batch can differ by milliseconds. A null array throws
        // NullPointerException here, before anything is saved.
        Arrays.stream(dys).forEach(dy -> {
            dy.set("ispublishapi", publish);
            dy.set("publishtime", new Date());
        });
        // The single save runs only after every record in the array has both fields set.
        save(dys);
    }

    @Override
    public DynamicObject queryQueryApiConfigByNumber(String queryApiConfigNumber) {
        // A number that the utility reports as empty returns null without running a query, so
        // callers must check for null.
        if (StringUtils.isEmpty(queryApiConfigNumber)) {
            return null;
        }
        QFilter numberFilter = new QFilter("number", "=", queryApiConfigNumber);
        return queryOne(SELECT_PROPERTIES, new QFilter[]{numberFilter});
    }
}
