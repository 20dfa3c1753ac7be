/*
 * Requires an effective date (bsed) on intermediate-table rows bound for a line-time-sequence HR
 * history entity, when the enabled scene rule's write type is "1". The entity is read from the
 * first business record and checked in order: the entity template, then the write type, then
 * whether bsed is configured as an integrated field. Failing either of the first two checks
 * returns null, meaning no errors. If bsed is not integrated, every row fails with one message;
 * otherwise only rows whose bsed value is null fail.
 */
package kd.hdtc.hrdi.business.domain.adaptor.bo.validate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.IIntSceneRuleDomainService;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;
import kd.hdtc.hrdi.common.pojo.MidTableConfig;
import kd.hdtc.hrdi.common.pojo.MidTableConfigField;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.common.constants.newhismodel.EnumEntityTpl;

/**
 * HR 时序模型实体的生效日期校验
 */
public class HisEntityValidator implements IMidTableDataValidator {

    private final IMidTableConfigDomainService configDomainService =
        ServiceFactory.getService(IMidTableConfigDomainService.class);
    private final IIntSceneRuleDomainService sceneRuleDomainService =
        ServiceFactory.getService(IIntSceneRuleDomainService.class);
    /**
     * Reported when bsed is integrated but a row holds no value for it.
     */
    private final String HIS_ENTITY_VALUE_ERROR =
        ResManager.loadKDString("该实体为HR时序历史模型实体，生效日期为必录。", "HisEntityValidator_0", "hdtc-hrdi-business", new Object[0]);
    /**
     * Reported for every row when bsed is not among the integrated fields.
     */
    private final String HIS_ENTITY_INTFIELD_ERROR =
        ResManager.loadKDString("该实体为HR时序历史模型实体，生效日期需要设置为集成字段。", "HisEntityValidator_1", "hdtc-hrdi-business", new Object[0]);

    @Override
    public Map<Long, String> validate(Map<DynamicObject, List<DynamicObject>> dynMap) {
        return validateBsed(dynMap);
    }

    /**
     * 校验生效日期
     *
     * @param dynMap
     *            业务数据组
     * @return 校验结果
     */
    private Map<Long, String> validateBsed(Map<DynamicObject, List<DynamicObject>> dynMap) {
        // 业务实体number
        Iterator<DynamicObject> iterator = dynMap.keySet().iterator();
        // The map must be non-empty, because next() on an empty key set throws
        // NoSuchElementException. The first key's entity type stands for all groups.
        IDataEntityType bizEntityType = iterator.next().getDataEntityType();
        String entityNumber = bizEntityType.getName();

        // Both early exits return null rather than an empty map.
        if (!isHisEntity(entityNumber)) {
            return null;
        }

        // 写入方式不为1时不校验
        if (!StringUtils.equals("1", getWriteType(entityNumber))) {
            return null;
        }

        // 返回结果
        Map<Long, String> resultMap = new HashMap<>(16);
        // Computed once per call, because it depends only on the entity and not on any row.
        boolean bsedIntField = isBsedIntField(entityNumber);
        dynMap.forEach((bizDyn, midDynList) -> {
            midDynList.forEach(midDyn -> {
                // 判断是否集成了生效日期字段
                if (!bsedIntField) {
                    resultMap.put(midDyn.getLong("id"), HIS_ENTITY_INTFIELD_ERROR);
                    // This return leaves only the lambda and moves on to the next row, so a row
                    // gets the field message and never also the value message.
                    return;
                }

                // 生效日期字段校验
                if (midDyn.get("bsed") == null) {
                    resultMap.put(midDyn.getLong("id"), HIS_ENTITY_VALUE_ERROR);
                }
            });
        });

        return resultMap;
    }

    /**
     * 判断是否是HR历史模型实体
     *
     * @param entityNumber
     *            业务实体编码
     * @return 是否是HR历史模型实体
     */
    private boolean isHisEntity(String entityNumber) {
        String entityTpl = HisModelController.getInstance().entityInhRelation(entityNumber);
        // Equality is tested on the template number, so a null lookup result simply yields false.
        return EnumEntityTpl.LINETIMESEQ_TPL.getNumber().equals(entityTpl);
    }

    /**
     * 判断是否开启了生效日期字段的集成
     *
     * @param entityNumber
     *            业务实体编码
     * @return true-是
     */
    private boolean isBsedIntField(String entityNumber) {
        Set<String> intFieldSet = getIntFields(entityNumber);
        // The set holds the entity field numbers of the integrated fields; a set such as {"name",
        // "bsed"} passes.
        return intFieldSet.contains("bsed");
    }

    /**
     * 获取集成字段列表
     *
     * @param entityNumber
     *            实体编码
     * @return 集成字段列表
     */
    private Set<String> getIntFields(String entityNumber) {
        // 获取配置表元数据
        MidTableConfig midTableConfig = configDomainService.getMidTableConfigByBizNumber(entityNumber);
        Set<String> intFieldSet = new HashSet<>(16);
        // The config is looked up by entity number through the domain service here, whereas
        // BaseDataExistsValidator reads it from IntBizSyncContext. Only fields flagged as
        // integrated are collected, keyed by getEntityNumber.
        midTableConfig.getFieldConfigList().forEach(field -> {
            if (field.isIntField()) {
                intFieldSet.add(field.getEntityNumber());
            }
        });
        return intFieldSet;
    }

    /**
     * 获取写入方式
     *
     * @param entityNumber
     *            实体编码
     * @return 写入方式
     */
    private String getWriteType(String entityNumber) {
        DynamicObject sceneRule = sceneRuleDomainService.getEnabledSceneRule(entityNumber);
        // No enabled rule yields an empty string, which fails the "1" comparison in validateBsed
        // and skips the check.
        if (sceneRule == null) {
            return "";
        }

        return sceneRule.getString("writetype");
    }
}
