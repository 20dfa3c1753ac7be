package kd.hdtc.hrdi.common.queryapi.model.condition;

/**
 * @desc 可作为条件值的请求参数（常量）
 */
public class QueryValueParam extends QueryParamCommon {
}
