/*
 * Builds value parameters from request entry rows and offers them as a list or grouped by type.
 * Rows are read once in the constructor, and those missing a name, number or type are left out.
 * getVauleParam groups the kept parameters by lower-cased type detail and converts each one to a
 * plain map.
 */
package kd.hdtc.hrdi.business.domain.queryapi.bo;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.common.queryapi.model.condition.QueryValueParam;

/**
 * @Description 查询接口&组合查询接口入参参数bo
 */
public class QueryValueParamBo {

    public QueryValueParamBo(DynamicObjectCollection requestEntryCollection) {
        initValueParam(requestEntryCollection);
    }
    private List<QueryValueParam> valueParamList;

    private void initValueParam(DynamicObjectCollection requestEntryCollection) {
        valueParamList = new ArrayList<>(10);
        for (DynamicObject requestDyn : requestEntryCollection) {
            String paramName = requestDyn.getString("paramname");
            String paramNumber = requestDyn.getString("paramnumber");
            String paramType = requestDyn.getString("paramtype");
            // All three values must be non-empty. The number doubles as the id, and the type fills
            // both type and type detail.
            if (StringUtils.isNotEmpty(paramName) && StringUtils.isNotEmpty(paramNumber) && StringUtils.isNotEmpty(paramType)) {
                QueryValueParam children = new QueryValueParam();
                children.setId(paramNumber);
                children.setText(paramName);
                children.setNumber(paramNumber);
                children.setName(paramName);
                children.setType(paramType);
                children.setTypeDetail(paramType);
                valueParamList.add(children);
            }
        }
    }

    public List<QueryValueParam> getValueParamList() {
        return valueParamList;
    }

    /**
     * The key is lower-cased, so types "String" and "string" share the key "string". The local
     * list shadows the field, and getOrDefault plus put stores each new list.
     */
    public Map<String,List<Map<String, String>>> getVauleParam() {
        Map<String, List<Map<String, String>>> valueParamMap =new HashMap<>(16);
        valueParamList.forEach(valueParam->{
            String typeDetail = valueParam.getTypeDetail().toLowerCase();
            List<Map<String, String>> valueParamList = valueParamMap.getOrDefault(typeDetail,new ArrayList<>());
            valueParamList.add(valuePramToMap(valueParam));
            valueParamMap.put(typeDetail,valueParamList);
        });
        return valueParamMap;
    }

    private Map<String,String> valuePramToMap(QueryValueParam valueParam) {
        // Serialises the param to a JSON string and parses it back, so the map holds whatever
        // properties fastjson writes for it.
        return JSONObject.parseObject(JSONObject.toJSONString(valueParam), Map.class);
    }
}
