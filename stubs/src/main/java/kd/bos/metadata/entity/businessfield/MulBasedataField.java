/* Stand-in for the host platform (not part of the product): designer item of a multi-select base-data field. */
package kd.bos.metadata.entity.businessfield;

public class MulBasedataField extends BasedataField {
}
