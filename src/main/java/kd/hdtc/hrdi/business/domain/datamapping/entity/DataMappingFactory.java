/*
 * Resolves, for a source entity number, which mapping entity service, mid-table converter and
 * mapping entity number to use. A static table maps five keys to DataMappingHandler bundles. Each
 * public method re-runs the resolution, with no caching: an enabled scene rule whose write type is
 * "1" or "2" selects the generic "hrdi_datamapping" handler. Any other write type, or no rule at
 * all, tries a direct table hit and then the entity's business category. When nothing matches,
 * each public method returns its own generic default instead of null.
 */
package kd.hdtc.hrdi.business.domain.datamapping.entity;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.IIntSceneRuleDomainService;
import kd.hdtc.hrdi.business.domain.adaptor.covert.hricmidtable.HRICMidTableCovertImpl;
import kd.hdtc.hrdi.business.domain.adaptor.covert.hricmidtable.HrHRICMidTableCovertImpl;
import kd.hdtc.hrdi.business.domain.adaptor.covert.hricmidtable.HrOtherHRICMidTableCovertImpl;
import kd.hdtc.hrdi.business.domain.adaptor.covert.hricmidtable.IHRICMidTableCovert;
import kd.hdtc.hrdi.business.domain.adaptor.covert.hricmidtable.OrgHRICMidTableCovertImpl;
import kd.hdtc.hrdi.business.domain.datamapping.entity.impl.DataMappingEntityServiceImpl;
import kd.hdtc.hrdi.business.domain.datamapping.entity.impl.DataMappingHandler;
import kd.hdtc.hrdi.business.domain.datamapping.entity.impl.HrDataMappingEntityServiceImpl;
import kd.hdtc.hrdi.business.domain.datamapping.entity.impl.OrgDataMappingEntityServiceImpl;
import kd.hdtc.hrdi.business.domain.datamapping.entity.impl.PersonAttachedDataMappingEntityServiceImpl;
import kd.hdtc.hrdi.business.domain.intgovern.IIntEntityCategoryDomainService;
import kd.hdtc.hrdi.common.enums.BizCategoryEnum;

/**
 * 主数据对象基础数据实体对应关系数据实体服务工厂
 *
 */
public class DataMappingFactory {

    /**
     * 业务场景规则领域服务
     */
    private final IIntSceneRuleDomainService sceneRuleDomainService = ServiceFactory.getService(IIntSceneRuleDomainService.class);
    /**
     * 源系统实体+数据落库实体+数据落库ID计算规则
     */
    private static final Map<String, DataMappingHandler> ENTITYNUMBER_DATAMAPPING_HANDLER = Maps.newHashMapWithExpectedSize(5);
    /**
     * Supplies the business category used when an entity number has no direct entry in the handler
     * table.
     */
    private final IIntEntityCategoryDomainService domainService = ServiceFactory.getService(IIntEntityCategoryDomainService.class);

    static {
        // 组织人员标识映射关系表实体-组织标识映射关系表实体
        ENTITYNUMBER_DATAMAPPING_HANDLER.put("haos_adminorgdetail", new DataMappingHandler(new OrgDataMappingEntityServiceImpl(), new OrgHRICMidTableCovertImpl(), "hrdi_orgdatamapping"));
        // The position API entity reuses the organisation service, converter and target entity,
        // exactly like admin org detail.
        ENTITYNUMBER_DATAMAPPING_HANDLER.put("hbpm_position_api", new DataMappingHandler(new OrgDataMappingEntityServiceImpl(), new OrgHRICMidTableCovertImpl(), "hrdi_orgdatamapping"));
        //组织人员标识映射关系表实体-人员标识映射关系表实体
        ENTITYNUMBER_DATAMAPPING_HANDLER.put("hrpi_emp_integrate", new DataMappingHandler(new HrDataMappingEntityServiceImpl(), new HrHRICMidTableCovertImpl(), "hrdi_hrdatamapping"));
        // 附属对象标识映射表实体-附属对象标识映射表实体
        ENTITYNUMBER_DATAMAPPING_HANDLER.put("hrpi_", new DataMappingHandler(new PersonAttachedDataMappingEntityServiceImpl(), new HrOtherHRICMidTableCovertImpl(), "hrdi_attdatamapping"));
        // 主数据对象标识映射关系表实体-基础资料标识映射关系表实体
        ENTITYNUMBER_DATAMAPPING_HANDLER.put("hrdi_datamapping", new DataMappingHandler(new DataMappingEntityServiceImpl(), new HRICMidTableCovertImpl(), "hrdi_datamapping"));
    }

    /**
     * 根据实体标识，获取源系统数据映射操作器。
     *
     */
    private DataMappingHandler getDataMappingHandler(String entityNumber) {
        // A missing scene rule comes back as "0", but an enabled rule with an empty writetype
        // field can still yield null.
        String writeType = getWriteType(entityNumber);
        // Null is mapped to "" so the switch cannot throw, and "" falls to the default branch, the
        // same as "0".
        switch (Objects.toString(writeType, "")) {
            case "1":
            case "2":
                return ENTITYNUMBER_DATAMAPPING_HANDLER.get("hrdi_datamapping");
            case "0":
            default:
                return getAdaptorTypeDataMappingHandler(entityNumber);
        }
    }

    /**
     * 获取适配映射数据映射操作器
     * @param entityNumber 实体标识
     * @return {@link DataMappingHandler}
     */
    private DataMappingHandler getAdaptorTypeDataMappingHandler(String entityNumber) {
        // The category is fetched before the direct-hit check, so the category service is called
        // even when the table already has a handler.
        DataMappingHandler dataMappingHandler = ENTITYNUMBER_DATAMAPPING_HANDLER.get(entityNumber);
        BizCategoryEnum category = domainService.getCategoryByEntityNumber(entityNumber);
        // 根据实体能直接获取到,直接使用
        if (Objects.nonNull(dataMappingHandler)) {
            return dataMappingHandler;
        }
        // 未直接配置时,按业务分类判断
        // 人员附属
        if (BizCategoryEnum.PERSON_ATTACHED.getCode().equals(category.getCode())) {
            return ENTITYNUMBER_DATAMAPPING_HANDLER.get("hrpi_");
        }
        // 基础数据
        if (BizCategoryEnum.BASE_DATA.getCode().equals(category.getCode())) {
            return ENTITYNUMBER_DATAMAPPING_HANDLER.get("hrdi_datamapping");
        }
        // A null result makes each public method substitute its generic default.
        return null;
    }

    /**
     * 获取写入类型
     *
     * @return 写入类型
     */
    private String getWriteType(String entityNumber) {
        // Only an enabled rule counts; a disabled or absent rule leads to the adaptor lookup.
        DynamicObject sceneRule = sceneRuleDomainService.getEnabledSceneRule(entityNumber);
        if (sceneRule == null) {
            return "0";
        }
        return sceneRule.getString("writetype");
    }

    /**
     * 数据映射接口工厂方法。
     *
     */
    public IDataMappingEntityService getDataMappingEntityService(String entityNumber) {
        // The scene rule and category are queried again on every call, so calling all three public
        // methods for one entity repeats those lookups.
        DataMappingHandler dataMappingHandler = getDataMappingHandler(entityNumber);
        if(Objects.nonNull(dataMappingHandler)){
            return dataMappingHandler.getiDataMappingEntityService();
        }
        // This fallback comes from TypesContainer by class name, a different object from the
        // DataMappingEntityServiceImpl created in the static handler table.
        return (IDataMappingEntityService) TypesContainer
                .getOrRegisterSingletonInstance(DataMappingEntityServiceImpl.class.getName());
    }

    /**
     * 中间表-实体交互接口工厂方法。
     *
     */
    public IHRICMidTableCovert getHRICMidTableCovert(String entityNumber) {
        DataMappingHandler dataMappingHandler = getDataMappingHandler(entityNumber);
        if(Objects.nonNull(dataMappingHandler)){
            return dataMappingHandler.getIhricMidTableCovert();
        }
        return (IHRICMidTableCovert) TypesContainer
                .getOrRegisterSingletonInstance(HRICMidTableCovertImpl.class.getName());
    }

    /**
     * 获取数据落库实体标识
     *
     * @return 数据实体的实体标识
     */
    public String getIdMappingEntityNumber(String entityNumber){
        DataMappingHandler dataMappingHandler = getDataMappingHandler(entityNumber);
        if(Objects.nonNull(dataMappingHandler)){
            return dataMappingHandler.getIdMappingEntityNumber();
        }
        // Matches the target used by the generic handler, so an unresolved entity writes to the
        // same mapping entity as write types "1" and "2".
        return "hrdi_datamapping";
    }
}
