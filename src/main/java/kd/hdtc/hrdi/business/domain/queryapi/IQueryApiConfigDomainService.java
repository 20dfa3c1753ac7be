package kd.hdtc.hrdi.business.domain.queryapi;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 查询API所有相关操作
 */
public interface IQueryApiConfigDomainService {

    /**
     * 发布查询API
     *
     * @param dynamicObjectArray
     * @return
     */
    boolean publishQueryOpenApi(DynamicObject[] dynamicObjectArray);

    /**
     * 取消发布查询API
     *
     * @param dynamicObjectArray
     * @return
     */
    boolean cancelQueryOpenApi(DynamicObject[] dynamicObjectArray);

    /**
     * 组装查询的过滤条件
     *
     * @param queryApiConfig
     * @param params
     * @return
     */
    QFilter getQueryFilter(DynamicObject queryApiConfig, Map<String, Object> params);

    /**
     * Generates query definitions from the given configuration entities.
     */
    void generateQuery(DynamicObject[] dataEntities);

    /**
     * 查询数据
     * @param queryConfigNumber
     * @param params
     * @return
     */
    List<Map<String, Object>> queryData(String queryConfigNumber, Map<String, Object> params);
}
