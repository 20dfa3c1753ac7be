/*
 * Mutable record of one data-mapping run that is kept in memory before it is written: the
 * integration source object, mid table and batch, entity texts, relation info, start offset,
 * handling status and three counters. Only intSource, initEntityObject and relationInfo have
 * getters. The other fields have setters only, so nothing in this class reads them back.
 */
package kd.hdtc.hrdi.business.domain.datamapping.param;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @desc 数据映射记录（写入前的内存对象）
 */
public class DataMappingRecordEntity {

    private DynamicObject intSource;
    private String midTableNumber;
    private String batchNumber;
    private String initEntityObject;
    private String entityObject;
    private String relationInfo;
    /**
     * The offset is kept as a String, not a number, and is stored exactly as given.
     */
    private String startOffset;
    private String handleStatus;
    /**
     * The three counters start at zero as int fields. Each setter replaces its counter whole, and
     * nothing here keeps the counters consistent with each other or with any total.
     */
    private int successCount;
    private int failCount;
    private int ignoreCount;

    public DynamicObject getIntSource() {
        return intSource;
    }

    public void setIntSource(DynamicObject intSource) {
        this.intSource = intSource;
    }

    public void setMidTableNumber(String midTableNumber) {
        this.midTableNumber = midTableNumber;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    public String getInitEntityObject() {
        return initEntityObject;
    }

    public void setInitEntityObject(String initEntityObject) {
        this.initEntityObject = initEntityObject;
    }

    public void setEntityObject(String entityObject) {
        this.entityObject = entityObject;
    }

    public String getRelationInfo() {
        return relationInfo;
    }

    public void setRelationInfo(String relationInfo) {
        this.relationInfo = relationInfo;
    }

    public void setStartOffset(String startOffset) {
        this.startOffset = startOffset;
    }

    public void setHandleStatus(String handleStatus) {
        this.handleStatus = handleStatus;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public void setIgnoreCount(int ignoreCount) {
        this.ignoreCount = ignoreCount;
    }
}
