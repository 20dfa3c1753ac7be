/*
 * Supplied to the plugin proxy as the default extension validator; it reports no errors by
 * returning null.
 */
package kd.hdtc.hrdi.business.domain.adaptor.bo.validate;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hdtc.hrdi.adaptor.extend.IMidTableDataExtendValidator;

/**
 * 默认业务数据校验扩展点
 */
public class DefaultDataValidator implements IMidTableDataExtendValidator {

    @Override
    public Map<Long, String> validate(List<DynamicObject> dynList) {
        return null;
    }
}
