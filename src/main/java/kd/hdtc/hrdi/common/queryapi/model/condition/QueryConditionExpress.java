/*
 * One item of a condition expression: bracket text on each side of a name, and a logical
 * connector, all stored as strings.
 */
package kd.hdtc.hrdi.common.queryapi.model.condition;

/**
 * @desc 条件表达式中的一项
 */
public class QueryConditionExpress {

    /**
     * Because it is a String, a side can hold several bracket characters, or be null or empty when
     * there is no bracket.
     */
    private String leftBracket;
    private String name;
    private String logical;
    private String rightBracket;

    public String getLeftBracket() {
        return leftBracket;
    }

    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogical() {
        return logical;
    }

    public void setLogical(String logical) {
        this.logical = logical;
    }

    public String getRightBracket() {
        return rightBracket;
    }

    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }
}
