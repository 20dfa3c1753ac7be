/*
 * Entity service bound to the hpfs_chgrecord entity. It adds no methods beyond its constructor, so
 * reads and writes of change records go through the inherited base-class helpers.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.application.external.entity.IChangeRecordEntityService;

/**
 * 变更记录服务类接口实现
 * 
 *
 */
public class ChangeRecordEntityServiceImpl extends AbstractBaseEntityService implements IChangeRecordEntityService {
    private static final Log LOG = LogFactory.getLog(ChangeRecordEntityServiceImpl.class);

    public ChangeRecordEntityServiceImpl() {
        super("hpfs_chgrecord");
    }
}
