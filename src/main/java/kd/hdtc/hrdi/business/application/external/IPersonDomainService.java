package kd.hdtc.hrdi.business.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdi.common.pojo.FourFloorPersonIdEntry;
import kd.sdk.hdtc.hrdi.adaptor.extend.IPersonMainEntityExtend;

/**
 * Person integration across the four linked person ID tables, in internal and external variants.
 */
public interface IPersonDomainService {

    /**
     * 根据接口请求参数获取四张表人员Id数据
     * @param requestBizModel 请求参数
     * @param personIds 人员ID List
     * @param personMainExtEntity 扩展实体
     * @return 四张表人员Id数据
     */
    List<FourFloorPersonIdEntry> getFourFloorPersonIdEntryList(String requestBizModel, List<Long> personIds, IPersonMainEntityExtend personMainExtEntity);

    /**
     * 获取人员主进扩展实体信息
     * @param personMainExtEntity 人员主进扩展实体
     * @return 配置
     */
    Map<String, String> getPersonMainEntity(IPersonMainEntityExtend personMainExtEntity);

    /**
     * 人员主进处理
     * @param personMainIdEntry 四张表人员ID
     * @param isCloud 是否为云数格式
     * @param bizAppNumber 业务应用编码
     * @param scene 同步场景
     * @param primaryKeyFields 通用主键字段
     * @param oprInfo 操作人信息
     * @param personEntity 人员实体
     * @return personId集合
     */
    List<Long> handlePersonMainInt(FourFloorPersonIdEntry personMainIdEntry, boolean isCloud, String bizAppNumber,
                                   String scene, List<String> primaryKeyFields, String oprInfo, String personEntity);

    /**
     * 人员主进处理(对外接口)
     *
     * @param personMainIdEntry   personId
     * @param isCloud             是否为云数格式
     * @param bizAppNumber        业务应用编码
     * @param operationType       输入场景
     * @param primaryKeyFields    通用主键字段
     * @param oprInfo             操作人信息
     * @return 数据中心ID
     */
    String personMainOutInt(FourFloorPersonIdEntry personMainIdEntry, boolean isCloud, String bizAppNumber,
                            String operationType, List<String> primaryKeyFields, DynamicObject oprInfo);

    /**
     * 人员附属信息处理
     *
     * @param name                  响应体
     * @param isCloud               是否为云数格式
     * @param scene                 操作场景
     * @param context               通用主键字段
     * @param personMainExtEntity   人员主进实体扩展
     * @param bodyData              操作人信息
     * @return 数据中心人员Id集合
     */
    List<Long> handlePersonAttachInt(List<Long> name, boolean isCloud, String scene,
                                     String context, String personMainExtEntity, String bodyData);

    /**
     * 人员附属信息处理(对外接口)
     *
     * @param name                  响应体
     * @param isCloud               是否为云数格式
     * @param scene                 操作场景
     * @param oprInfo               操作人信息
     * @return 数据中心ID
     */
    String personAttachOutInt(List<Long> name, boolean isCloud, String scene, DynamicObject oprInfo);
}
