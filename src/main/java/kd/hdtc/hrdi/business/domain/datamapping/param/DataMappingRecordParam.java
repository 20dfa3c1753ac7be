/*
 * Mutable parameter holder for one data-mapping record request: an integration resource object,
 * entity and app codes, a set of initial entity codes, two maps from a code to a set of codes, and
 * a JSON string. Each accessor reads or writes its field directly. There are no defaults,
 * validation or copies, so any field that is never set stays null.
 */
package kd.hdtc.hrdi.business.domain.datamapping.param;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 数据映射记录参数类
 *
 */
public class DataMappingRecordParam {

    /**
     * 对接资源
     */
    private DynamicObject intResource;

    /**
     * 业务实体编码
     */
    private String entityObject;

    /**
     * 应用编码
     */
    private String appNumber;

    /**
     * 初始实体编码集合
     */
    private Set<String> initEntityObject;


    /**
     * 初始
     * key 母实体编码
     * val 子实体编码
     */
    private  Map<String, Set<String>> initMidTableNumberMap;

    /**
     * 参照实体中间表初始
     */
    private Map<String, Set<String>> refMidTableNumberMap;

    /**
     * 中间表目标实体编码关联的来源实体编码集合
     */
    private String refMidTableNumberJson;

    public DynamicObject getIntResource() {
        return intResource;
    }

    public void setIntResource(DynamicObject intResource) {
        this.intResource = intResource;
    }

    public String getEntityObject() {
        return entityObject;
    }

    public void setEntityObject(String entityObject) {
        this.entityObject = entityObject;
    }

    public Set<String> getInitEntityObject() {
        return initEntityObject;
    }

    public void setInitEntityObject(Set<String> initEntityObject) {
        this.initEntityObject = initEntityObject;
    }

    /**
     * Reads the field initMidTableNumberMap even though the accessor name is shorter. The stored
     * map instance itself is returned, so a caller's edits change this object's state.
     */
    public Map<String, Set<String>> getInitMidTableNumber() {
        return initMidTableNumberMap;
    }

    /**
     * Stores the given map reference as-is in initMidTableNumberMap, replacing any earlier map.
     */
    public void setInitMidTableNumber(Map<String, Set<String>> initMidTableNumber) {
        this.initMidTableNumberMap = initMidTableNumber;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(String appNumber) {
        this.appNumber = appNumber;
    }

    public String getRefMidTableNumberJson() {
        return refMidTableNumberJson;
    }

    /**
     * The JSON text is held on its own; nothing here keeps it in step with refMidTableNumberMap.
     */
    public void setRefMidTableNumberJson(String refMidTableNumberJson) {
        this.refMidTableNumberJson = refMidTableNumberJson;
    }

    public Map<String, Set<String>> getRefMidTableNumberMap() {
        return refMidTableNumberMap;
    }

    public void setRefMidTableNumberMap(Map<String, Set<String>> refMidTableNumberMap) {
        this.refMidTableNumberMap = refMidTableNumberMap;
    }
}
