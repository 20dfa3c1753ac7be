/* Stand-in for the host platform (not part of the product): the root or an entry of designer entity metadata. */
package kd.bos.metadata.entity;

public class Entity extends EntityItem<Object> {
}
