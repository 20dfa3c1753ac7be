package kd.hdtc.hrdi.business.application.external.entity;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 中间表单据服务类接口
 * 
 *
 */
public interface IHricMidtableTplEntityService extends IBaseEntityService {
    /**
     * 查询中间表
     * 
     * @param entityNumberList
     * @return
     */
    List<DynamicObject> queryMidTableTpl(Set<String> entityNumberList);

    /**
     * 获取实体关联中间表
     * 
     * @param entityNumberSet
     * @return
     */
    Map<String, Set<String>> entityRefMidTableNumber(Set<String> entityNumberSet);

    /**
     * 查询中间表数据
     *
     * @return
     */
    DynamicObject[] getMidTableDataList(String dataTableType, String bizKeys, Long taskId, Long batchId, int rows);

    /**
     * 查询中间表数据
     * 
     * @param dataTableType
     *            中间表实体number
     * @param bizKeys
     *            业务键
     * @param taskId
     *            同步任务id
     * @param batchId
     *            大批次id
     * @return
     */
    DynamicObject[] getMidTableDataList(String dataTableType, String bizKeys, Long taskId, Long batchId);

    /**
     * 获取中间表的数据总量
     *
     * @return
     */
    DynamicObject[] getMidTableDataCount(String dataTableType, Long taskId);

    /**
     * 获取中间表的相关字段
     *
     * @param dataTableType
     * @param fieldIds
     * @return
     */
    DynamicObject[] queryMidTableData(String dataTableType, String numberSet, String fieldIds, List<String> bizIds);
}
