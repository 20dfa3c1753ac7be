/* Stand-in for the host platform (not part of the product): a property holding a plain value. */
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
    boolean isEncrypt();
}
