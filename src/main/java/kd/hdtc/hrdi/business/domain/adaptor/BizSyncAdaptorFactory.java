/*
 * Chooses and creates the sync adaptor for an entity number, based on the writetype of its enabled
 * scene rule. "1" selects the common operation adaptor and "2" the common microservice adaptor.
 * Any other value, including the "0" used when no rule is enabled, tries the fixed entity map
 * first, then the person-attached adaptor for PERSON_ATTACHED entities. If no class name is found,
 * HRDIBizException is thrown; otherwise a new instance is created by class name.
 */
package kd.hdtc.hrdi.business.domain.adaptor;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.intgovern.IIntEntityCategoryDomainService;
import kd.hdtc.hrdi.common.enums.BizCategoryEnum;
import kd.hdtc.hrdi.common.exception.HRDIBizException;

/**
 * @className：适配工厂
 * 
 */
public class BizSyncAdaptorFactory {
    private static final Log LOG = LogFactory.getLog(BizSyncAdaptorFactory.class);

    private final IIntEntityCategoryDomainService domainService;

    private final IIntSceneRuleDomainService sceneRuleDomainService;

    /**
     * Consulted only when the write type is neither "1" nor "2", and before the category check.
     */
    private static final Map<String, String> ADAPTOR_MAP = ImmutableMap.<String, String>builder()
            .put("haos_adminorgdetail", "kd.hdtc.hrdi.adaptor.inbound.biz.sceneadaptor.adminorg.AdminOrgAdaptor")
            .put("hrpi_emp_integrate", "kd.hdtc.hrdi.adaptor.inbound.biz.sceneadaptor.person.PersonAdaptor")
            .put("hbpm_position_api", "kd.hdtc.hrdi.adaptor.inbound.biz.sceneadaptor.position.PositionAdaptor")
            .build();

    private static final String PERSON_ATTACHED_ADAPTOR = "kd.hdtc.hrdi.adaptor.inbound.biz.sceneadaptor.personattached.PersonAttachedAdaptor";
    private static final String COMMON_OP_ADAPTOR = "kd.hdtc.hrdi.adaptor.inbound.biz.sceneadaptor.common.op.CommonOpAdaptor";
    private static final String COMMON_MSERVICE_ADAPTOR = "kd.hdtc.hrdi.adaptor.inbound.biz.sceneadaptor.common.mservice.CommonMServiceAdaptor";


    public BizSyncAdaptorFactory() {
        this.domainService = ServiceFactory.getService(IIntEntityCategoryDomainService.class);
        this.sceneRuleDomainService = ServiceFactory.getService(IIntSceneRuleDomainService.class);
    }

    public IBizSyncAdaptor getAdaptor(String entityNumber) {
        String writeType = getWriteType(entityNumber);
        String adaptorClass;
        // A rule whose writetype is null throws NullPointerException here. With no enabled rule
        // the value is "0", which goes to the default branch.
        switch (Objects.requireNonNull(writeType)){
            case "1":
                adaptorClass = getOpAdaptorClass();
                break;
            case "2":
                adaptorClass = getMServiceAdaptorClass();
                break;
            default:
                // 0
                adaptorClass = getAdaptorClass(entityNumber);

        }
        // Empty when the entity is not in the map and its category is not PERSON_ATTACHED.
        if(StringUtils.isEmpty(adaptorClass)){
            throw new HRDIBizException("can not find adaptorclass, entityNumber:" + entityNumber);
        }
        // Each call returns a new adaptor instance.
        return TypesContainer.createInstance(adaptorClass);
    }

    private String getAdaptorClass(String entityNumber) {
        // The category is looked up even when the map already has the entity.
        BizCategoryEnum bizCategoryEnum = domainService.getCategoryByEntityNumber(entityNumber);
        String adaptorClass  = ADAPTOR_MAP.get(entityNumber);

        if(StringUtils.isNotEmpty(adaptorClass)){
            return adaptorClass;
        }

        if(BizCategoryEnum.PERSON_ATTACHED.getCode().equals(bizCategoryEnum.getCode())){
            adaptorClass = PERSON_ATTACHED_ADAPTOR;
        }

        return adaptorClass;
    }

    private String getOpAdaptorClass(){
        return COMMON_OP_ADAPTOR;
    }

    private String getMServiceAdaptorClass(){
        return COMMON_MSERVICE_ADAPTOR;
    }

    /**
     * With no enabled scene rule, the default branch is used.
     */
    private String getWriteType(String entityNumber){
        DynamicObject sceneRule = sceneRuleDomainService.getEnabledSceneRule(entityNumber);
        if(sceneRule == null){
            return "0";
        }
        return sceneRule.getString("writetype");
    }


}
