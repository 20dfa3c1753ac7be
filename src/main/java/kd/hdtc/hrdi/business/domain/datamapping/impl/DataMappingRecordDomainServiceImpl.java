/*
 * Builds and saves one data mapping record per middle table for a batch. Converters chosen per
 * view entity turn each param into middle table numbers and write relation JSON back onto the
 * param. In-memory entities are built from those params, and the stored records for the same
 * tables are loaded. Both maps are merged into new records whose offsets and counts come from the
 * middle table itself. The params are mutated by the first parse, so the parse steps must keep
 * their order.
 */
package kd.hdtc.hrdi.business.domain.datamapping.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdi.business.application.external.entity.IHricMidtableTplEntityService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.covert.hricmidtable.IHRICMidTableCovert;
import kd.hdtc.hrdi.business.domain.config.IHRDIBaseConfigDomainService;
import kd.hdtc.hrdi.business.domain.datamapping.IDataMappingRecordDomainService;
import kd.hdtc.hrdi.business.domain.datamapping.entity.DataMappingFactory;
import kd.hdtc.hrdi.business.domain.datamapping.entity.IDataMappingRecordEntityService;
import kd.hdtc.hrdi.business.domain.datamapping.param.DataMappingRecordEntity;
import kd.hdtc.hrdi.business.domain.datamapping.param.DataMappingRecordParam;

public class DataMappingRecordDomainServiceImpl implements IDataMappingRecordDomainService {

    private static Log LOG = LogFactory.getLog(DataMappingRecordDomainServiceImpl.class);

    private final IDataMappingRecordEntityService dataMappingRecordEntityService
            = ServiceFactory.getService(IDataMappingRecordEntityService.class);

    private final IHricMidtableTplEntityService midTableTplEntityService
            = ServiceFactory.getService(IHricMidtableTplEntityService.class);

    /**
     * Supplies the init.data.mapping.full.sync switch, read once per createDataMappingRecord call.
     */
    private IHRDIBaseConfigDomainService baseConfigDomainService
            = ServiceFactory.getService(IHRDIBaseConfigDomainService.class);

    /**
     * Returns without writing when there are no params or when no converter yields a middle table
     * number; otherwise runs the parse, query, merge and save steps in that order.
     */
    @Override
    public void initDataMappingRecord(String batchNumber, List<DataMappingRecordParam> params) {
        LOG.info("the DataMappingRecordDomainServiceImpl handle initDataMappingRecord " +
                "start");
        if (CollectionUtils.isEmpty(params)) {
            return;
        }
        // 获取当前批次初始化的中间表标识
        Set<String> initMidTableNumbers = parseInitMidTableNumbers(params);
        if (CollectionUtils.isEmpty(initMidTableNumbers)) {
            LOG.info("the DataMappingRecordDomainServiceImpl handle initDataMappingRecord " +
                    "param is null");
            return;
        }
        // 根据批次，中间表标识，视图实体，内部资源解析出数据映射记录
        Map<String, DataMappingRecordEntity> dataMappingRecordEntityMap =
                parseDataMappingRecordFromMemory(batchNumber, initMidTableNumbers, params);
        // 根据中间表标识，查询出存储中的数据映射记录
        List<DynamicObject> dataMappingRecordList
                = dataMappingRecordEntityService.queryDataMappingRecord(initMidTableNumbers);
        // DB中查询出的数据映射记录转化为Map
        Map<String, DynamicObject> dynamicObjectMap
                = parseDataMappingRecordFormDB(dataMappingRecordList);
        // 生成数据映射记录
        List<DynamicObject> dataMappingRecords = createDataMappingRecord(batchNumber,
                initMidTableNumbers, dataMappingRecordEntityMap, dynamicObjectMap);
        if (CollectionUtils.isNotEmpty(dataMappingRecords)) {
            LOG.info("the DataMappingRecordDomainServiceImpl handle initDataMappingRecord " +
                    "save start");
            // Every record here is new with a fresh id; stored records are not changed, and a new
            // record links to the stored one only through its source field.
            dataMappingRecordEntityService.save(dataMappingRecords.toArray(new DynamicObject[0]));
        }
        LOG.info("the DataMappingRecordDomainServiceImpl handle initDataMappingRecord end");
    }

    @Override
    public DynamicObject[] queryDataMappingRecord(String batchNumber) {
        return dataMappingRecordEntityService.queryDataMappingRecordByBatchNumber(batchNumber);
    }


    /**
     * Returns null only for an empty table set; otherwise it returns exactly one new record per
     * table number, even when neither map has an entry for that number.
     */
    private List<DynamicObject> createDataMappingRecord(String batchNumber,
                                                        Set<String> initMidTableNumbers,
                                                        Map<String, DataMappingRecordEntity> dataMappingRecordEntityMap,
                                                        Map<String, DynamicObject> dynamicObjectMap) {
        if (CollectionUtils.isEmpty(initMidTableNumbers)) {
            return null;
        }
        // 是否开启全量获取中间表数据标识，1-全量获取，其他-增量获取
        String isFullSync =
                baseConfigDomainService.queryBaseConfigValueByNumber("init.data.mapping.full.sync");
        LOG.info("the DataMappingRecordDomainServiceImpl handle createDataMappingRecord " +
                "the param isFullSync is :{}", isFullSync);

        // 遍历生成数据映射记录
        List<DynamicObject> dataMappingRecords =
                Lists.newArrayListWithExpectedSize(initMidTableNumbers.size());
        for (String initMidTableNumber : initMidTableNumbers) {
            DynamicObject newDataMappingRecord =
                    dataMappingRecordEntityService.generateEmptyDynamicObject();
            // 中间表初始位置，增量时使用已存储记录的起始位置，否则为0
            String startOffset = "0";
            // dynamicObjectMap is null when the database held no records for these tables, so
            // every table then starts at offset "0" with no source.
            if (dynamicObjectMap != null && dynamicObjectMap.get(initMidTableNumber) != null) {
                DynamicObject dynamicObject = dynamicObjectMap.get(initMidTableNumber);
                // 增量获取中间表数据
                if (!"1".equals(isFullSync)) {
                    startOffset = dynamicObject.getString("startoffset");
                }
                newDataMappingRecord.set("source", dynamicObject.getLong("id"));
            }
            // 设置视图实体，内部资源，关联关系信息
            if (dataMappingRecordEntityMap != null
                    && dataMappingRecordEntityMap.get(initMidTableNumber) != null) {
                DataMappingRecordEntity dataMappingRecordEntity =
                        dataMappingRecordEntityMap.get(initMidTableNumber);
                newDataMappingRecord.set("intsource",
                        dataMappingRecordEntity.getIntSource());
                newDataMappingRecord.set("initentityobject",
                        dataMappingRecordEntity.getInitEntityObject());
                newDataMappingRecord.set("startoffset", startOffset);
                newDataMappingRecord.set("relationinfo",
                        dataMappingRecordEntity.getRelationInfo());
            }

            // 获取中间表数据总数以及最后一条数据主键值
            DynamicObject[] midTableDataCount = midTableTplEntityService
                    .getMidTableDataCount(initMidTableNumber, Long.parseLong(startOffset));
            if (midTableDataCount != null && midTableDataCount.length > 0) {
                // totalcount is the number of rows returned and endoffset the id of the last one;
                // for example, rows with ids 501, 502 and 510 give totalcount 3 and endoffset
                // "510".
                newDataMappingRecord.set("totalcount", midTableDataCount.length);
                DynamicObject dynamicObject = midTableDataCount[midTableDataCount.length - 1];
                newDataMappingRecord.set("endoffset",
                        String.valueOf(dynamicObject.getLong("id")));
            } else {
                newDataMappingRecord.set("totalcount", 0);
                newDataMappingRecord.set("endoffset", startOffset);
            }

            // 初始化默认值
            newDataMappingRecord.set("id", ID.genLongId());
            newDataMappingRecord.set("batchnumber", batchNumber);
            newDataMappingRecord.set("midtablenumber", initMidTableNumber);
            newDataMappingRecord.set("successcount", 0);
            newDataMappingRecord.set("failcount", 0);
            newDataMappingRecord.set("ignorecount", 0);
            // Status "0" together with zero success, fail and ignore counts marks a record that
            // has not been handled yet.
            newDataMappingRecord.set("handlestatus", "0");
            newDataMappingRecord.set("createtime", new Date());
            newDataMappingRecord.set("creator", RequestContext.get().getCurrUserId());
            dataMappingRecords.add(newDataMappingRecord);
        }
        return dataMappingRecords;
    }

    /**
     * Returns the union of all tables across params, so a table named by several params appears
     * once. The converter is picked by the param's view entity, and relation JSON is set only on
     * params whose converter returned at least one table.
     */
    private Set<String> parseInitMidTableNumbers(List<DataMappingRecordParam> params) {
        Set<String> allInitMidTableNumbers = Sets.newHashSetWithExpectedSize(16);
        // 获取所有的中间表标识
        params.forEach(dataMappingRecordParam -> {
            // 获取视图实体对应的中间表转换器
            IHRICMidTableCovert midTableCovert
                    = new DataMappingFactory()
                    .getHRICMidTableCovert(dataMappingRecordParam.getEntityObject());
            Set<String> initMidTableNumbers = midTableCovert
                    .parseInitMidTableNumber(dataMappingRecordParam.getInitMidTableNumber());
            if (CollectionUtils.isNotEmpty(initMidTableNumbers)) {
                allInitMidTableNumbers.addAll(initMidTableNumbers);
                dataMappingRecordParam.setRefMidTableNumberJson
                        (midTableCovert.toRefMidTableNumberJson());
            }
        });
        return allInitMidTableNumbers;
    }

    /**
     * Returns one entity per middle table number, keeping only numbers in initMidTableNumbers.
     * When the same table appears under several params or init entities, the last one visited
     * overwrites earlier ones in the map. Returns null for an empty set.
     */
    private Map<String, DataMappingRecordEntity> parseDataMappingRecordFromMemory(
            String batchNumber, Set<String> initMidTableNumbers,
            List<DataMappingRecordParam> params) {
        if (CollectionUtils.isEmpty(initMidTableNumbers)) {
            return null;
        }
        // 用Map存储中间表数据映射记录
        Map<String, DataMappingRecordEntity> midTableDataMappingRecordMap
                = Maps.newHashMapWithExpectedSize(initMidTableNumbers.size());
        // 遍历数据获取中间表数据映射记录
        for (DataMappingRecordParam param : params) {
            // 数据映射记录所需初始化的中间表
            Map<String, Set<String>> initMidTableNumber = param.getInitMidTableNumber();
            // 视图实体标识
            String entityObject = param.getEntityObject();
            // 内部资源
            DynamicObject intResource = param.getIntResource();
            // 关联关系信息
            String refMidTableNumberJson = param.getRefMidTableNumberJson();
            // Params without an init map add no entities.
            if (CollectionUtils.isEmpty(initMidTableNumber)) {
                continue;
            }
            // 生成数据映射记录
            initMidTableNumber.forEach((initEntityObject, midTableNumbers) -> {
                for (String midTableNumber : midTableNumbers) {
                    // Numbers outside the set are dropped, so a table whose converter left the set
                    // unchanged still gets no entity here.
                    if (initMidTableNumbers.contains(midTableNumber)) {
                        DataMappingRecordEntity dataMappingRecordEntity
                                = new DataMappingRecordEntity();
                        dataMappingRecordEntity.setIntSource(intResource);
                        // 中间表标识
                        dataMappingRecordEntity.setMidTableNumber(midTableNumber);
                        // 批次号
                        dataMappingRecordEntity.setBatchNumber(batchNumber);
                        // 初始化视图实体标识
                        dataMappingRecordEntity.setInitEntityObject(initEntityObject);
                        // 视图实体标识
                        dataMappingRecordEntity.setEntityObject(entityObject);
                        // 关联关系信息
                        dataMappingRecordEntity.setRelationInfo(refMidTableNumberJson);
                        // 默认值
                        dataMappingRecordEntity.setStartOffset("0");
                        // Of these defaults, createDataMappingRecord reads only intsource,
                        // initentityobject and relationinfo; it sets its own counts, status and
                        // offset on the saved record.
                        dataMappingRecordEntity.setHandleStatus("0");
                        dataMappingRecordEntity.setSuccessCount(0);
                        dataMappingRecordEntity.setFailCount(0);
                        dataMappingRecordEntity.setIgnoreCount(0);
                        midTableDataMappingRecordMap.put(midTableNumber,
                                dataMappingRecordEntity);
                    }
                }
            });
        }
        return midTableDataMappingRecordMap;
    }

    /**
     * Returns null for a null or empty list, which createDataMappingRecord treats as having no
     * stored records.
     */
    private Map<String, DynamicObject> parseDataMappingRecordFormDB(
            List<DynamicObject> dataMappingRecordList) {
        if (CollectionUtils.isEmpty(dataMappingRecordList)) {
            return null;
        }
        Map<String, DynamicObject> midTableDataMappingRecordMap
                = Maps.newHashMapWithExpectedSize(dataMappingRecordList.size());
        for (DynamicObject dataMappingRecord : dataMappingRecordList) {
            String midTableNumber = dataMappingRecord.getString("midtablenumber");
            // putIfAbsent keeps the first record met for each table number, so the order of the
            // query result decides which stored record supplies source and startoffset.
            midTableDataMappingRecordMap.putIfAbsent(midTableNumber, dataMappingRecord);
        }
        return midTableDataMappingRecordMap;
    }
}
