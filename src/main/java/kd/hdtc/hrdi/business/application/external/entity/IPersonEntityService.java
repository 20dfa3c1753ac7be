package kd.hdtc.hrdi.business.application.external.entity;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hdtc.hrdi.common.pojo.FourFloorPersonIdEntry;

/**
 * 人员信息服务接口
 * 
 *
 */
public interface IPersonEntityService extends IBaseEntityService {
    /**
     * 新增人员
     * 
     * @param empPersinfoParamList
     * @return
     */
    Map<String, Object> addNewPerson(List<Map<String, Object>> empPersinfoParamList);

    /**
     * 保存任职经历
     *
     * @param empEntrelParamList
     * @return
     */
    Map<String, Object> saveEmpentrels(List<Map<String, Object>> empEntrelParamList);

    /**
     * 保存员工信息变更记录
     * 
     * @param empInfosParamList
     * @return
     */
    Map<String, Object> savePersonInfo(List<Map<String, Object>> empInfosParamList);

    /**
     * 保存任职信息
     * 
     * @param empOrgrelsParamList
     * @return
     */
    Map<String, Object> saveEmpOrgrels(List<Map<String, Object>> empOrgrelsParamList);

    /**
     * 获取外部主键filter
     * 
     * @param extBizId
     * @param ids
     * @param qFilter
     * @return
     */
    List<FourFloorPersonIdEntry> getFourFloorPersonModelsWithFilter(String extBizId, List<Long> ids, QFilter qFilter);

    /**
     * 获取外部主键filter（只表内字段过滤）
     * 
     * @param extBizId
     * @param ids
     * @return
     */
    List<FourFloorPersonIdEntry> getMainFileFourFloorPersonModels(String extBizId, List<Long> ids);

    /**
     * 根据personid获取员工数据
     *
     * @param personIds
     * @return
     */
    Map<Long, DynamicObject> queryListByPersonId(Set<Long> personIds);

    /**
     * 批量校验自然人是否在职
     *
     * @param idList
     * @return
     */
    Map<String, Boolean> checkEmployeeStatus(List<Object> idList);

    /**
     * 查询字段具体信息
     * 
     * @param hdtcFlowId
     * @param entityNumberList
     * @return
     */
    List<FourFloorPersonIdEntry> listFieldsFilterInfo(String hdtcFlowId, List<Long> entityNumberList);

    /**
     * 根据证件信息获取员工信息
     * 
     * @param param
     * @return
     */
    Map<String, Long> getPersonInfoByCert(Map<String, Object> param);
}
