/*
 * Starts the sync of business data from integration middle-table records. Each entry point checks
 * its inputs, resolves the target business entity, builds a sync object from BizDataSyncBoBuilder
 * and returns that object's syncBiz result. bizSync and bizSyncWithNoSaveMidTable look up the
 * business entity from a middle-table number. bizRetrySync goes the other way: it takes the entity
 * from intSource, looks up its middle table, and hands a number range or selection to
 * BizDataRetrySyncBo. A missing batch number or an unresolved entity or table throws
 * HRDIBizException before any sync work; each call logs its start and its elapsed whole seconds.
 */
package kd.hdtc.hrdi.business.domain.adaptor.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.IBizSyncDomainService;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncBo;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncBoBuilder;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncResultBo;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncWithNoSaveMidTableBo;
import kd.hdtc.hrdi.business.domain.adaptor.bo.validate.BizDataRetrySyncBo;
import kd.hdtc.hrdi.business.domain.middle.entity.IMidTableConfigEntityService;
import kd.hdtc.hrdi.common.core.enums.ErrorEnum;
import kd.hdtc.hrdi.common.exception.HRDIBizException;

/**
 * 中间表数据同步业务数据实现类
 */
public class BizSyncDomainServiceImpl implements IBizSyncDomainService {

    private static final Log LOG = LogFactory.getLog(BizSyncDomainServiceImpl.class);
    /**
     * Resolves the mapping between middle tables and business entities in both directions.
     */
    private final IMidTableConfigEntityService iMidTableConfigEntityService =
        ServiceFactory.getService(IMidTableConfigEntityService.class);

    /**
     * The middle-id list and the records are passed to the builder unchanged. Validation happens
     * only after the start log, so a rejected call still logs that it began.
     */
    @Override
    public BizDataSyncResultBo bizSync(String midTableNumber, String batchNumber, List<Long> intMiddleIdList,
                                               DynamicObject[] midTableDyns, String synType){
        long start = System.currentTimeMillis();
        LOG.info(ResManager.loadKDString("bizSync HRDI同步业务数据开始， midTableNumber = {}, batchNumber= {}",
            "BizSyncDomainServiceImpl1", "hdtc-hrdi-business"), midTableNumber, batchNumber);

        if (StringUtils.isEmpty(batchNumber)) {
            throw new HRDIBizException("batch number should not be null");
        }
        // The value returned here is set as the business entity number. An empty value aborts with
        // METADATA_NOT_EXIST_ERROR, naming the middle table.
        String bizEntityNumber = iMidTableConfigEntityService.queryEntityIdByMidTableNumber(midTableNumber);
        if (StringUtils.isEmpty(bizEntityNumber)) {
            throw new HRDIBizException(ErrorEnum.METADATA_NOT_EXIST_ERROR, midTableNumber);
        }
        BizDataSyncBo bizDataSyncBo = new BizDataSyncBoBuilder().setMidTableNumber(midTableNumber)
            .setBizEntityNumber(bizEntityNumber).setBatchNumber(batchNumber).setIntMiddleIdList(intMiddleIdList).
                setMidTableDyns(midTableDyns).setSynType(synType).build();
        BizDataSyncResultBo resultBo = bizDataSyncBo.syncBiz();
        // Elapsed time uses integer division, so 2999 ms logs as 2 and any run under one second
        // logs 0.
        LOG.info(ResManager.loadKDString("bizSync HRDI同步业务数据结束， 耗时{}s",
            "BizSyncDomainServiceImpl2", "hdtc-hrdi-business"), (System.currentTimeMillis() - start) / 1000);
        return resultBo;
    }

    /**
     * Runs the same checks as bizSync, but treats entityNumber as the middle-table number and sets
     * no middle-id list. It runs BizDataSyncWithNoSaveMidTableBo, which is built from the builder
     * itself rather than through build().
     */
    @Override
    public BizDataSyncResultBo bizSyncWithNoSaveMidTable(String entityNumber, String batchNumber,
        DynamicObject[] midTableDyns, String synType) {
        long start = System.currentTimeMillis();
        LOG.info(ResManager.loadKDString("bizSyncWithNoSaveMidTable HRDI同步业务数据开始， midTableNumber = {}, batchNumber= {}",
            "BizSyncDomainServiceImpl1", "hdtc-hrdi-business"), entityNumber, batchNumber);
        if (StringUtils.isEmpty(batchNumber)) {
            throw new HRDIBizException("batch number should not be null");
        }
        String bizEntityNumber = iMidTableConfigEntityService.queryEntityIdByMidTableNumber(entityNumber);
        if (StringUtils.isEmpty(bizEntityNumber)) {
            throw new HRDIBizException(ErrorEnum.METADATA_NOT_EXIST_ERROR, entityNumber);
        }
        BizDataSyncBoBuilder bizDataSyncBoBuilder =
                new BizDataSyncBoBuilder().setMidTableNumber(entityNumber)
                        .setBizEntityNumber(bizEntityNumber).setBatchNumber(batchNumber).setMidTableDyns(midTableDyns).setSynType(synType);
        BizDataSyncWithNoSaveMidTableBo bizDataSyncBo = new BizDataSyncWithNoSaveMidTableBo(bizDataSyncBoBuilder);
        BizDataSyncResultBo resultBo = bizDataSyncBo.syncBiz();
        LOG.info(ResManager.loadKDString("bizSyncWithNoSaveMidTable HRDI同步业务数据结束， 耗时{}s",
            "BizSyncDomainServiceImpl2", "hdtc-hrdi-business"), (System.currentTimeMillis() - start) / 1000);
        return resultBo;
    }

    /**
     * Requires batchNumber, intSource, and at least one of startNumber, endNumber and
     * selectNumber. For example, a call giving only selectNumber passes. The builder gets no
     * middle records and no sync type; the retry object receives intLogId and the three number
     * selectors.
     */
    @Override
    public BizDataSyncResultBo bizRetrySync(Long intLogId, DynamicObject intSource, String batchNumber,String startNumber, String endNumber, String selectNumber) {
        long start = System.currentTimeMillis();
        LOG.info(ResManager.loadKDString("HRDI重试同步业务数据开始，batchNumber= {}，startNumber={}，endNumber={}，selectNumber={}",
                "BizSyncDomainServiceImpl1", "hdtc-hrdi-business"), batchNumber,startNumber,endNumber,selectNumber);

        if (StringUtils.isEmpty(batchNumber)) {
            throw new HRDIBizException("batch number should not be null");
        }
        if (intSource == null) {
            throw new HRDIBizException("intSource should not be null");
        }
        //至少要有一个编号
        if ( StringUtils.isEmpty(startNumber) && StringUtils.isEmpty(endNumber) && StringUtils.isEmpty(selectNumber)) {
            throw new HRDIBizException("startNumber,endNumber,selectNumber at latest one should not be null");
        }

        String bizEntityNumber = intSource.getString("entityobj.number");
        if (StringUtils.isEmpty(bizEntityNumber)) {
            // The bad entity is reported by entityobj_id, because its number is the value that
            // came back empty.
            throw new HRDIBizException(ErrorEnum.METADATA_NOT_EXIST_ERROR, intSource.getString("entityobj_id"));
        }

        // This is the reverse of the lookup used by the other two methods: here the middle table
        // is found from the business entity number.
        String midTableNumber = iMidTableConfigEntityService.queryMidTableNumberByEntityObjNumber(bizEntityNumber);
        if (StringUtils.isEmpty(midTableNumber)) {
            throw new HRDIBizException("midTableNumber should not be null");
        }

        BizDataSyncBoBuilder bizDataSyncBoBuilder =
                new BizDataSyncBoBuilder().setMidTableNumber(midTableNumber)
                        .setBizEntityNumber(bizEntityNumber).setBatchNumber(batchNumber);

        //重试同步业务数据
        BizDataSyncResultBo resultBo = new BizDataRetrySyncBo(intLogId, bizDataSyncBoBuilder,startNumber, endNumber, selectNumber).syncBiz();

        LOG.info(ResManager.loadKDString("HRDI同步业务数据结束， 耗时{}s",
                "BizSyncDomainServiceImpl2", "hdtc-hrdi-business"), (System.currentTimeMillis() - start) / 1000);
        return resultBo;
    }

}
