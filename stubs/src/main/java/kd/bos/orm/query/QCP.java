/* Stand-in for the host platform (not part of the product): the compare operators of QFilter. */
package kd.bos.orm.query;

/**
 * Only three operators are defined in this stub; the platform's QCP has more, such as like.
 */
public final class QCP {
    public static final String equals = "=";
    public static final String in = "in";
    public static final String not_in = "not in";

    private QCP() {
    }
}
