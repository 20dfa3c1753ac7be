/* Stand-in for the host platform (not part of the product): the person application's person lookup by credential over hrpi_percre. */
package kd.hr.hbp.business.servicehelper.mservice.hrpi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class IHRPIPersonService {

    /**
     * {"data":[{"number", "credentialstype_id"}...]} -> {"data":[{"number", "credentialstype_id", "hrpi_person":{"id"}}...]},
     * one output row per current credential found.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getPersonInfoByCert(Map<String, Object> param) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> cert : (List<Map<String, Object>>) param.get("data")) {
            QFilter f = new QFilter("number", "=", cert.get("number"));
            f.and(new QFilter("credentialstype", "=", cert.get("credentialstype_id")))
                .and(new QFilter("iscurrentversion", "=", "1"));
            for (DynamicObject c : QueryServiceHelper.query("hrpi_percre", "number,credentialstype_id,person_id", new QFilter[] {f})) {
                Map<String, Object> row = new HashMap<>();
                row.put("number", c.getString("number"));
                row.put("credentialstype_id", c.getLong("credentialstype_id"));
                row.put("hrpi_person", Collections.singletonMap("id", c.getLong("person_id")));
                data.add(row);
            }
        }
        return Collections.singletonMap("data", data);
    }
}
