/*
 * Holds the per-thread state of one sync run between a mid table and a business entity. create
 * builds a context, binds it to the calling thread and returns it. get hands back that same object
 * anywhere later on the thread, so steps such as the self-reference converter read and fill it
 * without it being passed around, and remove unbinds it. Row results are kept both in insertion
 * order and keyed by business record id, and a sorted list can be stored once. Field lists, the
 * mid table config and a map of resolved base data records are carried along for later steps.
 */
package kd.hdtc.hrdi.business.domain.adaptor.context;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdi.common.exception.HRDIBizException;
import kd.hdtc.hrdi.common.pojo.MidTableConfig;
import kd.hr.hbp.business.log.EntityModifyInfo;

public class IntBizSyncContext {
    private static final Log LOG = LogFactory.getLog(IntBizSyncContext.class);

    /**
     * Each thread sees only the context it created, and it stays bound after a run until remove
     * clears it or another create replaces it.
     */
    private static final ThreadLocal<IntBizSyncContext> THREAD_LOCAL = new ThreadLocal<>();

    private String bizEntityNumber;

    private String midTableNumber;
    private List<String> fieldNumberList;

    public List<String> getFieldNumberList() {
        return fieldNumberList;
    }

    public void setFieldNumberList(List<String> fieldNumberList) {
        this.fieldNumberList = fieldNumberList;
    }

    private List<IntRowResult> intRowResultList = Lists.newArrayList();
    // 排序后的结果，只允许设置一次
    private List<IntRowResult> sortedIntRowResultList = null;

    private Map<Long, IntRowResult> rowMap = Maps.newHashMap();
    /**
     * Uses IntRowResult as the key, and its hash covers the scene type, error message and success
     * flag, so those should not change while a result sits in this map.
     */
    private Map<IntRowResult, EntityModifyInfo> compareMap = Maps.newHashMap();

    private MidTableConfig midTableConfig;

    private List<String> billHeadFieldList = Lists.newArrayList();
    private Map<String, String> entryFieldMap = Maps.newHashMap();
    private boolean entryIntField = false;

    /**
     * Filled by the self-reference converter with keys made of a reference value followed by the
     * field name; for example, "D01" and "parent" give "D01parent".
     */
    protected Map<String, DynamicObject> basedataValueMap = new HashMap<>(16);
    public static IntBizSyncContext create(String midTableNumber, String bizEntityNumber) {

        IntBizSyncContext intBizSyncContext = new IntBizSyncContext();
        intBizSyncContext.midTableNumber = midTableNumber;
        intBizSyncContext.bizEntityNumber = bizEntityNumber;
        THREAD_LOCAL.set(intBizSyncContext);
        return intBizSyncContext;
    }

    /**
     * Should run at the end of a run on the same thread; otherwise get keeps returning this
     * context.
     */
    public static void remove() {
        THREAD_LOCAL.remove();
    }

    public void addResult(IntRowResult intRowResult) {
        intRowResultList.add(intRowResult);
        // Keyed by the business record's long id; two results for the same id both stay in the
        // list, but only the later one is kept here.
        rowMap.put(intRowResult.getBizDataSyncDataMappingBo().getBizDynamicObject().getLong("id"), intRowResult);
    }

    public List<IntRowResult> getIntRowResultList() {
        // Returns a Guava immutable copy, so callers cannot add to it and later addResult calls do
        // not show up in a copy already taken; the copy rejects null elements.
        return ImmutableList.copyOf(intRowResultList);
    }

    public static IntBizSyncContext get() {
        // Returns null on a thread where create has not run or where remove has cleared it.
        return THREAD_LOCAL.get();
    }


    public Map<IntRowResult, EntityModifyInfo> getCompareMap() {
        return compareMap;
    }

    public Map<Long, IntRowResult> getRowMap() {
        return rowMap;
    }

    public String getBizEntityNumber() {
        return bizEntityNumber;
    }

    public String getMidTableNumber() {
        return midTableNumber;
    }

    public void addSortedIntRowResultList(List<IntRowResult> intRowResultList) {
        // Stores the caller's list itself, not a copy; a second call throws HRDIBizException even
        // with the same list, and the getter returns null until the first call.
        if (this.sortedIntRowResultList != null) {
            throw new HRDIBizException("already sorted, should not sort again");
        }
        this.sortedIntRowResultList = intRowResultList;
    }

    public List<IntRowResult> getSortedIntRowResultList() {
        return sortedIntRowResultList;
    }

    public MidTableConfig getMidTableConfig() {
        return midTableConfig;
    }

    public void setMidTableConfig(MidTableConfig midTableConfig) {
        this.midTableConfig = midTableConfig;
    }

    public List<String> getBillHeadFieldList() {
        return billHeadFieldList;
    }

    public void setBillHeadFieldList(List<String> billHeadFieldList) {
        this.billHeadFieldList = billHeadFieldList;
    }

    public Map<String, String> getEntryFieldMap() {
        return entryFieldMap;
    }

    public void setEntryFieldMap(Map<String, String> entryFieldMap) {
        this.entryFieldMap = entryFieldMap;
    }

    public boolean isEntryIntField() {
        return entryIntField;
    }

    public void setEntryIntField(boolean entryIntField) {
        this.entryIntField = entryIntField;
    }



    public Map<String, DynamicObject> getBasedataValueMap() {
        return basedataValueMap;
    }

    public void setBasedataValueMap(Map<String, DynamicObject> basedataValueMap) {
        this.basedataValueMap = basedataValueMap;
    }
}
