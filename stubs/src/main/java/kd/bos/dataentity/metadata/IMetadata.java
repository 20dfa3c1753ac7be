/* Stand-in for the host platform (not part of the product): anything with a name. */
package kd.bos.dataentity.metadata;

public interface IMetadata {
    String getName();
}
