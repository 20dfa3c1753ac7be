/*
 * Implements the middle-table data validator by logging the entity name and record count, and
 * reports no validation errors.
 */
package kd.hdtc.hrdi.business.application.external.demo;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.sdk.hdtc.hrdi.adaptor.extend.IMidTableDataExtendValidator;

public class MidDataValidatorExtDemo implements IMidTableDataExtendValidator {

    private static final Log LOG = LogFactory.getLog(MidDataValidatorExtDemo.class);

    @Override
    public Map<Long, String> validate(List<DynamicObject> dynList) {
        // Empty or null input returns early, which also keeps get(0) below from failing.
        if (CollectionUtils.isEmpty(dynList)) {
            return null;
        }
        String entityObj = dynList.get(0).getDataEntityType().getName();
        LOG.info("MidDataValidatorExtDemo.validate, entityObj={}, data count={}", entityObj, dynList.size());
        // Null here means no per-id error messages.
        return null;
    }
}
