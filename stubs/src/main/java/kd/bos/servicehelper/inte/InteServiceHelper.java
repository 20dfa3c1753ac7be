/* Stand-in for the host platform (not part of the product): internationalisation service (languages enabled in the tenant, from inte_enabledlang). */
package kd.bos.servicehelper.inte;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.inte.api.EnabledLang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class InteServiceHelper {
    public static List<EnabledLang> getEnabledLang() {
        List<EnabledLang> r = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("inte_enabledlang", "number,name",
                new QFilter[]{new QFilter("enable", "=", "1")}, "number")) {
            r.add(new EnabledLang(row.getString("number"), row.getString("name")));
        }
        return r;
    }
}
