/*
 * Gathers the data for a query condition editor. The constructor turns the operation status into a
 * "view" or "edit" page state, then builds three helpers from the query definition and its field
 * models. getCustomApData packs the helpers' output together with fixed display options into one
 * map. getConditionValueJsonData passes straight through to the condition value helper.
 */
package kd.hdtc.hrdi.business.domain.queryapi.bo;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdi.business.domain.queryapi.utils.HRFilterOptUtil;
import kd.hdtc.hrdi.common.queryapi.model.QueryFieldModel;

/**
 * 查询个性化条件 构建
 **/
public class QueryConditionBo {

    /**
     * 查询条件所需的数据在DynamicObject中
     */
    private final DynamicObject queryApiDyn;

    /**
     * 页面状态
     */
    private final String pageState;

    /**
     * 查询字段模型
     */
    private final Map<String,QueryFieldModel> queryFieldModelMap;

    private QueryFieldParamBo fieldParamBo;

    private QueryValueParamBo valueParamBo;

    private QueryConditionValueBo valueBo;

    public QueryConditionBo(DynamicObject queryApiDyn, Map<String,QueryFieldModel> queryFieldMap, OperationStatus status) {
        this.queryApiDyn = queryApiDyn;
        // Any status other than VIEW yields "edit", so the page state is only ever "view" or
        // "edit"; status must not be null.
        this.pageState = OperationStatus.VIEW.getValue() == status.getValue() ? OperationStatus.VIEW.name().toLowerCase() : OperationStatus.EDIT.name().toLowerCase();
        this.queryFieldModelMap = queryFieldMap;
        init(null);
    }

    /**
     * paramNumber is forwarded to the condition value helper, where the shorter constructor passes
     * null.
     */
    public QueryConditionBo(DynamicObject queryApiDyn, Map<String, QueryFieldModel> queryFieldMap, OperationStatus status, String paramNumber) {
        this.queryApiDyn = queryApiDyn;
        this.pageState = OperationStatus.VIEW.getValue() == status.getValue() ? OperationStatus.VIEW.name().toLowerCase() : OperationStatus.EDIT.name().toLowerCase();
        this.queryFieldModelMap = queryFieldMap;
        init(paramNumber);

    }

    /**
     * 获取自定义页面数据
     *
     * @return 结果
     */
    public Map<String,Object> getCustomApData(String initing){
        Map<String,Object> data = new HashMap<>(16);
        // "initing" is stored exactly as given, while containTarget, hideButton,
        // showDeleteOnlyOneRow and paramDisplayMode are fixed values.
        data.put("initing",initing);
        data.put("comparisonOpt", HRFilterOptUtil.getComparisonOperatorsMap());
        data.put("value",this.valueBo.getValue());
        data.put("conditionExpress",this.valueBo.getCondition());
        data.put("containTarget",false);
        data.put("hideButton",false);
        data.put("showDeleteOnlyOneRow",true);
        data.put("paramDisplayMode","tree");
        //可供选择的所有字段
        data.put("param",this.fieldParamBo.getParam());
        //可供勾选的字段（默认选择）
        data.put("valueParam",this.valueParamBo.getVauleParam());
        data.put("basedataParam",this.fieldParamBo.getBasedataParam());
        //值的模式 edit view
        data.put("pageState",this.pageState);
        return data;
    }

    /**
     * 初始化
     */
    private void init(String originApiNumber){
        // The order matters: initValue hands valueParamBo to the value helper, so initValueParam
        // must run before it.
        this.initFieldParam();
        this.initValueParam();
        this.initValue(originApiNumber);
    }

    /**
     * 初始化字段参数
     */
    private void initFieldParam(){
        this.fieldParamBo = new QueryFieldParamBo(this.queryFieldModelMap);
    }

    /**
     * 初始化默认值参数
     */
    private void initValueParam(){
        // Reads the requestentryentity entry collection of the query definition.
        this.valueParamBo = new QueryValueParamBo(this.queryApiDyn.getDynamicObjectCollection("requestentryentity"));
    }

    /**
     * 初始化默认值
     */
    private void initValue(String originApiNumber){
        // Receives the whole query definition, the field models, the value parameters already
        // built and the optional source API number.
        this.valueBo = new QueryConditionValueBo(this.queryApiDyn,this.queryFieldModelMap,valueParamBo,originApiNumber);
    }

    public String getConditionValueJsonData() {
        return this.valueBo.getConditionValueJsonData();
    }
}
