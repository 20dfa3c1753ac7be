/*
 * Collects the settings for a BizDataSyncBo through chained setters that each return the builder.
 * build passes the builder to the constructor, which copies every field through the getters.
 * Nothing is validated, so unset fields stay null. Each build call creates a new object with its
 * own result and parent log.
 */
package kd.hdtc.hrdi.business.domain.adaptor.bo;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class BizDataSyncBoBuilder {
    private String midTableNumber;
    private String bizEntityNumber;
    private String batchNumber;
    private List<Long> intMiddleIdList;

    /**
     * Rows already loaded in memory, read by BizDataSyncWithNoSaveMidTableBo instead of querying
     * the intermediate table.
     */
    private DynamicObject[] midTableDyns;
    private String synType;

    public BizDataSyncBoBuilder setMidTableNumber(String midTableNumber) {
        this.midTableNumber = midTableNumber;
        return this;
    }

    public BizDataSyncBoBuilder setBizEntityNumber(String bizEntityNumber) {
        this.bizEntityNumber = bizEntityNumber;
        return this;
    }

    public BizDataSyncBoBuilder setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
        return this;
    }

    public BizDataSyncBoBuilder setIntMiddleIdList(List<Long> intMiddleIdList) {
        this.intMiddleIdList = intMiddleIdList;
        return this;
    }

    public BizDataSyncBoBuilder setMidTableDyns(DynamicObject[] midTableDyns) {
        this.midTableDyns = midTableDyns;
        return this;
    }

    public BizDataSyncBoBuilder setSynType(String synType) {
        this.synType = synType;
        return this;
    }

    /**
     * Always returns the paging BizDataSyncBo. BizDataSyncWithNoSaveMidTableBo is created by
     * passing this builder to its own constructor.
     */
    public BizDataSyncBo build(){
        return new BizDataSyncBo(this);
    }

    public String getMidTableNumber() {
        return midTableNumber;
    }

    public String getBizEntityNumber() {
        return bizEntityNumber;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public List<Long> getIntMiddleIdList() {
        return intMiddleIdList;
    }

    public DynamicObject[] getMidTableDyns() {
        return midTableDyns;
    }


    public String getSynType() {
        return synType;
    }
}
