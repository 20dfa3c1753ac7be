/*
 * Entity service for hrdi_intsource records whose one method sets the ispublishapi flag on a batch
 * of records and saves them.
 */
package kd.hdtc.hrdi.business.domain.intgovern.entity.impl;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.domain.intgovern.entity.IIntSourceEntityService;

public class IntSourceEntityServiceImpl extends AbstractBaseEntityService implements IIntSourceEntityService {

    public IntSourceEntityServiceImpl() {
        super("hrdi_intsource");
    }

    @Override
    public void batchChangePublishStatus(DynamicObject[] ds, boolean canEnable) {
        // Every object is flagged in memory first, and all of them are then persisted in one save
        // call.
        Arrays.stream(ds).forEach(initTemp -> {
            initTemp.set("ispublishapi", canEnable);
        });
        save(ds);
    }
}
