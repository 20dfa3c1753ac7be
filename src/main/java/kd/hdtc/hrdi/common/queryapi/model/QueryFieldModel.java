/*
 * Holds the metadata of one field that a query API can select. This covers its type codes, its
 * names and alias, the entity it belongs to, its full and query-level field numbers, the complex
 * field it may sit under, and the option list for combo fields. It is a mutable bean with no logic
 * of its own; every value is set from outside.
 */
package kd.hdtc.hrdi.common.queryapi.model;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

/**
 * @desc 查询API可选字段
 */
public class QueryFieldModel {

    private String fieldType;
    private String valueType;
    private String fieldName;
    private String fieldNumber;
    private String fieldAlias;
    /**
     * Primitive, so the flag reads false unless it is set.
     */
    private boolean complexType;
    private String entityNumber;
    private String entityName;
    private String fullFieldNumber;
    private String fullFieldName;
    private String queryFieldNumber;
    private String baseEntityName;
    private String belongComplexFieldType;
    private String belongQueryField;
    /**
     * Each JSONObject is one option. The list is stored as given.
     */
    private List<JSONObject> comboItemList;

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public void setComplexType(boolean complexType) {
        this.complexType = complexType;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getFullFieldNumber() {
        return fullFieldNumber;
    }

    public void setFullFieldNumber(String fullFieldNumber) {
        this.fullFieldNumber = fullFieldNumber;
    }

    public void setFullFieldName(String fullFieldName) {
        this.fullFieldName = fullFieldName;
    }

    public String getQueryFieldNumber() {
        return queryFieldNumber;
    }

    public void setQueryFieldNumber(String queryFieldNumber) {
        this.queryFieldNumber = queryFieldNumber;
    }

    public String getBaseEntityName() {
        return baseEntityName;
    }

    public void setBaseEntityName(String baseEntityName) {
        this.baseEntityName = baseEntityName;
    }

    public String getBelongComplexFieldType() {
        return belongComplexFieldType;
    }

    public void setBelongComplexFieldType(String belongComplexFieldType) {
        this.belongComplexFieldType = belongComplexFieldType;
    }

    public void setBelongQueryField(String belongQueryField) {
        this.belongQueryField = belongQueryField;
    }

    /**
     * Returns the same list object held by the bean, so changes made by a caller are seen here
     * too.
     */
    public List<JSONObject> getComboItemList() {
        return comboItemList;
    }

    public void setComboItemList(List<JSONObject> comboItemList) {
        this.comboItemList = comboItemList;
    }
}
