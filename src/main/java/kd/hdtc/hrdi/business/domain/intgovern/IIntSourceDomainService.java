package kd.hdtc.hrdi.business.domain.intgovern;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IIntSourceDomainService {

    /**
     * Returns a boolean, while the DynamicObject[] overload returns nothing; callers needing a
     * result must use the id-list form.
     */
    boolean publishInOpenApiDyn(List<Long> collection);


    /**
     * Overload taking already loaded objects instead of ids.
     */
    void publishInOpenApiDyn(DynamicObject[] dys);


    /**
     * 根据实体编码列表发布用于开放接口能力查询的对象
     *
     * @param entityNumbers 实体编码列表
     */
    void publishOpenApiByEntityNumber(Collection<String> entityNumbers);

    /**
     * 根据id列表取消用于开放接口能力查询的对象
     *
     * @param ids 对接数据id列表
     */
    void cancelInOpenApiDyn(List<Long> ids);


    /**
     * 获取原始的对接数据对象
     *
     * @param entityNumber 实体编码
     * @param entityIds    数据id
     * @return List<DynamicObject>
     */
    List<DynamicObject> queryOriginalEnableDataByEntityObjIds(List<String> entityNumber, List<Long> entityIds);


    /**
     * 根据对接id查询对接数据对象
     *
     * @param ids 对接id
     * @return Map<Long, DynamicObject>
     */
    Map<Long, DynamicObject> queryByIds(List<Long> ids);

    /**
     * @param entityNumbers entityNumbers
     * @return List<Long>
     */
    List<Long> queryIdListByEntityNumbers(List<String> entityNumbers);

    /**
     * 查询对接数据对象
     *
     * @param entityNumbers entityNumbers
     * @return DynamicObject[]
     */
    DynamicObject[] queryIntSourceByEntityNumbers(Collection<String> entityNumbers);

    /**
     * 查询对接数据对象
     *
     * @param entityNumbers entityNumbers
     * @return DynamicObject[]
     */
    DynamicObject[] queryIntSourceByMidEntityNumbers(Collection<String> entityNumbers);

    /**
     * 根据实体编码查询对接数据id
     *
     * @param entityNumbers entityNumbers
     * @return Map<String, List<Long>>
     */
    Map<String, List<Long>> queryByEntityNumbers(Collection<String> entityNumbers);

    /**
     * 获取变更管理-对接关系.对接关系编码
     *
     * @param isMidEntity 是否是关联中间表
     * @param sourceIntObj 对接源数据
     * @param targetObj  变更的对象
     * @return 对接关系编码
     */
    String getIntRelationNumber(boolean isMidEntity, DynamicObject sourceIntObj, DynamicObject targetObj);

    /**
     * 获取变更管理-对接关系.对接关系名称
     *
     * @param isMidEntity 是否是以中间表方式调方案
     * @param sourceIntObj 对接源数据
     * @param targetObj  变更的对象
     * @return 对接关系名称
     */
    String getIntRelationName(boolean isMidEntity, DynamicObject sourceIntObj, DynamicObject targetObj);


    /**
     * 创建对接数据
     *
     * @param dys 对接数据对象
     */
    void createIntSource(DynamicObject[] dys);


    /**
     * 根据编码列表查询对象
     *
     * @param numbers 编码列表
     */
    Map<String, DynamicObject> queryIntSourceByNumberList(Collection<String> numbers);


    /**
     * 根据实体编码删除对接数据
     *
     * @param entityNumbers 实体编码列表
     */
    void deleteByEntity(List<String> entityNumbers);

}
