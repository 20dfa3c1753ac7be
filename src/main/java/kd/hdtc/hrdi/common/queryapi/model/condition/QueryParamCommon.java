/*
 * Base bean holding the string properties shared by every selectable parameter of a condition
 * control: id, text, number, name, type and typeDetail. QueryFieldParam extends it with field tree
 * data, and QueryValueParam adds nothing.
 */
package kd.hdtc.hrdi.common.queryapi.model.condition;

/**
 * @desc 条件控件可选参数的公共属性
 */
public class QueryParamCommon {

    private String id;
    private String text;
    private String number;
    private String name;
    private String type;
    private String typeDetail;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeDetail() {
        return typeDetail;
    }

    public void setTypeDetail(String typeDetail) {
        this.typeDetail = typeDetail;
    }
}
