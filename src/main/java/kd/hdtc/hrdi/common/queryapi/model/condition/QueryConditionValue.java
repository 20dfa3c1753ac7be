/*
 * Groups a query's conditions: the list of conditions, the list of expression items, and the code
 * for how they combine. QueryConditionExpressType.getExpressType turns the code into an enum
 * value.
 */
package kd.hdtc.hrdi.common.queryapi.model.condition;

import java.util.List;

/**
 * @desc 查询条件（conditionvalue_tag中保存的JSON）
 */
public class QueryConditionValue {

    private List<QueryCondition> conditionList;
    private List<QueryConditionExpress> conditionExpressList;
    /**
     * Kept as a raw code; through getExpressType, null or an unknown value is treated as AND.
     */
    private String conditionExpressType;

    public List<QueryCondition> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<QueryCondition> conditionList) {
        this.conditionList = conditionList;
    }

    public List<QueryConditionExpress> getConditionExpressList() {
        return conditionExpressList;
    }

    public void setConditionExpressList(List<QueryConditionExpress> conditionExpressList) {
        this.conditionExpressList = conditionExpressList;
    }

    public String getConditionExpressType() {
        return conditionExpressType;
    }

    public void setConditionExpressType(String conditionExpressType) {
        this.conditionExpressType = conditionExpressType;
    }
}
