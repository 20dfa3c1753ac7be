/*
 * Builds OpenAPI "save" endpoint records from middle-table configurations, publishes and withdraws
 * them, and creates, queries and deletes the integration-source records that point at those
 * configurations. Publishing runs from entity numbers to integration sources, then to their
 * enabled middle-table configs. Each config is turned into one API record by filling the header,
 * the body parameter tree, the response and the error codes. Older APIs with the same
 * "<midentitynumber>/save" number are deleted before the new ones are saved. Body rows form a tree
 * linked by id and pid: the "data" row, its field rows, and per-language rows under multilingual
 * fields.
 */
package kd.hdtc.hrdi.business.domain.intgovern.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.id.ID;
import kd.bos.inte.api.EnabledLang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.constant.DataType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.business.application.external.entity.IOpenApiEntityService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.intgovern.IIntSourceDomainService;
import kd.hdtc.hrdi.business.domain.intgovern.entity.IIntSourceEntityService;
import kd.hdtc.hrdi.business.domain.middle.IMidTableDomainService;
import kd.hdtc.hrdi.business.domain.middle.entity.IMidTableConfigEntityService;
import kd.hdtc.hrdi.common.openapi.ApiErrorCodeCustom;
import kd.hdtc.hrdi.common.openapi.OpenApiHrdiUtils;
import kd.hdtc.hrdi.common.pojo.OpenApiEntry;

/**
 * 集成源领域服务实现类
 */
public class IntSourceDomainServiceImpl implements IIntSourceDomainService {

    private static final Log LOG = LogFactory.getLog(IntSourceDomainServiceImpl.class);
    /**
     * Services are fetched once from ServiceFactory when the instance is built and shared by every
     * method below.
     */
    private final IOpenApiEntityService openApiEntityService = ServiceFactory.getService(IOpenApiEntityService.class);
    private final IMidTableConfigEntityService midTableConfigEntityService = ServiceFactory.getService(IMidTableConfigEntityService.class);
    private final IMidTableDomainService midTableDomainService = ServiceFactory.getService(IMidTableDomainService.class);
    private final IIntSourceEntityService iIntSourceEntityService = ServiceFactory.getService(IIntSourceEntityService.class);
    /**
     * Field list read by queryByIds and queryIdListByEntityNumbers; it includes the linked
     * middle-table config.
     */
    private static final String SELECT_COMMON_FIELDS = String.join(",", "id", "name",
            "number", "entityobj",
            "midtableconfig");
    /**
     * Config fields needed to build an API: its name, the middle-table entity number, and
     * per-field tree entry columns that drive the body parameters, required flags and
     * descriptions.
     */
    private static final String SELECT_PROPERTIES = "name,midentitynumber,entityobj.name,"
            + "  treeentryentity.id, treeentryentity.entitynumber, treeentryentity.ismustinput, treeentryentity.entityname,"
            + "treeentryentity.numberalias, treeentryentity.referenceprop, treeentryentity.isintegrationfield,"
            + "treeentryentity.defaultvalue,treeentryentity.fielddescription";
    /**
     * Format pattern with a single %s; getDescription fills it with a field's default value and
     * appends it to the parameter description.
     */
    private final String DEFAULT_VALUE = ResManager.loadKDString(
            "默认值为%s", "IntSourceDomainServiceImpl_16",
            "hdtc-hrdi-formplugin", new Object[0]);
    /**
     * Script template stored as the API's pre-script; setApi replaces %s with the middle-table
     * number. The variables batchnumber, hrdisourcesys and data match the top-level body parameter
     * names built in setApiBody.
     */
    private static final String PRESCRIPT_TAG = "var cloudId = 'hdtc';\n"
            + "var appId = 'hrdi';\n"
            + "var serviceName = 'IIntMidTableService';\n"
            + "var methodName = 'syncMidTableData';\n"
            + "var params = ['%s',batchnumber,hrdisourcesys,data];\n"
            + "var result = MS.invokeBizService(cloudId, appId, serviceName, methodName, params);\n";

    /**
     * Localized label used only by getIntRelationName; getIntRelationNumber uses the literal
     * "XHHR" instead.
     */
    private final String XH_HR_NAME = ResManager.loadKDString(
            "星瀚HR", "IntSourceDomainServiceImpl_4",
            "hdtc-hrdbs-business", new Object[0]);


    /**
     * Only enabled configs are read. Delete numbers come from every queried config, while
     * packageOpenApiDyList may skip some, so a config whose middle-table metadata no longer exists
     * loses its API and gets no new one. The result is whatever opSave reports.
     */
    @Override
    public boolean publishInOpenApiDyn(List<Long> midConfigIdList) {
        // 查询中间表配置发布元数据
        QFilter idFilter = new QFilter("id", QCP.in, midConfigIdList);
        DynamicObject[] midTableConfigs = midTableConfigEntityService.query(SELECT_PROPERTIES, new QFilter[]{QFilterConstants.Q_ENABLE, idFilter});
        // 拼装OPENAPI
        List<DynamicObject> openApiObjectList = packageOpenApiDyList(midTableConfigs);

        // 删除原有api
        openApiEntityService.deleteByNumberSet(getOpenApiNumberByMidTableConfig(midTableConfigs));
        // 保存新增api
        return openApiEntityService.opSave(openApiObjectList);
    }

    @Override
    public void publishInOpenApiDyn(DynamicObject[] intSourceDyns) {
        // Null or empty input returns at once; queryIntSourceByEntityNumbers returns null for
        // empty input, so this guard also covers publishOpenApiByEntityNumber.
        if (intSourceDyns == null || intSourceDyns.length == 0) {
            return;
        }
        List<Long> midConfigIdList = Lists.newArrayListWithExpectedSize(intSourceDyns.length);
        // Each integration source contributes its linked config id; sources sharing a config add
        // the same id twice, which only repeats a value in the IN filter.
        Arrays.stream(intSourceDyns).forEach(dy -> midConfigIdList.add(dy.getLong("midtableconfig.id")));
        boolean openApiSave = publishInOpenApiDyn(midConfigIdList);
        // Publish status is switched only when the save reports success, and then for all passed
        // sources together.
        if (openApiSave) {// 发布成功则更新集成源的发布状态
            iIntSourceEntityService.batchChangePublishStatus(intSourceDyns, true);
        }
    }

    /**
     * Looks up enabled integration sources for the given entity numbers and publishes their
     * configs through the array overload.
     */
    @Override
    public void publishOpenApiByEntityNumber(Collection<String> entityNumberList) {
        DynamicObject[] intSourceDyns = queryIntSourceByEntityNumbers(entityNumberList);
        publishInOpenApiDyn(intSourceDyns);
    }

    @Override
    public void cancelInOpenApiDyn(List<Long> midConfigIdList) {
        // 查询中间表配置发布元数据
        QFilter idFilter = new QFilter("id", QCP.in, midConfigIdList);
        // Only the table number is needed to build the API numbers. The publish status of the
        // integration sources is not changed here.
        DynamicObject[] midTableConfigs = midTableConfigEntityService.query("midentitynumber,ispublish", new QFilter[]{QFilterConstants.Q_ENABLE, idFilter});
        // 删除原有api
        openApiEntityService.deleteByNumberSet(getOpenApiNumberByMidTableConfig(midTableConfigs));
    }

    private Set<String> getOpenApiNumberByMidTableConfig(DynamicObject[] midTableConfigs) {
        // API number is the table number plus "/save", e.g. "hrdi_mid_a" gives "hrdi_mid_a/save";
        // it must match the number set in setApi, otherwise old APIs would not be found for
        // deletion. The set removes duplicates.
        return Arrays.stream(midTableConfigs)
                .map(midTableConfig -> new StringBuilder().append(midTableConfig.getString("midentitynumber"))
                        .append("/").append("save").toString()).collect(Collectors.toSet());
    }

    private List<DynamicObject> packageOpenApiDyList(DynamicObject[] midTableConfigs) {
        // 拼装OPENAPI
        List<DynamicObject> openApiObjectList = new ArrayList<>(midTableConfigs.length);
        for (DynamicObject midTableConfig : midTableConfigs) {
            // 校验中间表实体是否存在
            String midEntityNumber = midTableConfig.getString("midentitynumber");
            // A config whose middle-table entity has no metadata is only logged, so one bad config
            // does not stop the others from being published.
            if (!MetadataUtils.isExist(midEntityNumber)) {
                LOG.info("publish api midEntityNumber is not exist:{}", midEntityNumber);
                continue;
            }
            DynamicObject openApiObject = openApiEntityService.generateEmptyDynamicObject();
            makeOpenApiDyn(openApiObject, midTableConfig);
            openApiObjectList.add(openApiObject);
        }
        return openApiObjectList;
    }

    /**
     * Fills one empty API object in place: header fields, then request body, then response, then
     * the full error code list.
     */
    private void makeOpenApiDyn(DynamicObject openApiObject, DynamicObject midTableConfig) {
        setApi(openApiObject, midTableConfig);
        setApiBody(openApiObject, midTableConfig);
        setApiResp(openApiObject);
        openApiObject.set("errorcodeentity",setErrorCode());
    }

    private void setApi(DynamicObject openApiObject, DynamicObject midTableConfig) {
        // The same timestamp is used for create time and standard modify time.
        Date today = new Date();
        openApiObject.set("number", new StringBuilder().append(midTableConfig.getString("midentitynumber")).append("/").append("save").toString());
        openApiObject.set("name", midTableConfig.getString("name"));
        openApiObject.set("httpmethod", "1");
        openApiObject.set("createtime", today);
        // Creator is the user of the current request context.
        openApiObject.set("creator", RequestContext.get().getCurrUserId());
        openApiObject.set("appid_id", "33ZTSDV7P6VX");
        openApiObject.set("customsort", "1681353673772554240");
        // Request path embeds the table number, e.g. "hrdi_mid_a" gives
        // "/v2/hrdi/hrdi_mid_a/save"; Locale.ROOT keeps formatting independent of the server
        // locale.
        openApiObject.set("urlformat", String.format(Locale.ROOT, "/v2/hrdi/%s/save", midTableConfig.getString("midentitynumber")));
        openApiObject.set("enable", "1");
        openApiObject.set("status", "C");
        openApiObject.set("apiservicetype", "3");
        openApiObject.set("version", "2");
        // ISV id is read from the current ISV info on every API built.
        String isvId = ISVServiceHelper.getISVInfo().getId();
        openApiObject.set("isvid", isvId);
        openApiObject.set("cosmicver", "4.0.004");
        openApiObject.set("stdmodifytime", today);
        openApiObject.set("discription", ResManager.loadKDString(
                "HR数据集成中心动态生成的中间表写入接口服务"
                , "IntSourceDomainServiceImpl_0",
                "hdtc-hrdbs-business",
                new Object[0]));
        String tableNumber = midTableConfig.getString("midentitynumber");
        // The pre-script passes the table number as the first service argument, followed by the
        // request's batch number, source system and data.
        openApiObject.set("prescript_tag", String.format(Locale.ROOT, PRESCRIPT_TAG, tableNumber));
    }

    /**
     * Builds three top-level parameters: batchnumber, hrdisourcesys and data. It then appends the
     * child rows for the fields of each data element, which hang under the data row.
     */
    private void setApiBody(DynamicObject openApiObject, DynamicObject midTableConfig) {
        // 中间表配置的字段分录
        DynamicObjectCollection treeEntryEntities = midTableConfig.getDynamicObjectCollection("treeentryentity");

        DynamicObjectCollection bodyEntryEntity = new DynamicObjectCollection();

        // The id is generated up front so the "data" row and all its child rows (pid) can refer to
        // the same value before anything is saved.
        long dataId = ID.genLongId();

        // Entries are listed first and converted to rows afterwards, so the id can be assigned by
        // parameter name in one pass.
        List<OpenApiEntry> bodyList = Lists.newArrayListWithCapacity(10);

        String batchNumberParamDes = ResManager.loadKDString(
                "批次号", "IntSourceDomainServiceImpl_5",
                "hdtc-hrdbs-business", new Object[0]);
        String batchNumberExample = ResManager.loadKDString(
                "非必填，但是如果为空，会默认生成一个批次（规则：年月日时分秒毫秒+4位随机数，长度：21）", "IntSourceDomainServiceImpl_6",
                "hdtc-hrdbs-business", new Object[0]);
        bodyList.add(new OpenApiEntry("batchnumber", "String", "0", "1", batchNumberParamDes, "0",
                batchNumberExample));
        String sourceSysParamDes = ResManager.loadKDString(
                "来源系统", "IntSourceDomainServiceImpl_7",
                "hdtc-hrdbs-business", new Object[0]);
        String sourceSysExample = ResManager.loadKDString(
                "来源系统基础资料编码", "IntSourceDomainServiceImpl_8",
                "hdtc-hrdbs-business", new Object[0]);
        bodyList.add(new OpenApiEntry("hrdisourcesys", "String", "0", "1", sourceSysParamDes, "1", sourceSysExample));
        String dataParamDes = ResManager.loadKDString(
                "需同步的数据", "IntSourceDomainServiceImpl_3",
                "hdtc-hrdbs-business", new Object[0]);
        bodyList.add(new OpenApiEntry("data", "Struct", "1", "1", dataParamDes, "1", "[]"));
        bodyList.forEach(row -> {
            DynamicObject bodyDyn = getApiBodyDynamicObject(row);
            // Only the "data" row gets the fixed id; the other top-level rows keep whatever id the
            // empty entry object carries.
            if ("data".equals(row.getParamName())) {
                bodyDyn.set("id", dataId);
            }
            bodyEntryEntity.add(bodyDyn);
        });
        //添加 来源系统唯一标识、是否删除 及中间表集成字段
        bodyEntryEntity.addAll(makeMidTableField(treeEntryEntities, midTableConfig.getString("midentitynumber"), dataId));
        openApiObject.set("bodyentryentity", bodyEntryEntity);
    }

    /**
     * 根据入参定义生成body分录行
     * @param row - row
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    private DynamicObject getApiBodyDynamicObject(OpenApiEntry row) {
        // Copies each value of the entry into a fresh body row; id and pid are left for the caller
        // to set when the row has a parent or children.
        DynamicObject bodyDyn = openApiEntityService.generateEmptyEntryDynamicObject("bodyentryentity");
        bodyDyn.set("paramname", row.getParamName());
        bodyDyn.set("paramtype", row.getParamType());
        bodyDyn.set("is_req_mul_value", row.getMulValue());
        bodyDyn.set("body_level", row.getLevel());
        bodyDyn.set("bodyparamdes", row.getParamDes());
        bodyDyn.set("must", row.getMust());
        bodyDyn.set("example", row.getExample());
        return bodyDyn;
    }

    /**
     * The response always declares a single "result" parameter of type Any.
     */
    private void setApiResp(DynamicObject openApiObject) {
        DynamicObjectCollection dynCollection = new DynamicObjectCollection();
        List<OpenApiEntry> respList = new ArrayList<>();
        respList.add(new OpenApiEntry("result", "Any", "0", "1", "result", "1", "result"));
        respList.forEach(row -> {
            DynamicObject resp = openApiEntityService.generateEmptyEntryDynamicObject("respentryentity");
            resp.set("respparamname", row.getParamName());
            resp.set("respparamtype", row.getParamType());
            resp.set("is_resp_mul_value", row.getMulValue());
            resp.set("resp_level", row.getLevel());
            resp.set("respdes", row.getParamDes());
            resp.set("respexample", row.getExample());
            dynCollection.add(resp);
        });
        openApiObject.set("respentryentity", dynCollection);
    }

    private DynamicObjectCollection setErrorCode() {
        DynamicObjectCollection dynCollection = new DynamicObjectCollection();
        // One error code row per ApiErrorCodeCustom constant, in enum order.
        for (ApiErrorCodeCustom item : ApiErrorCodeCustom.values()) {
            DynamicObject errorCodeDyn = openApiEntityService.generateEmptyEntryDynamicObject("errorcodeentity");
            errorCodeDyn.set("errorcode", item.getCode());
            // The message supplier is evaluated here, so the description text is fixed when the
            // API is built.
            errorCodeDyn.set("errorcodedesc", item.getErrorMsg().get());
            dynCollection.add(errorCodeDyn);
        }
        return dynCollection;
    }

    /**
     * Returns rows whose pid is dataId. First come two fixed rows, the source-system key and the
     * delete flag. Then one row for each integration field of the config that exists on the
     * middle-table entity. Multilingual fields add further level-3 rows.
     */
    private DynamicObjectCollection makeMidTableField(DynamicObjectCollection treeEntryEntities,
                                                      String midTableNumber, long dataId) {
        // An empty middle-table object is created only to reach its entity type and look up
        // properties by field alias.
        DynamicObject midTableDyn = midTableDomainService.generateEmptyDynamicObject(midTableNumber);
        DynamicObjectCollection bodyEntryEntity = new DynamicObjectCollection();
        //添加来源系统唯一标识
        String sourceSysKeyParamDes = ResManager.loadKDString(
                "来源系统唯一标识", "IntSourceDomainServiceImpl_9",
                "hdtc-hrdbs-business", new Object[0]);
        String sourceSysKeyExample = ResManager.loadKDString(
                "确定数据唯一的标识，由源头控制", "IntSourceDomainServiceImpl_10",
                "hdtc-hrdbs-business", new Object[0]);
        DynamicObject sourceSysKeyDyn = getApiBodyDynamicObject(new OpenApiEntry("hrdisourcesyskey", "String", "0", "2", sourceSysKeyParamDes, "1", sourceSysKeyExample));
        sourceSysKeyDyn.set("pid", dataId);
        bodyEntryEntity.add(sourceSysKeyDyn);

        //添加是否删除
        String isDeleteParamDes = ResManager.loadKDString(
                "是否删除", "IntSourceDomainServiceImpl_11",
                "hdtc-hrdbs-business", new Object[0]);
        String isDeleteExample = ResManager.loadKDString(
                "不传默认为否", "IntSourceDomainServiceImpl_12",
                "hdtc-hrdbs-business", new Object[0]);
        DynamicObject deleteDyn = getApiBodyDynamicObject(new OpenApiEntry("is_delete", "Boolean", "0", "2", isDeleteParamDes, "0", isDeleteExample));
        deleteDyn.set("pid", dataId);
        bodyEntryEntity.add(deleteDyn);
        for (DynamicObject tree : treeEntryEntities) {
            // Only fields marked as integration fields become API parameters.
            if (!tree.getBoolean("isintegrationfield")) {
                continue;
            }

            String number = tree.getString("numberalias");
            // The alias is both the property key on the middle table and the parameter name
            // clients must send.
            IDataEntityProperty property = midTableDyn.getDataEntityType().getProperties().get(number);
            // An alias with no matching middle-table property is logged and skipped instead of
            // producing a parameter of unknown type.
            if (property == null) {
                LOG.info("publish openAPI midTable property is null. midTableNumber= {},  property= {}", midTableNumber, number);
                continue;
            }
            //如果类型为多语言字段时，要特殊处理
            if (property instanceof MuliLangTextProp) {
                handleMulilangProp(dataId, bodyEntryEntity, tree, number);
                continue;
            }
            DynamicObject body = openApiEntityService.generateEmptyEntryDynamicObject("bodyentryentity");
            body.set("paramname", number);
            // Type and example both come from the middle-table property, not from the config row.
            body.set("paramtype", OpenApiHrdiUtils.getPropertyType(property));
            body.set("must", isMust(tree));
            body.set("bodyparamdes", getDescription(tree));
            body.set("body_level", "2");
            body.set("example", OpenApiHrdiUtils.getDefaultValue(property));
            body.set("pid", dataId);
            bodyEntryEntity.add(body);
        }
        return bodyEntryEntity;
    }

    /**
     * Returns "1" or "0". A non-empty default value always makes the field optional: default "A"
     * with ismustinput true gives "0", while an empty default with ismustinput true gives "1".
     */
    private String isMust(DynamicObject tree) {
        // 有默认值时非必填
        String defaultValue = tree.getString("defaultvalue");
        String must;
        if (StringUtils.isNotEmpty(defaultValue)) {
            must = "0";
        } else {
            must = tree.getBoolean("ismustinput") ? "1" : "0";
        }
        return must;
    }

    /**
     * Prefers the configured field description and falls back to the entity name. It then appends
     * the default value text when a default exists.
     */
    private String getDescription(DynamicObject tree) {
        // 获取描述
        String description = tree.getString("fielddescription");
        if (StringUtils.isEmpty(description)) {
            description = tree.getString("entityname");
            // One trailing asterisk is removed from the fallback name, e.g. "Name*" becomes
            // "Name"; "Name**" would keep one asterisk.
            if (description.endsWith("*")) {
                description = description.substring(0, description.length() - 1);
            }
        }
        String defaultValue = tree.getString("defaultvalue");
        if (StringUtils.isNotEmpty(defaultValue)) {
            // Joined with a comma, e.g. description "Name" and default "1" give "Name," followed
            // by the formatted DEFAULT_VALUE text for "1".
            description = String.join(",", description, String.format(Locale.ROOT, DEFAULT_VALUE, defaultValue));
        }
        return description;
    }

    /**
     * Adds a level-2 Struct row under dataId plus one level-3 String row per enabled language.
     * With two enabled languages this adds three rows.
     */
    private void handleMulilangProp(long dataId, DynamicObjectCollection bodyEntryEntity, DynamicObject tree, String number) {
        DynamicObject body = openApiEntityService.generateEmptyEntryDynamicObject("bodyentryentity");
        body.set("paramname", number);
        body.set("paramtype", "Struct");
        body.set("must", isMust(tree));
        body.set("bodyparamdes", getDescription(tree));
        body.set("is_req_mul_value", "0");
        body.set("body_level", "2");
        body.set("example", "-");
        body.set("pid", dataId);
        // A fresh id is given to the Struct row so its language rows can point to it through pid.
        long muliLangRowId = ID.genLongId();
        body.set("id", muliLangRowId);
        bodyEntryEntity.add(body);

        //写入多语言body入参
        List<EnabledLang> enabledLangList = InteServiceHelper.getEnabledLang();
        enabledLangList.forEach(enabledLang -> {
            DynamicObject sonBody = openApiEntityService.generateEmptyEntryDynamicObject("bodyentryentity");
            // Each child parameter is named by the language number and described by the language
            // name, and is never required.
            sonBody.set("paramname", enabledLang.getNumber());
            sonBody.set("paramtype", DataType.STRING.type());
            sonBody.set("must", "0");
            sonBody.set("bodyparamdes", enabledLang.getName());
            sonBody.set("is_req_mul_value", "0");
            sonBody.set("body_level", "3");
            sonBody.set("example", "-");
            sonBody.set("pid", muliLangRowId);
            bodyEntryEntity.add(sonBody);
        });
    }

    @Override
    public List<DynamicObject> queryOriginalEnableDataByEntityObjIds(List<String> entityObjIdList,
            List<Long> excludePkIdList) {
        // Always filters on enabled records and entity object ids. The exclusion filter is added
        // only for a non-empty list, so null or empty means nothing is excluded.
        List<QFilter> qFilterList = Lists.newArrayListWithExpectedSize(3);
        qFilterList.add(QFilterConstants.Q_ENABLE);
        QFilter entityObjIdFilter = new QFilter("entityobj.id", QCP.in, entityObjIdList);
        if (CollectionUtils.isNotEmpty(excludePkIdList)) {
            QFilter excludeIdFilter = new QFilter("id", "not in", excludePkIdList);
            qFilterList.add(excludeIdFilter);
        }
        qFilterList.add(entityObjIdFilter);
        // Only the id and the entity object id are loaded.
        String selectProperties = String.join(",", "id", "entityobj.id");
        return iIntSourceEntityService.queryOriginalList(selectProperties, qFilterList.toArray(new QFilter[0]));
    }


    /**
     * Maps integration source id to record, with no enable filter. No match gives an empty map;
     * otherwise the map is resized to the result count.
     */
    @Override
    public Map<Long, DynamicObject> queryByIds(List<Long> intSourceIdList) {
        // 查询集成源的实体编码&中间表配置的实体编码
        QFilter intSourceIdFilter = new QFilter("id", QCP.in, intSourceIdList);
        DynamicObject[] intSources = iIntSourceEntityService.query(SELECT_COMMON_FIELDS, new QFilter[] {intSourceIdFilter});
        Map<Long, DynamicObject> intSourceIdIntSourceMap = Maps.newHashMapWithExpectedSize(16);
        if (!ArrayUtils.isEmpty(intSources)) {
            intSourceIdIntSourceMap = Maps.newHashMapWithExpectedSize(intSources.length);
            for (DynamicObject intSource : intSources) {
                intSourceIdIntSourceMap.put(intSource.getLong("id"), intSource);
            }
        }
        return intSourceIdIntSourceMap;
    }

    @Override
    public List<Long> queryIdListByEntityNumbers(List<String> entityNumberList) {
        // Empty input or no match gives an empty mutable list, never null. No enable filter is
        // applied.
        if (CollectionUtils.isEmpty(entityNumberList)) {
            return new ArrayList<>();
        }
        QFilter entityObjFilter = new QFilter("entityobj", QCP.in, entityNumberList);

        List<DynamicObject> dynamicObjectList = iIntSourceEntityService.queryOriginalList(SELECT_COMMON_FIELDS, new QFilter[] {entityObjFilter});
        if (CollectionUtils.isEmpty(dynamicObjectList)) {
            return new ArrayList<>();
        }
        return dynamicObjectList.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Groups integration source ids by their entityobj value with no enable filter. For example,
     * two sources on entity "E1" give {"E1": [id1, id2]}. Empty input or no match gives an empty
     * map.
     */
    @Override
    public Map<String, List<Long>> queryByEntityNumbers(Collection<String> entityNumberList) {
        if (CollectionUtils.isEmpty(entityNumberList)) {
            return new HashMap<>(16);
        }
        QFilter entityObjFilter = new QFilter("entityobj", QCP.in,
                entityNumberList);
        String selectFields = String.join(",", "id",
                "name", "number",
                "entityobj");
        List<DynamicObject> dynamicObjectList = iIntSourceEntityService.queryOriginalList(selectFields,
                new QFilter[] {entityObjFilter});
        if (CollectionUtils.isEmpty(dynamicObjectList)) {
            return new HashMap<>(16);
        }
        Map<String, List<Long>> entityNumberIntSourceIdsMap = new HashMap<>(16);
        dynamicObjectList.forEach(dy -> {
            String entityObj = dy.getString("entityobj");
            // The list is fetched or created and always put back, so a new key gets its list on
            // its first source.
            List<Long> intSourceIds = entityNumberIntSourceIdsMap.getOrDefault(entityObj, new ArrayList<>());
            intSourceIds.add(dy.getLong("id"));
            entityNumberIntSourceIdsMap.put(entityObj, intSourceIds);
        });
        return entityNumberIntSourceIdsMap;
    }


    /**
     * Returns only enabled sources, including publish state and config link. Empty input returns
     * null, not an empty array, so callers must check for null.
     */
    @Override
    public DynamicObject[] queryIntSourceByEntityNumbers(Collection<String> entityNumberList) {
        if (CollectionUtils.isEmpty(entityNumberList)) {
            return null;
        }
        QFilter entityObjFilter = new QFilter("entityobj", QCP.in,
                entityNumberList);
        String selectFields = String.join(",", "id",
                "name", "number",
                "entityobj",
                "midtableconfig", "ispublishapi");
        return iIntSourceEntityService.query(selectFields, new QFilter[] {entityObjFilter, QFilterConstants.Q_ENABLE});
    }

    @Override
    public DynamicObject[] queryIntSourceByMidEntityNumbers(Collection<String> midEntityNumberList) {
        // Empty input returns null. The match is on the linked config's middle-table number, and
        // only enabled sources are returned.
        if (CollectionUtils.isEmpty(midEntityNumberList)) {
            return null;
        }
        QFilter entityObjFilter = new QFilter("midtableconfig.midentitynumber", QCP.in,
                midEntityNumberList);
        String selectFields = String.join(",", "id",
                "name", "number",
                "entityobj");
        return iIntSourceEntityService.query(selectFields, new QFilter[] {entityObjFilter, QFilterConstants.Q_ENABLE});
    }

    /**
     * Builds "<source number>（<from>→<to>）" with full-width parentheses. For example, "S01" and
     * "SYS1" with inOrOut true give "S01（SYS1→XHHR）"; false gives "S01（XHHR→SYS1）". A null
     * argument contributes an empty string.
     */
    @Override
    public String getIntRelationNumber(boolean inOrOut, DynamicObject intSource, DynamicObject sourceSys) {
        String sourceSysNumber = (sourceSys != null) ? sourceSys.getString("number") : "";
        String intSourceNumber = (intSource != null) ? intSource.getString("number") : "";
        String number;
        if (inOrOut) {
            number = intSourceNumber + "（" + sourceSysNumber + "→" + "XHHR" + "）";
        } else {
            number = intSourceNumber + "（" + "XHHR" + "→" + sourceSysNumber + "）";
        }
        return number;
    }

    /**
     * Same layout as getIntRelationNumber but with names and the localized XH_HR_NAME label. A
     * null argument contributes an empty string.
     */
    @Override
    public String getIntRelationName(boolean inOrOut, DynamicObject intSource, DynamicObject sourceSys) {
        String sourceSysName = sourceSys != null ? sourceSys.getString("name") : "";
        String intSourceName = intSource != null ? intSource.getString("name") : "";
        String name;
        if (inOrOut) {
            name = intSourceName + "（" + sourceSysName + "→" + XH_HR_NAME + "）";
        } else {
            name = intSourceName + "（" + XH_HR_NAME + "→" + sourceSysName + "）";
        }
        return name;
    }

    @Override
    public void createIntSource(DynamicObject[] midConfigDyns) {
        // Configs whose entity already has an enabled integration source are dropped, so calling
        // this again does not create duplicates.
        List<DynamicObject> midConfigDynList = removeExistData(midConfigDyns);
        if (CollectionUtils.isNotEmpty(midConfigDynList)) {
            DynamicObject[] intSourceDyns = new DynamicObject[midConfigDynList.size()];
            // A counter held in an AtomicInteger lets the lambda fill consecutive array slots
            // while the captured variable stays effectively final.
            AtomicInteger index = new AtomicInteger();
            midConfigDynList.forEach(midConfigDyn -> intSourceDyns[index.getAndIncrement()] = buildIntSourceByMidConfig(midConfigDyn));
            // The save result is only logged; failures are not raised to the caller.
            OperationResult operationResult = OperationServiceHelper.executeOperate("save", "hrdi_intsource", intSourceDyns, OperateOption.create());
            LOG.info("createIntSource result:{}", operationResult);
        }
    }

    /**
     * Returns configs that still need a source, in input order; null input gives an empty list.
     */
    private List<DynamicObject> removeExistData(DynamicObject[] midConfigDyns) {
        if (midConfigDyns == null) {
            return new ArrayList<>(0);
        }
        // Keyed by entity object id, so of several configs on one entity only the last one is
        // kept.
        Map<String, DynamicObject> entityIdDynMap = Maps.newLinkedHashMapWithExpectedSize(midConfigDyns.length);
        Arrays.stream(midConfigDyns)
                .forEach(midConfigDyn -> entityIdDynMap.put(midConfigDyn.getString("entityobj.id"), midConfigDyn));
        QFilter entityFilter = new QFilter("entityobj.id", QCP.in, entityIdDynMap.keySet());
        List<DynamicObject> dbIntSourceList = iIntSourceEntityService.queryOriginalList("id,entityobj", new QFilter[]{entityFilter, QFilterConstants.Q_ENABLE});
        // Any enabled integration source found for an entity removes that entity's config from the
        // result.
        dbIntSourceList.forEach(dbIntSource -> {
            entityIdDynMap.remove(dbIntSource.getString("entityobj"));
        });
        return new ArrayList<>(entityIdDynMap.values());
    }

    /**
     * Builds an unsaved integration source that copies key values from the config, including its
     * id. The new source and its config therefore share the same primary key value.
     */
    private DynamicObject buildIntSourceByMidConfig(DynamicObject midConfigDyn) {
        DynamicObject intSourceDyn = iIntSourceEntityService.generateEmptyDynamicObject();
        intSourceDyn.set("id", midConfigDyn.getLong("id"));
        intSourceDyn.set("number", midConfigDyn.get("number"));
        intSourceDyn.set("name", midConfigDyn.get("name"));
        intSourceDyn.set("enable", midConfigDyn.get("enable"));
        // New sources are stored with status "C" and flagged as system preset.
        intSourceDyn.set("status", "C");
        intSourceDyn.set("issyspreset", "1");
        intSourceDyn.set("entityobj", midConfigDyn.get("entityobj"));
        // The config object itself is set as the reference, so no extra lookup is needed before
        // saving.
        intSourceDyn.set("midtableconfig", midConfigDyn);
        intSourceDyn.set("bizapp", midConfigDyn.get("bizapp"));
        return intSourceDyn;
    }

    @Override
    public Map<String, DynamicObject> queryIntSourceByNumberList(Collection<String> intSourceNumberList) {
        if (CollectionUtils.isEmpty(intSourceNumberList)) {
            return new HashMap<>(16);
        }
        QFilter entityObjFilter = new QFilter("number", QCP.in,
                intSourceNumberList);
        String selectFields = String.join(",", "id",
                "name", "number",
                "entityobj");
        DynamicObject[] dynamicObjects = iIntSourceEntityService.query(selectFields,
                new QFilter[] {entityObjFilter, QFilterConstants.Q_ENABLE});
        // If two records share a number the first one is kept instead of failing the collector.
        return Stream.of(dynamicObjects)
                .collect(Collectors.toMap(dy -> dy.getString("number"),
                        Function.identity(), (it1, it2) -> it1));
    }

    /**
     * Deletes every integration source whose entity object is in the list, whether enabled or not.
     */
    @Override
    public void deleteByEntity(List<String> entityList) {
        QFilter entityFilter = new QFilter("entityobj", QCP.in, entityList);
        iIntSourceEntityService.deleteByFilter(new QFilter[]{entityFilter});
    }
}
