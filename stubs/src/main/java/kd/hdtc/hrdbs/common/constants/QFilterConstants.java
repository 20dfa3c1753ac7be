/* Stand-in for the host platform (not part of the product): shared filters (enabled, preset, current version, ...).
 * They are shared, so and/or on them work on a copy and never change the constant. */
package kd.hdtc.hrdbs.common.constants;

import kd.bos.orm.query.QFilter;

public final class QFilterConstants {
    public static final QFilter Q_ENABLE = shared("enable", "1");
    public static final QFilter Q_PRESET = shared("issyspreset", "1");
    public static final QFilter Q_CURRENTVERSION = shared("iscurrentversion", "1");
    public static final QFilter Q_HISDATASTATUS = shared("datastatus", "1");
    public static final QFilter Q_INITSTATUS = shared("initstatus", "2");

    private QFilterConstants() {
    }

    private static QFilter shared(String property, Object value) {
        return new QFilter(property, "=", value) {
            @Override
            public QFilter and(QFilter filter) {
                return copy().and(filter);
            }

            @Override
            public QFilter or(QFilter filter) {
                return copy().or(filter);
            }
        };
    }
}
