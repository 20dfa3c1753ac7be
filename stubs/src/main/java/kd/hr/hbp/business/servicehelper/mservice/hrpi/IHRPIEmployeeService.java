/* Stand-in for the host platform (not part of the product): the person application's employee status check on hrpi_employee. */
package kd.hr.hbp.business.servicehelper.mservice.hrpi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class IHRPIEmployeeService {

    /** Per number: true when a current employee with that employee number (type "EMPNUMBER") is in service (businessstatus "1"). */
    public Map<String, Boolean> checkEmployeeStatus(List<Object> numbers, String numberType) {
        if (!"EMPNUMBER".equals(numberType)) {
            throw new IllegalArgumentException("unknown number type " + numberType);
        }
        Map<String, Boolean> r = new HashMap<>();
        for (Object n : numbers) {
            QFilter f = new QFilter("empnumber", "=", n);
            f.and(new QFilter("businessstatus", "=", "1")).and(new QFilter("iscurrentversion", "=", "1"));
            r.put(String.valueOf(n), QueryServiceHelper.exists("hrpi_employee", new QFilter[] {f}));
        }
        return r;
    }
}
