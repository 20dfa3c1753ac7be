/*
 * Turns a query API configuration record into what a query needs, then converts the query's rows
 * into maps keyed by field alias. The constructor reads the config number and type and runs init.
 * init sets default paging, loads field models through QueryApiEntityInfoParseBo, and builds the
 * select string and order-by clause from the query and order entry collections. parsePageParam can
 * then narrow paging from request parameters. parseQueryResult reads a DataSet into one map per
 * row and collects multi-base-data ids per entity in instance maps that every call adds to. It
 * then loads each entity once and replaces the raw ids with comma-joined display values.
 */
package kd.hdtc.hrdi.business.domain.queryapi.bo;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;
import kd.hdtc.hrdi.common.queryapi.model.QueryFieldModel;

public class QueryApiConfigBo {
    private static final Log LOG = LogFactory.getLog(QueryApiConfigBo.class);

    /**
     * 查询配置编号
     */
    private final String queryConfigNumber;
    /**
     * 查询配置类型
     */
    private final String queryConfigType;
    /**
     * 查询字段别名与 查询模型的map
     */
    private Map<String, QueryFieldModel> fieldAliasAndQueryFieldModelMap;
    /**
     * 查询字段全路径，用于查询
     */
    private List<String> queryFieldNumberList;
    /**
     * 排序字段信息
     */
    private List<OrderFieldInfo> orderFieldInfoList;
    /**
     * 查询字段模型
     */
    private List<QueryFieldModel> queryFieldModelList = Lists.newArrayListWithExpectedSize(16);
    /**
     * 全字段编码与字段模型的map
     */
    private Map<String, QueryFieldModel> fullFieldNumberAndQueryFieldModelMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * key:实体编码：需要获得数据的 实体的Id集合
     */
    private Map<String, Set<Object>> entityNumberAndIdSetMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * key:实体编码：需要获得数据的 实体的查询字段集合
     */
    Map<String, Set<String>> entityNumberAndFieldNumberSetMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * key:一条结果记录的Id-HRDI_DATA_CONVERT_ID：结果记录中 字段别名 & 需要转换的基础资料 一些值
     */
    Map<String, Map<String, MulBaseDataValueCovertInfo>> resultMapIdAndMulBaseDataValueCovertInfoMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * The config record that the constructor and init read; it is never reassigned.
     */
    private final DynamicObject queryApiConfig;

    /**
     * Temporary key put into every result map in parseQueryResult to tie that row to its
     * conversion info; assembleResult removes it before the rows are returned.
     */
    private final static String HRDI_DATA_CONVERT_ID = "HRDI_DATA_CONVERT_ID";

    /**
     * Comma-joined query field numbers built in init, e.g. fields a and b.c give "a,b.c".
     */
    private String selectProperty;
    /**
     * Order clause built in init; it is "id" when there are no order entries.
     */
    private String orderBy;
    /**
     * Paging values: init sets pageIndex 0, pageSize 1000, start 0 and limit 1000, and
     * parsePageParam may overwrite them.
     */
    private Integer pageIndex;
    private Integer pageSize;
    private Integer start;
    private Integer limit;

    public Integer getPageIndex() {
        return pageIndex;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public Integer getStart() {
        return start;
    }

    public Integer getLimit() {
        return limit;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public String getSelectProperty() {
        return selectProperty;
    }

    /**
     * Used only to batch-load records in getEntityNumberAndDataMap.
     */
    private IBaseCommonDomainService iBaseCommonDomainService;

    /**
     * Reads the config number and type, then runs init, so every derived field is filled by the
     * end of construction.
     */
    public QueryApiConfigBo(DynamicObject queryApiConfig, IBaseCommonDomainService iBaseCommonDomainService) {
        this.iBaseCommonDomainService = iBaseCommonDomainService;
        this.queryApiConfig = queryApiConfig;
        this.queryConfigNumber = queryApiConfig.getString("queryconfignumber");
        this.queryConfigType = queryApiConfig.getString("queryconfigtype");
        init();
    }

    /**
     * Reads a limit and an offset from params. Their parameter names come from limitAndOffsetStr
     * as "limitName,offsetName". A limit taken from params replaces the current limit only when it
     * is smaller.
     */
    public void parsePageParam(String limitAndOffsetStr, String limitMaxStr, Map<String, Object> params) {
        // 预备有一个初始值
        if (StringUtils.isNotEmpty(limitMaxStr)) { // 预备查看是否有最大值
            // Replaces the default of 1000 outright, even with a larger value; Integer.parseInt
            // throws on a non-numeric string.
            limit = Integer.parseInt(limitMaxStr);
        }

        if (StringUtils.isNotEmpty(limitAndOffsetStr)) {
            // The string must hold two comma-separated names, because index 1 is read
            // unconditionally.
            String[] limitAndOffset = limitAndOffsetStr.split(",");
            String limitName = limitAndOffset[0];
            Object limitObj = params.get(limitName);
            if (!ObjectUtils.isEmpty(limitObj)) {
                int limitParam = Integer.parseInt(limitObj.toString());
                if (limitParam < limit) {
                    limit = limitParam;
                }
            }
            String offSetName = limitAndOffset[1];
            Object offSetObj = params.get(offSetName);
            if (!ObjectUtils.isEmpty(offSetObj)) {
                // The offset is taken as given, with no bound against limit.
                start = Integer.parseInt(offSetObj.toString());
            }
        }

        // Integer division rounds down to a page start: max "500", params limit 200 and offset 450
        // give limit 200, start 450, pageIndex 2 (starting at 400) and pageSize 200.
        pageIndex = start / limit;
        pageSize = limit;
    }

    private void init() {
        pageIndex = 0;
        pageSize = 1000;
        start = 0;
        limit = 1000;

        // getQueryEntityModelList is called on the parse object before its field model list is
        // read.
        QueryApiEntityInfoParseBo queryApiEntityInfoParseBo = new QueryApiEntityInfoParseBo(queryApiConfig);
        QueryEntityType queryEntityType = queryApiEntityInfoParseBo.getQueryEntityType();
        // 获取 查询实体模型列表
        queryApiEntityInfoParseBo.getQueryEntityModelList(queryEntityType);
        // These models replace the initial empty list and carry the metadata read later, such as
        // the complex field type and base entity name, keyed by full field number.
        queryFieldModelList = queryApiEntityInfoParseBo.getQueryFieldModelList();
        queryFieldModelList.forEach(queryFieldModel ->
                fullFieldNumberAndQueryFieldModelMap.put(queryFieldModel.getFullFieldNumber(), queryFieldModel)
        );

        // 解析出 查询字段的连续别名与查询模型的map 一对一映射的
        DynamicObjectCollection queryEntryCollection = queryApiConfig.getDynamicObjectCollection("queryentryentity");
        // Models built from entry rows carry only what the entry stores; if an alias repeats, the
        // later entry replaces the earlier one in this map.
        fieldAliasAndQueryFieldModelMap = Maps.newHashMapWithExpectedSize(queryEntryCollection.size());
        queryFieldNumberList = Lists.newArrayListWithExpectedSize(queryEntryCollection.size());
        queryEntryCollection.forEach(queryEntry -> {
            QueryFieldModel queryField = new QueryFieldModel();
            queryField.setValueType(queryEntry.getString("fieldvaluetype"));
            queryField.setFieldType(queryEntry.getString("fieldtype"));
            queryField.setFieldName(queryEntry.getString("fieldname"));
            queryField.setFieldAlias(queryEntry.getString("fieldalias"));
            queryField.setFieldNumber(queryEntry.getString("fieldnumber"));
            queryField.setEntityNumber(queryEntry.getString("queryentitynumber"));
            queryField.setEntityName(queryEntry.getString("queryentityname"));
            queryField.setFullFieldNumber(queryEntry.getString("fullfieldnumber"));
            // This number is both added to selectProperty and used as the column name when rows
            // are read in parseQueryResult.
            queryField.setQueryFieldNumber(queryField.getFieldNumber());

            String comboItemStr = queryEntry.getString("comboitemmap");
            if (StringUtils.isNotEmpty(comboItemStr)) {
                // comboitemmap holds a JSON array, which is parsed into one JSONObject per item.
                List<JSONObject> comboItemList = JSONObject.parseArray(comboItemStr, JSONObject.class);
                queryField.setComboItemList(comboItemList);
            }

            queryFieldNumberList.add(queryField.getQueryFieldNumber());
            fieldAliasAndQueryFieldModelMap.put(queryField.getFieldAlias(), queryField);
        });

        DynamicObjectCollection orderEntryCollection = queryApiConfig.getDynamicObjectCollection("orderentryentity");
        orderFieldInfoList = Lists.newArrayListWithExpectedSize(orderEntryCollection.size());
        List<String> orderRuleList = Lists.newArrayListWithExpectedSize(orderEntryCollection.size());
        orderEntryCollection.forEach(orderEntry -> {
            OrderFieldInfo orderFieldInfo = new OrderFieldInfo(
                    orderEntry.getString("orderfieldnumber"),
                    orderEntry.getString("orderrule")
            );
            // Each entry becomes a "field rule" term, e.g. "name asc", and the terms are joined
            // with commas into orderBy.
            orderRuleList.add(orderFieldInfo.getFieldNumber() + " " + orderFieldInfo.getOrderRule());
            orderFieldInfoList.add(orderFieldInfo);
        });

        if (CollectionUtils.isEmpty(orderRuleList)) {
            orderBy = "id";
        } else {
            orderBy = String.join(",", orderRuleList);
        }

        selectProperty = String.join(",", queryFieldNumberList);
    }

    /**
     * Splits a comma-joined id value and types the parts to match the primary key of
     * baseDataNumber. For example, "101,102" gives {101L, 102L} when the key type's simple name is
     * "long"; otherwise it gives the strings {"101", "102"}. An empty value gives an empty set,
     * and Long.parseLong throws on any part that is not a plain number.
     */
    private Set<Object> getBaseDataIds(String baseDataNumber, Object value) {
        Set<Object> idSet = Sets.newHashSetWithExpectedSize(16);
        if (ObjectUtils.isEmpty(value)) {
            return idSet;
        }
        String[] ids = value.toString().split(",");
        MainEntityType mainEntityType = MetadataUtils.getMainEntityType(baseDataNumber);
        String simpleName = mainEntityType.getPrimaryKey().getPropertyType().getSimpleName();
        if ("long".equals(simpleName)) {
            Stream.of(ids).forEach(id -> idSet.add(Long.parseLong(id)));
        } else {
            // 主键不是long类型时直接使用字符串id
            idSet.addAll(Arrays.asList(ids));
        }
        return idSet;
    }

    /**
     * 获取当前进行实体查询时使用的字段编码
     *
     * @param queryFieldNumber 查询字段编码
     * @param entityNumber     当前实体信息
     * @return
     */
    private String getCurrentEntityQueryFieldNumber(String queryFieldNumber, String entityNumber) {
        // Strips the entity prefix: entity "e1" with field "e1.entry.name" gives "entry.name"; a
        // field without that prefix is returned unchanged.
        String prefix = entityNumber + ".";
        if (queryFieldNumber.startsWith(prefix)) {
            return queryFieldNumber.substring(prefix.length());
        }
        return queryFieldNumber;
    }

    /**
     * Consumes and closes the DataSet. The id, field and conversion maps on this instance keep
     * what earlier calls added.
     */
    public List<Map<String, Object>> parseQueryResult(DataSet queryDataSet) {
        long start = System.currentTimeMillis();
        List<Map<String, Object>> resultMapList = Lists.newArrayListWithExpectedSize(16);
        while (queryDataSet.hasNext()) {
            Row row = queryDataSet.next();
            Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(fieldAliasAndQueryFieldModelMap.size());
            // A fresh string id per row keys that row's conversion info in
            // resultMapIdAndMulBaseDataValueCovertInfoMap.
            String resultMapId = ID.genStringId();
            resultMap.put(HRDI_DATA_CONVERT_ID, resultMapId);
            // 字段别名 & 多基础资料需要转换的值
            Map<String, MulBaseDataValueCovertInfo> fieldAliasAndMulBaseDataValueCovertInfoMap = Maps.newHashMapWithExpectedSize(16);
            fieldAliasAndQueryFieldModelMap.forEach((fieldAlias, queryFieldModel) -> {
                // 待替换的数据行放入结果集中
                Object value = row.get(queryFieldModel.getQueryFieldNumber());
                resultMap.put(fieldAlias, value);
                MulBaseDataValueCovertInfo mulBaseDataValueCovertInfo = buildBaseDataConvertInfo(fieldAlias, queryFieldModel, value);
                if (mulBaseDataValueCovertInfo != null) {
                    fieldAliasAndMulBaseDataValueCovertInfoMap.put(fieldAlias, mulBaseDataValueCovertInfo);
                }
            });
            // Stored even when empty; assembleResult skips empty maps.
            resultMapIdAndMulBaseDataValueCovertInfoMap.put(resultMapId, fieldAliasAndMulBaseDataValueCovertInfoMap);
            resultMapList.add(resultMap);
        }
        queryDataSet.close();
        // Logged in whole seconds via integer division.
        LOG.info("queryApi parseQueryResult where end cost {}s", (System.currentTimeMillis() - start) / 1000);
        // 进行相关的基础资料表的数据查询
        Map<String, Map<Object, DynamicObject>> entityNumberAndDataMap = getEntityNumberAndDataMap(
                entityNumberAndIdSetMap, entityNumberAndFieldNumberSetMap);
        // 对结果进行组装
        assembleResult(resultMapList, resultMapIdAndMulBaseDataValueCovertInfoMap, entityNumberAndDataMap);
        LOG.info("queryApi parseQueryResult cost {}s", (System.currentTimeMillis() - start) / 1000);
        return resultMapList;
    }

    /**
     * For each row, finds its conversion info by the temporary id and collects display values for
     * each marked field from the loaded records. The field then holds those values joined by
     * commas, or an empty string if none were found.
     */
    private void assembleResult(List<Map<String, Object>> resultMapList,
                                Map<String, Map<String, MulBaseDataValueCovertInfo>> resultMapIdAndMulBaseDataValueCovertInfoMap,
                                Map<String, Map<Object, DynamicObject>> entityNumberAndDataMap) {

        resultMapList.forEach(resultMap -> {
            Map<String, MulBaseDataValueCovertInfo> mulBaseDataValueCovertInfoMap
                    = resultMapIdAndMulBaseDataValueCovertInfoMap.get(resultMap.get(HRDI_DATA_CONVERT_ID));
            if (CollectionUtils.isNotEmpty(mulBaseDataValueCovertInfoMap)) {
                mulBaseDataValueCovertInfoMap.forEach((fieldAlias, mulBaseDataValueCovertInfo) -> {
                    Set<Object> idSet = mulBaseDataValueCovertInfo.getIdSet();
                    Map<Object, DynamicObject> idAndDyMap = entityNumberAndDataMap.get(mulBaseDataValueCovertInfo.getEntityNumber());

                    String queryFieldNumber = mulBaseDataValueCovertInfo.getQueryFieldNumber();
                    // The stored field number must contain a dot. The part before the first dot
                    // names the collection on the loaded record, and the rest names the property
                    // read from each collection row's fbasedataid, e.g. "mulfield.name" gives
                    // "mulfield" and "name".
                    int markerIndex = queryFieldNumber.indexOf(".");
                    String entityField = queryFieldNumber.substring(0, markerIndex);
                    String valueField = queryFieldNumber.substring(markerIndex + 1);

                    List<String> valueList = Lists.newArrayListWithExpectedSize(idSet.size());
                    // Values follow the set's iteration order, and an id with no loaded record
                    // contributes nothing.
                    idSet.forEach(id -> {
                        DynamicObject dy = idAndDyMap.get(id);
                        if (dy != null) {
                            DynamicObjectCollection collection = dy.getDynamicObjectCollection(entityField);
                            collection.forEach(dd -> {
                                DynamicObject baseData = dd.getDynamicObject("fbasedataid");
                                if (baseData != null) {
                                    Object value = baseData.get(valueField);
                                    // Multilingual values are reduced to the current locale's
                                    // text, and empty values are skipped.
                                    if (value instanceof ILocaleString) {
                                        value = ((ILocaleString) value).getLocaleValue();
                                    }
                                    if (!ObjectUtils.isEmpty(value)) {
                                        valueList.add(value.toString());
                                    }
                                }
                            });
                        }
                    });

                    resultMap.put(fieldAlias, String.join(",", valueList));
                });
            }

            // Removed from every row, converted or not, so callers never see the temporary key.
            resultMap.remove(HRDI_DATA_CONVERT_ID);
        });
    }

    /**
     * Makes one queryDataByIdList call per entity, selecting the union of field numbers gathered
     * for that entity, so all rows that share an entity share one load. Entities with no gathered
     * fields are left out.
     */
    private Map<String, Map<Object, DynamicObject>> getEntityNumberAndDataMap(Map<String, Set<Object>> entityNumberAndIdSetMap,
                                                                              Map<String, Set<String>> entityNumberAndFieldNumberSetMap) {
        Map<String, Map<Object, DynamicObject>> entityNumberAndDataMap = Maps.newHashMapWithExpectedSize(16);
        entityNumberAndIdSetMap.forEach((entityNumber, idSet) -> {
            Set<String> queryFieldNumberSet = entityNumberAndFieldNumberSetMap.get(entityNumber);
            if (CollectionUtils.isNotEmpty(queryFieldNumberSet)) {
                String selectProperties = String.join(",", queryFieldNumberSet);
                Map<Object, DynamicObject> idAndDyMap = iBaseCommonDomainService.queryDataByIdList(entityNumber, selectProperties, idSet);
                entityNumberAndDataMap.put(entityNumber, idAndDyMap);
            }
        });

        return entityNumberAndDataMap;
    }

    /**
     * 构建多基础资料需要转换的值，value为多基础资料id的拼接值
     *
     * @param fieldAlias      字段别名
     * @param queryFieldModel 查询字段模型
     * @param value           结果中查询字段的值，主要存放了需要多基础资料字段中id的拼接
     * @return 多基础资料需要转换的值
     */
    private MulBaseDataValueCovertInfo buildBaseDataConvertInfo(String fieldAlias, QueryFieldModel queryFieldModel, Object value) {
        // Null or empty values need no conversion.
        if (ObjectUtils.isEmpty(value)) {
            return null;
        }
        String fullFieldNumber = queryFieldModel.getFullFieldNumber();
        // Looks up the model loaded in init by full field number, because entry-built models lack
        // the complex field type and base entity name checked below.
        QueryFieldModel fieldModel = fullFieldNumberAndQueryFieldModelMap.get(fullFieldNumber);

        // 仅处理多基础资料字段
        if (!ObjectUtils.isEmpty(value) && fieldModel != null && "MulBasedataProp".equals(fieldModel.getBelongComplexFieldType())) {
            // The id set per entity is shared by every row and loaded once; each row converts only its own ids.
            Set<Object> idSet = entityNumberAndIdSetMap.getOrDefault(fieldModel.getEntityNumber(), new HashSet<>());
            // The ids are typed by the base entity's primary key but grouped under the field's own
            // entity number.
            Set<Object> baseDataIds = getBaseDataIds(fieldModel.getBaseEntityName(), value);
            idSet.addAll(baseDataIds);
            entityNumberAndIdSetMap.put(fieldModel.getEntityNumber(), idSet);

            MulBaseDataValueCovertInfo mulBaseDataValueCovertInfo = new MulBaseDataValueCovertInfo();
            mulBaseDataValueCovertInfo.setFieldAlias(fieldAlias);
            mulBaseDataValueCovertInfo.setEntityNumber(fieldModel.getEntityNumber());
            // The per-row info keeps only this value's ids, while the shared set collects the
            // union across rows.
            mulBaseDataValueCovertInfo.setIdSet(baseDataIds);
            String currentEntityQueryFieldNumber = getCurrentEntityQueryFieldNumber(fieldModel.getQueryFieldNumber(), fieldModel.getEntityNumber());
            mulBaseDataValueCovertInfo.setQueryFieldNumber(currentEntityQueryFieldNumber);
            // The field number without its entity prefix is stored for assembleResult and also
            // added to the entity's select set.
            Set<String> fieldNumberSet = entityNumberAndFieldNumberSetMap.getOrDefault(fieldModel.getEntityNumber(), new HashSet<>());
            fieldNumberSet.add(currentEntityQueryFieldNumber);
            entityNumberAndFieldNumberSetMap.put(fieldModel.getEntityNumber(), fieldNumberSet);
            return mulBaseDataValueCovertInfo;
        }
        return null;
    }

    /**
     * Per-row, per-field conversion record: the entity to look ids up in, the ids from this row's
     * value, and the prefix-stripped field number that assembleResult splits at its first dot.
     */
    static class MulBaseDataValueCovertInfo {
        /**
         * 字段别名
         */
        private String fieldAlias;
        /**
         * 查询的字段编码
         */
        private String queryFieldNumber;
        /**
         * 结果记录集中多基础资料字段的Id集合
         */
        private Set<Object> idSet;
        /**
         * 该字段所属的实体
         */
        private String entityNumber;

        public MulBaseDataValueCovertInfo() {
        }

        public String getQueryFieldNumber() {
            return queryFieldNumber;
        }

        public void setQueryFieldNumber(String queryFieldNumber) {
            this.queryFieldNumber = queryFieldNumber;
        }

        public Set<Object> getIdSet() {
            return idSet;
        }

        public void setIdSet(Set<Object> idSet) {
            this.idSet = idSet;
        }

        public String getEntityNumber() {
            return entityNumber;
        }

        public void setEntityNumber(String entityNumber) {
            this.entityNumber = entityNumber;
        }

        public String getFieldAlias() {
            return fieldAlias;
        }

        public void setFieldAlias(String fieldAlias) {
            this.fieldAlias = fieldAlias;
        }
    }

    /**
     * One order entry; init turns each into a "field rule" term of orderBy.
     */
    static class OrderFieldInfo {
        /**
         * 排序的字段编码
         */
        private String fieldNumber;
        /**
         * 排序方式
         */
        private String orderRule;

        public String getFieldNumber() {
            return fieldNumber;
        }

        public String getOrderRule() {
            return orderRule;
        }

        public OrderFieldInfo(String fieldNumber, String orderRule) {
            this.fieldNumber = fieldNumber;
            this.orderRule = orderRule;
        }
    }

    public String getQueryConfigNumber() {
        return queryConfigNumber;
    }

    public String getQueryConfigType() {
        return queryConfigType;
    }

    /**
     * Returns the map built in init itself, not a copy.
     */
    public Map<String, QueryFieldModel> getFieldAliasAndQueryFieldModelMap() {
        return fieldAliasAndQueryFieldModelMap;
    }

    /**
     * Keeps the order of the query entries and is the list joined into selectProperty.
     */
    public List<String> getQueryFieldNumberList() {
        return queryFieldNumberList;
    }

    public List<OrderFieldInfo> getOrderFieldInfoList() {
        return orderFieldInfoList;
    }

}
