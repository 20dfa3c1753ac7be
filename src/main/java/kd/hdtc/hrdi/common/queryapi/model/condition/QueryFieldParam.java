/*
 * Node of the field tree in a condition control. To the common properties it adds a level, the
 * owning entity, the full field number, enum options, a date format and child nodes.
 */
package kd.hdtc.hrdi.common.queryapi.model.condition;

import java.util.List;

/**
 * @desc 条件控件字段树节点
 */
public class QueryFieldParam extends QueryParamCommon {

    private String level;
    private String entityNumber;
    private String fullFieldNumber;
    private List<QueryEnumField> enumList;
    private String dateFormat;
    /**
     * Children are QueryFieldParam themselves, so the tree can nest to any depth. A leaf holds a
     * null or empty list.
     */
    private List<QueryFieldParam> children;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getFullFieldNumber() {
        return fullFieldNumber;
    }

    public void setFullFieldNumber(String fullFieldNumber) {
        this.fullFieldNumber = fullFieldNumber;
    }

    public List<QueryEnumField> getEnumList() {
        return enumList;
    }

    public void setEnumList(List<QueryEnumField> enumList) {
        this.enumList = enumList;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public List<QueryFieldParam> getChildren() {
        return children;
    }

    public void setChildren(List<QueryFieldParam> children) {
        this.children = children;
    }
}
