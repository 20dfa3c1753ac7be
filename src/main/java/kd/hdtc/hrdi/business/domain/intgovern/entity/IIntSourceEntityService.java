/*
 * Entity service for integration source records that adds one batch operation switching their
 * API-publish flag.
 */
package kd.hdtc.hrdi.business.domain.intgovern.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface IIntSourceEntityService extends IBaseEntityService {

    /**
     * 对接数据批量变更状态
     * @param ds 对接数据
     * @param canEnable true-开放，false-关闭开放
     */
    void batchChangePublishStatus(DynamicObject[] ds, boolean canEnable);
}
