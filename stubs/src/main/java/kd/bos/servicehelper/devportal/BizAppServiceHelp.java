/* Stand-in for the host platform (not part of the product): business application lookups on the stored form and app rows. */
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BizAppServiceHelp {
    /** The id of the app that owns the form (bos_formmeta.bizappid), or null. */
    public static String getAppIdByFormNum(String formNumber) {
        DynamicObject form = BusinessDataServiceHelper.loadSingle("bos_formmeta", "bizappid",
                new QFilter[]{new QFilter("number", "=", formNumber)});
        if (form == null) {
            return null;
        }
        Object app = form.get("bizappid");
        if (app instanceof DynamicObject) {
            app = ((DynamicObject) app).getPkValue();
        }
        return app == null ? null : app.toString();
    }

    /** The id of the app with this number (bos_devportal_bizapp), or null. */
    public static String getAppIdByAppNumber(String appNumber) {
        DynamicObject app = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", "id",
                new QFilter[]{new QFilter("number", "=", appNumber)});
        return app == null || app.getPkValue() == null ? null : app.getPkValue().toString();
    }
}
