/* Stand-in for the host platform (not part of the product): the person application's lookup of a person-linked entity's rows by a filter. */
package kd.hr.hbp.business.servicehelper.mservice.hrpi;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class IHRPIPersonSyncService {

    /** Rows of entityNumber matching filter, loaded with the given fields (e.g. "person"). */
    public DynamicObject[] listFieldsFilterInfo(String fields, QFilter filter, String entityNumber) {
        return BusinessDataServiceHelper.load(entityNumber, fields, new QFilter[] {filter});
    }
}
