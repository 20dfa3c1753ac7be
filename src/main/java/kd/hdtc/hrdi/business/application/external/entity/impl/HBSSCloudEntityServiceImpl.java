/*
 * Returns the cloud field of every hbss_cloud record matched by QFilterConstants.Q_PRESET, one
 * string per record.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdi.business.application.external.entity.IHBSSCloudEntityService;

/**
 * 云服务类接口实现
 * 
 *
 */
public class HBSSCloudEntityServiceImpl extends AbstractBaseEntityService implements IHBSSCloudEntityService {
    /**
     * This one constant serves both as the selected property and as the key read back, so the two
     * stay in step.
     */
    private static final String CLOUD = "cloud";

    public HBSSCloudEntityServiceImpl() {
        super("hbss_cloud");
    }

    @Override
    public List<String> queryHRCloudId() {
        List<DynamicObject> dynList =
            queryOriginalList(CLOUD, new QFilter[] {QFilterConstants.Q_PRESET});
        // The order follows queryOriginalList, and duplicate values are not removed.
        return dynList.stream().map(dyn -> dyn.getString(CLOUD)).collect(Collectors.toList());
    }
}
