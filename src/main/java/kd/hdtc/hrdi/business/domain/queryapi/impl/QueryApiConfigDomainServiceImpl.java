/*
 * Publishes query API configurations as open API records, withdraws them, generates the query
 * metadata behind each configuration, and runs that query when the API is called. Publishing
 * builds one open API object per configuration, numbered as its number plus "/query". Each object
 * gets a script template, request body rows, response rows and error codes; existing records with
 * the same numbers are then deleted, the new ones are saved, and configurations are marked
 * published only if the save succeeds. generateQuery deletes previously generated queries, found
 * through the stored records, before building new ones, and writes each new query number back onto
 * the configuration object. queryData loads a configuration by number, reads paging settings from
 * two base config values, builds the filter and reads a DataSet from the generated query entity
 * type.
 */
package kd.hdtc.hrdi.business.domain.queryapi.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.hdtc.hrdbs.business.application.external.entity.ICtsQueryDynSourceEntityService;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.common.pojo.metadata.QueryMetadataGenParam;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdi.business.application.external.entity.IOpenApiEntityService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;
import kd.hdtc.hrdi.business.domain.config.IHRDIBaseConfigDomainService;
import kd.hdtc.hrdi.business.domain.queryapi.IQueryApiConfigDomainService;
import kd.hdtc.hrdi.business.domain.queryapi.bo.QueryApiConfigBo;
import kd.hdtc.hrdi.business.domain.queryapi.bo.QueryConditionValueBo;
import kd.hdtc.hrdi.business.domain.queryapi.entity.IQueryApiConfigEntityService;
import kd.hdtc.hrdi.common.openapi.ApiErrorCodeCustom;
import kd.hdtc.hrdi.common.openapi.OpenApiHrdiUtils;
import kd.hdtc.hrdi.common.pojo.OpenApiEntry;

public class QueryApiConfigDomainServiceImpl implements IQueryApiConfigDomainService {

    private static final Log LOG = LogFactory.getLog(QueryApiConfigDomainServiceImpl.class);

    /**
     * These services are looked up once, when the instance is built; the query source and metadata
     * services come from the hrdbs service factory, the others from this module's factory.
     */
    private final IOpenApiEntityService openApiEntityService = ServiceFactory.getService(IOpenApiEntityService.class);

    private final ICtsQueryDynSourceEntityService ctsQueryDynSourceEntityService = kd.hdtc.hrdbs.business.common.ServiceFactory.getService(ICtsQueryDynSourceEntityService.class);

    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService = kd.hdtc.hrdbs.business.common.ServiceFactory.getService(IDynamicMetadataApplicationService.class);

    private final IQueryApiConfigEntityService iQueryApiConfigEntityService = ServiceFactory.getService(IQueryApiConfigEntityService.class);

    private final IHRDIBaseConfigDomainService configDomainService = ServiceFactory.getService(IHRDIBaseConfigDomainService.class);

    private final IBaseCommonDomainService iBaseCommonDomainService = ServiceFactory.getService(IBaseCommonDomainService.class);

    /**
     * 调试JS模版,设置 IDyQueryApiService 这个服务的 queryData 方法
     */
    private static final String PRESCRIPT_TAG = "var cloudId = 'hdtc';\n"
            + "var appId = 'hrdi';\n"
            + "var serviceName = 'IDyQueryApiService';\n"
            + "var methodName = 'queryData';\n"
            + "var queryparam = {%1$s};\n"
            + "var params = ['%2$s',queryparam];\n"
            + "var result = MS.invokeBizService(cloudId, appId, serviceName, methodName, params);\n";
    /**
     * Localized descriptions for the two paging parameters, loaded once per instance; setApiBody
     * attaches limit to the first paging name and offSet to the second.
     */
    String
            limit = ResManager.loadKDString("分页查询条数", "QueryApiConfigDomainServiceImpl_1", "hdtc-hrdbs-business",
            new Object[0]);
    String
            offSet = ResManager.loadKDString("偏移量", "QueryApiConfigDomainServiceImpl_2", "hdtc-hrdbs-business",
            new Object[0]);

    /**
     * 取消发布
     *
     * @param queryApiConfigDyns 待发布基础传入表动态对象列表
     * @return true-操作成功 false-操作失败
     */
    @Override
    public boolean cancelQueryOpenApi(DynamicObject[] queryApiConfigDyns) {
        // Null or empty input changes nothing: no open API record is deleted and no publish status
        // is touched.
        if (queryApiConfigDyns == null || queryApiConfigDyns.length == 0) {
            return false;
        }
        // The numbers removed are each configuration number plus "/query", which is the format
        // setApi gives the open API records.
        openApiEntityService.deleteByNumberSet(getOpenApiNumberByMidTableConfig(queryApiConfigDyns));
        // The deletion's result is not inspected, so any non-empty input returns true.
        iQueryApiConfigEntityService.batchChangePublishStatus(queryApiConfigDyns, false);
        return true;
    }

    @Override
    public QFilter getQueryFilter(DynamicObject queryApiConfigDyn, Map<String, Object> paramValueMap) {
        // The condition setup comes from the configuration object, and the request values come
        // from paramValueMap.
        QueryConditionValueBo valueBo = new QueryConditionValueBo(queryApiConfigDyn);
        return valueBo.getQueryFilter(paramValueMap);
    }

    @Override
    public boolean publishQueryOpenApi(DynamicObject[] queryApiConfigDyns) {
        // As in cancelQueryOpenApi, null or empty input returns false and nothing is deleted or
        // saved.
        if (queryApiConfigDyns == null || queryApiConfigDyns.length == 0) {
            return false;
        }
        // The new objects are built before anything is deleted, so an exception raised while
        // building them leaves the existing records in place.
        List<DynamicObject> openApiObjectList = packageOpenApiDyList(queryApiConfigDyns);
        // Records with the same numbers are removed first, so republishing replaces the earlier
        // API record for a configuration.
        openApiEntityService.deleteByNumberSet(getOpenApiNumberByMidTableConfig(queryApiConfigDyns));
        boolean openApiSave = openApiEntityService.opSave(openApiObjectList);
        // Publish status is set only when the save reports success, and the method returns that
        // same save result.
        if (openApiSave) {
            iQueryApiConfigEntityService.batchChangePublishStatus(queryApiConfigDyns, true);
        }
        return openApiSave;
    }

    /**
     * Maps each incoming configuration number to the stored generated-query number to delete, or
     * to null. Input objects with the same number collapse to the last one. For example, a stored
     * type "1" with queryconfignumber "hrdi_1abc1234query" yields that string, while a stored type
     * "2" yields null.
     */
    private Map<String, String> getQueryApiConfigDeleteInfo(DynamicObject[] queryApiConfigDyns) {
        Map<String, DynamicObject> numberAndQueryApiConfigMap = Maps.newHashMapWithExpectedSize(
                queryApiConfigDyns.length);
        Stream.of(queryApiConfigDyns).forEach(dy -> {
            DynamicObject object = numberAndQueryApiConfigMap.put(dy.getString("number"), dy);
        });
        // A single query with an "in" filter fetches every stored record at once and loads only
        // the four fields used below.
        QFilter numberFilter = new QFilter("number", "in", numberAndQueryApiConfigMap.keySet());
        DynamicObject[] queryApiConfigFromDbs = this.iQueryApiConfigEntityService.query(
                "name,number,queryconfigtype,queryconfignumber", new QFilter[]{numberFilter});
        // If nothing is stored for these numbers this map stays empty, and every result value
        // becomes null.
        Map<String, DynamicObject> numberAndQueryApiConfigDbMap = Maps.newHashMapWithExpectedSize(16);
        if (ArrayUtils.isNotEmpty(queryApiConfigFromDbs)) {
            Stream.of(queryApiConfigFromDbs).forEach(dyFromDb -> {
                DynamicObject object = numberAndQueryApiConfigDbMap.put(dyFromDb.getString("number"), dyFromDb);
            });
        }
        Map<String, String> numberAndDeleteFlagMap = Maps.newHashMapWithExpectedSize(queryApiConfigDyns.length);
        numberAndQueryApiConfigMap.forEach((number, queryApiConfig) -> {
            String delete = null;
            // The stored generated query number to delete comes from the stored record, not the object
            // passed in, so a config that has not been saved yet, or whose number is not found, gets
            // none and its old query is kept.
            if (numberAndQueryApiConfigDbMap.get(number) != null) {
                DynamicObject queryApiConfigDb = numberAndQueryApiConfigDbMap.get(number);
                String queryConfigTypeDb = queryApiConfigDb.getString("queryconfigtype");
                String queryConfigNumber = queryApiConfigDb.getString("queryconfignumber");
                // Only types "0" and "1" own a generated query; generateQuery likewise builds none
                // for type "2".
                if ("1".equals(queryConfigTypeDb) || "0".equals(queryConfigTypeDb)) {
                    // The "hrdi_1" prefix is the one generateQueryNumber writes, so a number
                    // without that prefix is never deleted here.
                    if (queryConfigNumber.startsWith("hrdi_1")) {
                        delete = queryConfigNumber;
                    }
                }
            }
            // A null is stored as well; generateQuery reads it as empty and deletes nothing for
            // that configuration.
            numberAndDeleteFlagMap.put(number, delete);
        });
        return numberAndDeleteFlagMap;
    }

    @Override
    public void generateQuery(DynamicObject[] queryApiConfigDyns) {
        QueryMetadataGenParam queryMetadataGenParam = new QueryMetadataGenParam();
        queryMetadataGenParam.setCurrentBizAppNumber("hrdi");
        // The unit id set here is the same value that buildQueryDyn writes as the query's group.
        queryMetadataGenParam.setCurrentUnitId("4/PCGO4THIH9");
        // The deletion info is read from storage before the loop below changes queryconfignumber
        // on the objects.
        Map<String, String> numberAndDeleteFlagMap = getQueryApiConfigDeleteInfo(queryApiConfigDyns);
        // All old generated queries are deleted in a first pass, before any new one is made, and
        // the deletion goes by the stored generated number, not the one held on the object.
        for (DynamicObject queryApiConfigDyn : queryApiConfigDyns) {
            String queryConfigNumber = numberAndDeleteFlagMap.get(queryApiConfigDyn.getString("number"));
            // isNotEmpty also covers the null stored for configurations that have nothing to
            // delete.
            if (StringUtils.isNotEmpty(queryConfigNumber)) {
                this.dynamicMetadataApplicationService.deleteMetadata(queryConfigNumber, false);
            }
        }
        for (DynamicObject queryApiConfigDyn : queryApiConfigDyns) {
            // A type "2" configuration gets no generated query, and its queryconfignumber is left
            // as it was.
            if (!StringUtils.equals("2", queryApiConfigDyn.getString("queryconfigtype"))) {
                DynamicObject ctsQueryDynSource = buildQueryDyn(queryApiConfigDyn);
                this.dynamicMetadataApplicationService.generateQuery(queryMetadataGenParam, ctsQueryDynSource);
                // Only the in-memory object is updated; this method does not save the
                // configuration.
                queryApiConfigDyn.set("queryconfignumber", ctsQueryDynSource.getString("number"));
            }
        }
    }

    /**
     * Builds "hrdi_1" plus a short entity code, four clock digits and "query". For example, main
     * entity "hrpi_employee" with a clock ending in 5678 gives "hrdi_1employee5678query". For
     * "a_b_c" only the second segment "b" is used. For "abcdefghijklmn", which has no underscore,
     * the code is "abcdefghij".
     */
    private String generateQueryNumber(DynamicObject queryApiConfigDyn) {
        DynamicObject mainEntityObj = queryApiConfigDyn.getDynamicObject("mainentityobj");
        String mainEntityObjNumber = mainEntityObj.getString("number");
        String[] mainEntityObjNumbers = mainEntityObjNumber.split("_");
        String simpleObjNumber = "";
        // 编码含下划线时取第二段,否则取整个编码,最多取10位
        if (mainEntityObjNumbers.length > 1) {
            simpleObjNumber =
                    mainEntityObjNumbers[1].length() > 10 ? mainEntityObjNumbers[1].substring(0, 10)
                            : mainEntityObjNumbers[1];
        } else {
            simpleObjNumber =
                    mainEntityObjNumber.length() > 10 ? mainEntityObjNumber.substring(0, 10) : mainEntityObjNumber;
        }
        long timestamp = System.currentTimeMillis();
        String timestampString = String.valueOf(timestamp);
        // Only the last four digits of the millisecond clock are kept, so this suffix repeats
        // every 10,000 ms.
        String lastFourDigits = timestampString.substring(timestampString.length() - 4);
        return "hrdi_1" + simpleObjNumber + lastFourDigits + "query";
    }

    @Override
    public List<Map<String, Object>> queryData(String apiConfigNumber, Map<String, Object> params) {
        long start = System.currentTimeMillis();
        // An empty number or an empty params map returns an empty list before any lookup, even for
        // a configuration that defines no request parameters.
        if (StringUtils.isEmpty(apiConfigNumber) || CollectionUtils.isEmpty(params)) {
            return new ArrayList<>();
        }
        LOG.info("queryApiConfigNumber:{},params:{}", apiConfigNumber, params);
        //(1)找到模型数据
        DynamicObject queryApiConfig = iQueryApiConfigEntityService.queryQueryApiConfigByNumber(apiConfigNumber);
        // An unknown configuration number is logged and gives an empty list rather than an
        // exception.
        if (queryApiConfig == null) {
            LOG.error("QueryApiConfig not should is not exist queryApiConfigNumber:{}", apiConfigNumber);
            return new ArrayList<>();
        }
        // Two base config values drive paging: a maximum limit, and a comma-separated pair of
        // request keys for limit and offset.
        String limitMaxStr = configDomainService.queryBaseConfigValueByNumber(
                "int.query.page.limit_max");
        String limitAndOffsetStr = configDomainService.queryBaseConfigValueByNumber(
                "int.query.page.limit_offset");
        // parsePageParam must run before getStart and getLimit are read below, because it sets the
        // paging values they return.
        QueryApiConfigBo queryApiConfigBo = new QueryApiConfigBo(queryApiConfig, iBaseCommonDomainService);
        // 这里会把分页条件写入 queryApiConfigBo
        queryApiConfigBo.parsePageParam(limitAndOffsetStr, limitMaxStr, params);
        // The filter is built from the same params map that paging was read from.
        QFilter queryFilter = this.getQueryFilter(queryApiConfig, params);
        // The metadata is looked up by the configuration's query number, and the result is cast to
        // QueryEntityType.
        QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType(
                queryApiConfigBo.getQueryConfigNumber());
        // Costs are logged in whole seconds through integer division, so any step under one second
        // logs 0.
        LOG.info("queryApi prepare cost {}s", (System.currentTimeMillis() - start) / 1000);
        DataSet queryDataSet = queryEntityType.getQueryDataSet(queryApiConfigBo.getSelectProperty(),
                new QFilter[]{queryFilter}, queryApiConfigBo.getOrderBy(), queryApiConfigBo.getStart(),
                queryApiConfigBo.getLimit());
        LOG.info("queryApi queryData cost {}s", (System.currentTimeMillis() - start) / 1000);
        return queryApiConfigBo.parseQueryResult(queryDataSet);
    }

    /**
     * @ Description   :将查询传入表数据转换成查询对象数据
     */
    public DynamicObject buildQueryDyn(DynamicObject queryApiConfigDyn) {
        // A new query number is built on every call from the main entity number and the clock;
        // generateQuery stores it on the configuration afterwards.
        DynamicObject queryDyn = this.ctsQueryDynSourceEntityService.generateEmptyDynamicObject();
        String queryNumber = generateQueryNumber(queryApiConfigDyn);
        queryDyn.set("dstype", "QueryList");
        queryDyn.set("currentappid", BizAppServiceHelp.getAppIdByAppNumber("hrdi"));
        // The group is the same unit id that generateQuery passes in its generation parameter.
        queryDyn.set("group", "4/PCGO4THIH9");
        queryDyn.set("enableimport", Boolean.FALSE);
        DynamicObject mainEntityObj = queryApiConfigDyn.getDynamicObject("mainentityobj");
        queryDyn.set("number", queryNumber);
        queryDyn.set("editentityaliasname", mainEntityObj.getString("number"));
        queryDyn.set("name", queryApiConfigDyn.getString("name"));
        queryDyn.set("mainentityname", mainEntityObj);
        // The main entity's alias is its own number; setQueryEntityEntry depends on this when it
        // leaves main-entity condition fields without a prefix.
        queryDyn.set("mainentityalias", mainEntityObj.getString("number"));
        // Entities and relations are filled before the select fields, which refer to entities by
        // number.
        setQueryEntityEntry(queryDyn, queryApiConfigDyn);
        setQuerySelectFieldEntry(queryDyn, queryApiConfigDyn);
        return queryDyn;
    }

    /**
     * 处理查询字段实体
     */
    private void setQuerySelectFieldEntry(DynamicObject queryDyn, DynamicObject queryApiConfigDyn) {
        DynamicObjectCollection queryEntryEntityCollection = queryApiConfigDyn.getDynamicObjectCollection(
                "queryentryentity");
        DynamicObjectCollection querySelectFieldCollection = queryDyn.getDynamicObjectCollection(
                "queryselectfieldsentry");
        // One select field is added per query entry row, with the field number as alias. For
        // example, entity "hrpi_person" with field "name" is displayed as "hrpi_person.name".
        queryEntryEntityCollection.forEach(queryEntry -> {
            DynamicObject entry = querySelectFieldCollection.addNew();
            entry.set("selectfieldalias", queryEntry.getString("fieldnumber"));
            entry.set("selectfielddisplayname",
                    queryEntry.getString("queryentityname") + "." + queryEntry.getString("fieldname"));
            entry.set("selectfieldentityname", queryEntry.getString("queryentityname"));
        });
    }

    /**
     * 处理查询对象实体
     */
    private void setQueryEntityEntry(DynamicObject queryDyn, DynamicObject queryApiConfigDyn) {
        DynamicObjectCollection relEntryEntityCollection = queryApiConfigDyn.getDynamicObjectCollection(
                "relentryentity");
        // With no relation rows, no entity, relation or condition entries are added at all, not
        // even one for the main entity.
        if (CollectionUtils.isEmpty(relEntryEntityCollection)) {
            return;
        }
        // The set makes each entity appear once in queryentityentry, even when it takes part in
        // several relations.
        Set<String> entityNumberSet = Sets.newHashSetWithExpectedSize(relEntryEntityCollection.size() * 2 - 1);
        DynamicObjectCollection queryEntityCollection = queryDyn.getDynamicObjectCollection("queryentityentry");
        DynamicObjectCollection queryRelationCollection = queryDyn.getDynamicObjectCollection(
                "queryrelationenrtry");
        DynamicObjectCollection relConditionCollection = queryDyn.getDynamicObjectCollection(
                "queryrelaconditionentry");
        DynamicObject mainEntityObj = queryApiConfigDyn.getDynamicObject("mainentityobj");
        String mainEntityNumber = mainEntityObj.getString("number");
        relEntryEntityCollection.forEach(relEntryEntity -> {
            DynamicObject leftEntityObj = relEntryEntity.getDynamicObject("leftentityobj");
            DynamicObject rightEntityObj = relEntryEntity.getDynamicObject("rightentityobj");
            // The left side is added before the right, and a null side is skipped.
            Arrays.asList(leftEntityObj, rightEntityObj).forEach(entityObj -> {
                if (entityObj != null && !entityNumberSet.contains(entityObj.getString("number"))) {
                    DynamicObject queryEntity = queryEntityCollection.addNew();
                    queryEntity.set("entityalias", entityObj.getString("number"));
                    queryEntity.set("entitynumber", entityObj.getString("number"));
                    queryEntity.set("entityname", entityObj.getString("name"));
                    entityNumberSet.add(entityObj.getString("number"));
                }
            });
            // A relation is added only when both sides are present; the left entity is always the
            // parent, and the join is always LeftJoin.
            if (leftEntityObj != null && rightEntityObj != null) {
                DynamicObject queryRelation = queryRelationCollection.addNew();
                queryRelation.set("parententityalias", leftEntityObj.getString("number"));
                queryRelation.set("childentityalias", rightEntityObj.getString("number"));
                queryRelation.set("childentitynumber", rightEntityObj.getString("number"));
                queryRelation.set("combinationtype", "LeftJoin");
            }
            // Each complete relation row also adds exactly one equality condition between its two
            // fields.
            if (leftEntityObj != null && rightEntityObj != null) {
                DynamicObject relCondition = relConditionCollection.addNew();
                //字段带点
                String leftEntityNumber = leftEntityObj.getString("number");
                // Fields of the main entity carry no prefix, while fields of other parent entities
                // and all child fields do. For example, with main entity "A", left field "id"
                // becomes "id" when the left entity is "A" and "B.id" when it is "B"; a right
                // field "pid" on "C" becomes "C.pid".
                String fieldPrefix = mainEntityNumber.equals(leftEntityNumber) ? "" : leftEntityNumber + ".";
                String rightEntityNumber = rightEntityObj.getString("number");
                relCondition.set("relaparententityprop", fieldPrefix + relEntryEntity.getString("leftentityfield"));
                relCondition.set("relaparentdisplayname",
                        new LocaleString(relEntryEntity.getString("leftentityfieldname")));
                relCondition.set("relachildentityprop",
                        rightEntityNumber + "." + relEntryEntity.getString("rightentityfield"));
                relCondition.set("relachilddisplayname",
                        new LocaleString(relEntryEntity.getString("rightentityfieldname")));
                relCondition.set("relaconditiontype", "=");
            }
        });
    }

    /**
     * 获取中间表配置获取OPENApiObj
     */
    private Set<String> getOpenApiNumberByMidTableConfig(DynamicObject[] queryApiConfigDyns) {
        // Uses the same number format as setApi; for example, configuration "cfg01" maps to
        // "cfg01/query".
        return Arrays.stream(queryApiConfigDyns).map(
                        queryApiConfig -> queryApiConfig.getString("number") + "/" + "query")
                .collect(
                        Collectors.toSet());
    }

    /**
     * One open API object is built per configuration, in input order.
     */
    private List<DynamicObject> packageOpenApiDyList(DynamicObject[] queryApiConfigDyns) {
        List<DynamicObject> openApiObjectList = new ArrayList<>(queryApiConfigDyns.length);
        for (DynamicObject queryApiConfig : queryApiConfigDyns) {
            DynamicObject openApiObject = openApiEntityService.generateEmptyDynamicObject();
            makeOpenApiDyn(openApiObject, queryApiConfig);
            openApiObjectList.add(openApiObject);
        }
        return openApiObjectList;
    }

    /**
     * The body and response rows are set before the error-code collection, which is assigned from
     * setErrorCode.
     */
    private void makeOpenApiDyn(DynamicObject openApiObject, DynamicObject queryApiConfig) {
        setApi(openApiObject, queryApiConfig);
        setApiBody(openApiObject, queryApiConfig);
        setApiResp(openApiObject, queryApiConfig);
        openApiObject.set("errorcodeentity", setErrorCode());
    }

    private void setApi(DynamicObject openApiObject, DynamicObject queryApiConfig) {
        Date today = new Date();
        // The open API number must match getOpenApiNumberByMidTableConfig so that later deletes
        // find this record.
        openApiObject.set("number", queryApiConfig.getString("number") + "/" + "query");
        openApiObject.set("name", queryApiConfig.getString("name"));
        openApiObject.set("httpmethod", queryApiConfig.getString("requestmethod"));
        openApiObject.set("createtime", today);
        openApiObject.set("creator", RequestContext.get().getCurrUserId());
        openApiObject.set("appid_id", "33ZTSDV7P6VX");
        openApiObject.set("customsort", "1681353673772554240");
        // For example, configuration "cfg01" is served at "/v2/hrdi/cfg01/query".
        openApiObject.set("urlformat", String.format(Locale.ROOT, "/v2/hrdi/%s/query", queryApiConfig.getString("number")));
        openApiObject.set("enable", "1");
        openApiObject.set("status", "C");
        openApiObject.set("apiservicetype", "3");
        openApiObject.set("isoutparawithoutstatus", "1");
        openApiObject.set("version", "2");
        // The ISV id is read from the current environment each time an API object is built.
        String isvId = ISVServiceHelper.getISVInfo().getId();
        openApiObject.set("isvid", isvId);
        openApiObject.set("cosmicver", "4.0.004");
        openApiObject.set("stdmodifytime", today);
        openApiObject.set("discription",
                ResManager.loadKDString("HR数据集成中心动态查询API接口服务", "QueryApiConfigDomainServiceImpl_0", "hdtc-hrdbs-business",
                        new Object[0]));
        String tableNumber = queryApiConfig.getString("number");
        DynamicObjectCollection queryParamEntities = queryApiConfig.getDynamicObjectCollection("requestentryentity");
        // The expected size leaves out the two paging entries, so it is only a sizing hint.
        List<String> queryParamList = Lists.newArrayListWithExpectedSize(queryParamEntities.size());
        String[] limitAndOffset = getLimitAndOffSet();
        // Each entry maps a request key to itself, with the paging keys first. For example, paging
        // config "limit,offset" and a request parameter "empno" give
        // "limit:limit,offset:offset,empno:empno".
        queryParamList.add(limitAndOffset[0] + ":" + limitAndOffset[0]);
        queryParamList.add(limitAndOffset[1] + ":" + limitAndOffset[1]);
        queryParamEntities.forEach(queryParam -> {
            String paramNumber = queryParam.getString("paramnumber");
            queryParamList.add(paramNumber + ":" + paramNumber);
        });
        String queryParamBody = String.join(",", queryParamList);
        // %1$s receives that list as the script's queryparam object; %2$s receives the
        // configuration number, which the script passes as the first argument of queryData.
        openApiObject.set("prescript_tag", String.format(Locale.ROOT, PRESCRIPT_TAG, queryParamBody, tableNumber));
    }

    private void setApiBody(DynamicObject openApiObject, DynamicObject queryApiConfig) {
        DynamicObjectCollection treeEntryEntities = queryApiConfig.getDynamicObjectCollection("requestentryentity");
        DynamicObjectCollection bodyEntryEntity = new DynamicObjectCollection();
        String[] limitAndOffset = getLimitAndOffSet();
        // The paging parameters come first in the body, typed as Integer, not required, at level
        // 1, with examples "1000" for limit and "0" for offset.
        Stream.of(limitAndOffset).forEach(param -> {
            DynamicObject paramBodyDyn = openApiEntityService.generateEmptyEntryDynamicObject(
                    "bodyentryentity");
            paramBodyDyn.set("paramname", param);
            paramBodyDyn.set("paramtype", Integer.class.getSimpleName());
            paramBodyDyn.set("is_req_mul_value", "0");
            paramBodyDyn.set("body_level", "1");
            // The description is chosen by comparing the name with the first config entry, which
            // is the limit.
            if (param.equals(limitAndOffset[0])) {
                paramBodyDyn.set("bodyparamdes", new LocaleString(limit));
                paramBodyDyn.set("example", "1000");
            } else {
                paramBodyDyn.set("bodyparamdes", new LocaleString(offSet));
                paramBodyDyn.set("example", "0");
            }
            paramBodyDyn.set("must", "0");

            bodyEntryEntity.add(paramBodyDyn);
        });
        treeEntryEntities.forEach(requestParam -> {
            DynamicObject bodyDyn = openApiEntityService.generateEmptyEntryDynamicObject(
                    "bodyentryentity");
            bodyDyn.set("paramname", requestParam.getString("paramnumber"));
            bodyDyn.set("paramtype", requestParam.getString("paramtype"));
            // The boolean flags on the request row become "1" or "0" strings for the open API
            // record.
            bodyDyn.set("is_req_mul_value", requestParam.getBoolean("mulvalue") ? "1" : "0");
            bodyDyn.set("body_level", "1");
            String paramDescription = requestParam.getString("paramdescription");
            // When the request row has no description, its display name is used instead.
            if (StringUtils.isEmpty(paramDescription)) {
                paramDescription = requestParam.getString("paramname");
            }
            bodyDyn.set("bodyparamdes", paramDescription);
            bodyDyn.set("must", requestParam.getBoolean("must") ? "1" : "0");
            // The example value is derived from the declared parameter type through
            // OpenApiHrdiUtils.
            bodyDyn.set("example", OpenApiHrdiUtils.getDefaultValueByValueType(requestParam.getString("paramtype")));
            bodyEntryEntity.add(bodyDyn);
        });
        openApiObject.set("bodyentryentity", bodyEntryEntity);
    }

    /**
     * The value is read from base config on every call, so setApi and setApiBody each read it once
     * per configuration. It is split on commas without trimming: "limit,offset" gives ["limit",
     * "offset"], while "limit, offset" gives a second name with a leading space.
     */
    private String[] getLimitAndOffSet() {
        String limitAndOffsetStr = configDomainService.queryBaseConfigValueByNumber(
                "int.query.page.limit_offset");
        return limitAndOffsetStr.split(",");
    }

    /**
     * Builds a two-level response tree: one level-1 "result" struct, then one level-2 row per
     * query field, linked to that struct through pid.
     */
    private void setApiResp(DynamicObject openApiObject, DynamicObject queryApiConfig) {
        DynamicObjectCollection dynCollection = new DynamicObjectCollection();
        List<OpenApiEntry> respList = new ArrayList<>();
        OpenApiEntry resultEntry = new OpenApiEntry("result", "Struct", "1", "1",
                "result", "1", "result");
        respList.add(resultEntry);
        // A single id is generated so that every field row can point to the same result row.
        long dataId = ID.genLongId();
        respList.forEach(row -> {
            DynamicObject resp = openApiEntityService.generateEmptyEntryDynamicObject(
                    "respentryentity");
            resp.set("respparamname", row.getParamName());
            resp.set("respparamtype", row.getParamType());
            resp.set("is_resp_mul_value", row.getMulValue());
            resp.set("resp_level", row.getLevel());
            resp.set("respdes", row.getParamDes());
            resp.set("respexample", row.getExample());
            resp.set("id", dataId);
            dynCollection.add(resp);
        });
        DynamicObjectCollection queryFieldEntry = queryApiConfig.getDynamicObjectCollection("queryentryentity");
        queryFieldEntry.forEach(queryField -> {
            DynamicObject resp = openApiEntityService.generateEmptyEntryDynamicObject(
                    "respentryentity");
            // The field's value type sets both the response type and, through OpenApiHrdiUtils,
            // the example value.
            String paramType = queryField.getString("fieldvaluetype");
            resp.set("respparamname", queryField.getString("fieldalias"));
            resp.set("respparamtype", paramType);
            resp.set("is_resp_mul_value", "0");
            resp.set("resp_level", "2");
            resp.set("respdes", queryField.getString("fielddescription"));
            resp.set("respexample", OpenApiHrdiUtils.getDefaultValueByValueType(paramType));
            resp.set("pid", dataId);
            dynCollection.add(resp);
        });
        openApiObject.set("respentryentity", dynCollection);
    }

    /**
     * Adds one error-code row per ApiErrorCodeCustom constant, in enum order, with the message
     * resolved to its localized text.
     */
    private DynamicObjectCollection setErrorCode() {
        DynamicObjectCollection dynCollection = new DynamicObjectCollection();
        for (ApiErrorCodeCustom item : ApiErrorCodeCustom.values()) {
            DynamicObject errorCodeDyn = openApiEntityService.generateEmptyEntryDynamicObject(
                    "errorcodeentity");
            errorCodeDyn.set("errorcode", item.getCode());
            errorCodeDyn.set("errorcodedesc", item.getErrorMsg().get());
            dynCollection.add(errorCodeDyn);
        }
        return dynCollection;
    }
}
