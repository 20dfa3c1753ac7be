/*
 * Answers the unique-field hook by logging the requested entity number and returning "id" for
 * every entity.
 */
package kd.hdtc.hrdi.business.application.external.demo;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.hdtc.hrdi.adaptor.extend.IBaseDataUniqueFieldExtend;

public class BaseDataUniqueFieldExtendDemo implements IBaseDataUniqueFieldExtend {

    private final Log logger = LogFactory.getLog(BaseDataUniqueFieldExtendDemo.class);

    @Override
    public String getUniqueField(String entityNumber) {
        logger.info("getUniqueField entityNumber:{}", entityNumber);
        // The same field name comes back whatever entityNumber is, including null.
        return "id";
    }
}
