/*
 * Extends the application log entry with three extra values carried alongside it: a number, a
 * source system object and a source system key. Each is set and read through plain accessors.
 */
package kd.hdtc.hrdi.business.domain.middle.bo;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.log.AppLogInfo;

public class MidModifyLogInfo extends AppLogInfo {

    /**
     * Fixed serialization version; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 19999L;
    /**
     * 数据源KEY
     */
    private String number;

    /**
     * 数据源
     */
    private DynamicObject sourceSys;

    /**
     * 数据源标识
     */
    private String sourceSysKey;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public DynamicObject getSourceSys() {
        return sourceSys;
    }

    public void setSourceSys(DynamicObject sourceSys) {
        this.sourceSys = sourceSys;
    }

    public String getSourceSysKey() {
        return sourceSysKey;
    }

    public void setSourceSysKey(String sourceSysKey) {
        this.sourceSysKey = sourceSysKey;
    }

}
