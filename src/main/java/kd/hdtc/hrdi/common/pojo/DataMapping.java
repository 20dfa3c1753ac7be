/*
 * Holds one link between a record in a source system and a business record, plus the four
 * person-level ids tied to it. All fields are plain mutable properties. getDataMappingKey joins
 * the source system's id with sourceDataKey into a single string key.
 */
package kd.hdtc.hrdi.common.pojo;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @desc 来源系统数据与业务数据的映射关系
 */
public class DataMapping {

    private String entityObjId;
    /**
     * The source system record; this class reads only its "id".
     */
    private DynamicObject sourceSys;
    private String sourceDataKey;
    private Long bizDataKey;
    private String number;
    private String effectiveStatus;
    private Long personId;
    private Long employeeId;
    private Long cmpempId;
    private Long depempId;

    public String getEntityObjId() {
        return entityObjId;
    }

    public void setEntityObjId(String entityObjId) {
        this.entityObjId = entityObjId;
    }

    public DynamicObject getSourceSys() {
        return sourceSys;
    }

    public void setSourceSys(DynamicObject sourceSys) {
        this.sourceSys = sourceSys;
    }

    public String getSourceDataKey() {
        return sourceDataKey;
    }

    public void setSourceDataKey(String sourceDataKey) {
        this.sourceDataKey = sourceDataKey;
    }

    public Long getBizDataKey() {
        return bizDataKey;
    }

    public void setBizDataKey(Long bizDataKey) {
        this.bizDataKey = bizDataKey;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getEffectiveStatus() {
        return effectiveStatus;
    }

    public void setEffectiveStatus(String effectiveStatus) {
        this.effectiveStatus = effectiveStatus;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getCmpempId() {
        return cmpempId;
    }

    public void setCmpempId(Long cmpempId) {
        this.cmpempId = cmpempId;
    }

    public Long getDepempId() {
        return depempId;
    }

    public void setDepempId(Long depempId) {
        this.depempId = depempId;
    }

    /**
     * 映射键：来源系统id（无则0）+ 来源系统唯一标识，只依赖查询时不会被回填的字段
     */
    public String getDataMappingKey() {
        // The long and the string are joined with no separator. Source system id 12 with key "A7"
        // gives "12A7", and a null source system with key "A7" gives "0A7". A null sourceDataKey
        // appends the text "null", following Java string concatenation. The other fields,
        // including bizDataKey and the four person ids, do not affect the key.
        return (sourceSys == null ? 0L : sourceSys.getLong("id")) + sourceDataKey;
    }
}
