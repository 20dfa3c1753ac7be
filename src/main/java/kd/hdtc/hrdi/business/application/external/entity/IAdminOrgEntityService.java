package kd.hdtc.hrdi.business.application.external.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 行政组织服务类接口
 * 
 *
 */
public interface IAdminOrgEntityService extends IBaseEntityService {
    /**
     * @description 新增行政组织
     * @param 行政组织DynamicObject列表
     * @return
     */
    Map<String, Object> addNewAdminOrg(ArrayList<DynamicObject> dynObjList);

    /**
     * @description 保存并提交行政组织变更信息
     * @param 行政组织DynamicObject列表
     * @return
     */
    Map<String, Object> changeAdminOrg(ArrayList<DynamicObject> dynObjList);

    /**
     * @description 保存并生效行政组织信息
     * @param 行政组织DynamicObject列表
     * @return
     */
    Map<String, Object> changeWithEnableStatus(ArrayList<DynamicObject> dynObjList);

    /**
     * @description 保存并提交行政组织变更信息, 改变的是父级
     * @param 行政组织DynamicObject列表
     * @return
     */
    Map<String, Object> changeParentAdminOrg(ArrayList<DynamicObject> dynObjList);

    /**
     * @description 保存并提交行政组织变更信息, 改变的是父级组织并生效
     * @param 行政组织DynamicObject列表
     * @return
     */
    Map<String, Object> changeParentWithEnableStatus(ArrayList<DynamicObject> dynObjList);

    /**
     * 启用行政组织
     *
     * @param idList
     *            行政组织ID
     * @param buId
     *            业务单元ID
     * @param effectDate
     *            生效日期
     * @return
     */
    Map<String, Object> enableAdminOrg(List<Long> idList, Long buId, Date effectDate);

    /**
     * 禁用行政组织
     *
     * @param idList
     *            行政组织ID
     * @param buId
     *            业务单元ID
     * @param effectDate
     *            生效日期
     * @return
     */
    Map<String, Object> disableAdminOrg(List<Long> idList, Long buId, Date effectDate);
}
