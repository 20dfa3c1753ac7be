/* Stand-in for the host platform (not part of the product): a public messaging account a warning may be sent from. */
package kd.bos.entity.earlywarn.warn;

public class YzjPublicNumberInfo {
}
