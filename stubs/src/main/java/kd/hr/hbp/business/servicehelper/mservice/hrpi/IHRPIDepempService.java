/* Stand-in for the host platform (not part of the product): the person application's main-file lookup over hrpi_ermanfile. */
package kd.hr.hbp.business.servicehelper.mservice.hrpi;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class IHRPIDepempService {

    /** Main files whose field (person, employee, cmpemp, depemp, or a path) is in ids and that match the filter: flat rows of the four ids. */
    public DynamicObject[] getErManFile(String field, List<Long> ids, QFilter filter) {
        QFilter[] filters = {new QFilter(field, "in", ids), filter};
        return QueryServiceHelper.query("hrpi_ermanfile", "person_id,employee_id,cmpemp_id,depemp_id", filters)
            .toArray(new DynamicObject[0]);
    }
}
