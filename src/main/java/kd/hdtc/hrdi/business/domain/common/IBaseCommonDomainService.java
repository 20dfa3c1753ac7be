package kd.hdtc.hrdi.business.domain.common;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * 流程集成公用领域接口
 */
public interface IBaseCommonDomainService {

    /**
     * 根据《名称》去数据表原始表查询数据
     *
     * @param entityNumber 实体编码
     * @param names 名称列表
     * @param ids 主键列表
     * @return 有效数据
     */
    DynamicObjectCollection queryOriginalEnableDataByName(String entityNumber, List<String> names, List<Long> ids);

    /**
     * 根据《编码》去数据表原始表查询数据
     *
     * @param entityNumber 实体编码
     * @param numbers 编码列表
     * @param ids 主键列表
     * @return 有效数据
     */
    DynamicObjectCollection queryOriginalEnableDataByNumber(String entityNumber, List<String> numbers, List<Long> ids);

    /**
     *  根据ID列表查询数据
     *
     * @param entityName 目标实体
     * @param selectProperties 查询字段
     * @param idList 数据主键
     * @return DynamicObject Map
     */
    Map<Long, DynamicObject> queryByIdList(String entityName, String selectProperties, List<Long> idList);

    /**
     *  根据查询条件查询数据
     *
     * @param entityName 目标实体
     * @param selectProperties 查询字段
     * @param filters 查询条件
     * @return DynamicObject Map ID为key
     */
    Map<Object, DynamicObject> queryByFilters(String entityName, String selectProperties, QFilter[] filters);

    /**
     *  根据查询条件查询数据
     *
     * @param entityName 目标实体
     * @param selectProperties 查询字段
     * @param filters 查询条件
     * @param orderBy 排序
     * @return DynamicObject数组
     */
    DynamicObject[] queryByFilters(String entityName, String selectProperties, QFilter[] filters, String orderBy);

    /**
     * 根据id查询实体
     *
     * @param entityName       参数名称
     * @param selectProperties 参数名称
     * @param idList           id列表
     * @return Map<Object, DynamicObject>>
     */
    Map<Object, DynamicObject> queryDataByIdList(String entityName, String selectProperties, Collection<Object> idList);

    /**
     * 根据历史数据范围id查询当前版本的数据
     *
     * @param entityName       参数名称
     * @param selectProperties 参数名称
     * @param idList           id列表
     * @return Map<Object, DynamicObject>>
     */
    Map<Object, DynamicObject> queryCurrentVersionDataByIdList(String entityName, String selectProperties, Collection<Object> idList);

    /**
     * 根据id查询实体
     *
     * @param hisVersionNumber 历史数据范围头表number
     * @param idList           历史数据范围实体id
     * @return 历史数据范围实体的bo_id
     */
    Set<Object> queryHisDataBoIdByIdList(String hisVersionNumber, List<Object> idList);

    /**
     *  根据ID查询数据
     *
     * @param entityName 目标实体
     * @param selectProperties 查询字段
     * @param id 数据主键
     * @return DynamicObject
     */
    DynamicObject queryOneById(String entityName, String selectProperties, Object id);

    /**
     *  根据ID列表查询数据（排序）
     */
    Map<Long, DynamicObject> queryByIdList(String entityName, String selectProperties, Collection<Long> idList,
                                           String orderBy);

    /**
     *  根据查询条件查询数据集合（分页）
     *
     * @param entityName 目标实体
     * @param selectProperties 查询字段
     * @param filters 查询条件
     * @param pageIndex 页码
     * @param pageSize 每页数量
     * @return DynamicObject数组
     */
    DynamicObject[] queryPageCollection(String entityName, String selectProperties, QFilter[] filters, int pageIndex, int pageSize);

    /**
     *  根据查询条件查询数据集合（分页）
     *
     * @param entityName 目标实体
     * @param selectProperties 查询字段
     * @param filters 查询条件
     * @param orderBy 排序
     * @param pageIndex 页码
     * @param pageSize 每页数量
     * @return DynamicObject数组
     */
    DynamicObject[] queryPageCollection(String entityName, String selectProperties, QFilter[] filters, String orderBy, int pageIndex, int pageSize);

    /**
     * 根据条件查询数量
     *
     * @param entityName  实体id
     * @param qFilterList 条件实例
     * @return 数量
     */
    int count(String entityName, QFilter[] qFilterList);

    /**
     * 从db里面加载基础资料数据
     *
     * @param baseDataId       基础资料number
     * @param selectProperties 查询字段属性
     * @param whereSQL         where sql语句
     * @param orderBySQL       order by语句
     * @return 查询结果
     */
    List<DynamicObject> loadBaseDataFromDBWithRefProp(String baseDataId, Set<String> selectProperties, String whereSQL,
                                                      String orderBySQL);

    /**
     * 从db里面加载基础资料数据
     *
     * @param baseDataId       基础资料number
     * @param selectProperties 查询字段属性
     * @param whereSQL         where sql语句
     * @param orderBySQL       order by语句
     * @return 查询结果
     */
    List<DynamicObject> loadBaseDataFromDBWithRefProp(String baseDataId, String idPrefix, Set<String> selectProperties,
                                                      String whereSQL, String orderBySQL);

    /**
     * 从db里面加载基础资料数据
     *
     * @param baseDataId       基础资料number
     * @param selectProperties 查询字段属性
     * @param whereSQL         where sql语句
     * @param orderBySQL       order by语句
     * @param groupBySQL       分组语句
     * @return 查询结果
     */
    List<DynamicObject> loadBaseDataFromDB(String baseDataId, Set<String> selectProperties, String whereSQL,
                                           String orderBySQL, String groupBySQL);

    /**
     * 从db里面加载基础资料数据
     *
     * @param baseDataId       基础资料number
     * @param selectProperties 查询字段属性
     * @param whereSql         where sql语句
     * @param orderBySql       order by语句
     * @param groupBySql       分组语句
     * @return 查询结果
     */
    List<DynamicObject> loadBaseDataFromDB(String baseDataId, String idPrefix, Set<String> selectProperties,
                                           String whereSql, String orderBySql, String groupBySql);

    /**
     * 根据主键查询数据
     *
     * @param entityName 实体名称
     * @param selectProperties 属性
     * @param bizTimeIds 主键ids
     * @return 数据包对象
     */
    List<DynamicObject> query(String entityName, String selectProperties, Set<Long> bizTimeIds);

    /**
     * 批量保存数据
     * @param importDynList 更新数据
     */
    void save(List<DynamicObject> importDynList);

    /**
     * 获取实体与mid表的映射关系
     *
     * @param entityNumber 实体
     * @return 映射关系
     */
    Map<String, String> getMidTableAndEntityMappingWithoutName(String entityNumber);

    /**
     * 创建一个空的生成DynamicObject
     *
     * @param entityNumber 实体编码
     * @return 空的生成DynamicObject
     */
    DynamicObject generateEmptyDynamicObject(String entityNumber);

    /**
     * 执行某个操作，并且返回执行结果
     *
     * @param entityNumber 实体编码
     * @param operate      操作名称
     * @param dataEntities 数据实体
     * @return 执行结果
     */
    Map<String, String> executeOperate(String entityNumber, String operate, List<DynamicObject> dataEntities);

    /**
     * 执行某种操作，并且返回执行结果
     *
     * @param entityNumber  实体编码
     * @param operate       操作名称
     * @param primaryKeyIds 主键ID
     * @return 执行结果
     */
    Map<String, String> executeOperateByIdList(String entityNumber, String operate, List<Object> primaryKeyIds);

    /**
     * 通用动态调用操作
     *
     * @param entityNumber 实体编码
     * @param operate      操作名称
     * @param dataEntities 数据实体
     * @return 执行结果
     */
    Map<String, String> commonCallOp(String entityNumber, String operate, List<DynamicObject> dataEntities);

    /**
     * 查询原始数据加些附加条件
     *
     * @param entityNumber 实体编码
     * @param names 查询字段
     * @param filterValues 查询条件
     * @return 查询结果
     */
    DynamicObject[] queryOriginalArray(String entityNumber, String names, QFilter[] filterValues);
}
