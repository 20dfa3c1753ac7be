/*
 * Points the inherited base entity operations at isc_schema_category and adds nothing else, so all
 * behaviour is the base class's.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.application.external.entity.IIscSchemaEntityService;

/**
 * 描述：集成结构分类服务接口实现类
 */
public class IscSchemaEntityServiceImpl extends AbstractBaseEntityService implements IIscSchemaEntityService {

    public IscSchemaEntityServiceImpl() {
        super("isc_schema_category");
    }
}
