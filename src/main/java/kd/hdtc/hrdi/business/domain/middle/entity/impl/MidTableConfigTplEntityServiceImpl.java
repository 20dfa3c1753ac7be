/*
 * Reads enabled, preset cache-table template records from hrdi_midtableconfigtpl. One method
 * returns the whole template records, with their tree entries and audit fields. The other returns
 * only the ids of the entities those templates are configured for.
 */
package kd.hdtc.hrdi.business.domain.middle.entity.impl;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdi.business.domain.middle.entity.IMidTableConfigTplEntityService;

/**
 * @ClassName:MidTableConfigTplEntityServiceImpl
 * @description: 缓存表模板配置实体域服务实现类
 */
public class MidTableConfigTplEntityServiceImpl extends AbstractBaseEntityService
        implements IMidTableConfigTplEntityService {

    public MidTableConfigTplEntityServiceImpl() {
        super("hrdi_midtableconfigtpl");
    }

    @Override
    public DynamicObject[] queryMidTableTplPresetData() {
        // The list covers the header fields, every tree-entry field definition with its flags and
        // description, the status and audit fields, and initentityobject.
        String selectProperties =
                "id,name,number,entityobj,midentitynumber,description,bizapp,pid,treeentryentity,"
                        + "treeentryentity.seq,treeentryentity.entitynumber,treeentryentity.numberalias,"
                        + "treeentryentity.entityname,treeentryentity.id,treeentryentity.referenceprop,"
                        + "treeentryentity.isintegrationfield,treeentryentity.isfield,treeentryentity.ismustinput,"
                        + "treeentryentity.isvalidateexist,treeentryentity.isbasedata,treeentryentity.fielddescription,"
                        + "treeentryentity.istablehead,status,enable,issyspreset,creator,modifier,createtime,modifytime,"
                        + "initentityobject";
        // Both the preset and enable filters apply, so disabled or non-preset templates are left
        // out.
        return query(selectProperties, new QFilter[]{QFilterConstants.Q_PRESET, QFilterConstants.Q_ENABLE});
    }

    @Override
    public List<String> queryMidTableTplPresetEntity() {
        // Only the entity id is selected. One id is added per returned template, in a list rather
        // than a set, so an entity with several preset templates appears more than once.
        List<DynamicObject> midTableTplList = queryOriginalList("entityobj.id",
                new QFilter[]{QFilterConstants.Q_PRESET, QFilterConstants.Q_ENABLE});
        return midTableTplList.stream().map(midTableTplDyn -> midTableTplDyn.getString("entityobj.id"))
                .collect(Collectors.toList());
    }
}
