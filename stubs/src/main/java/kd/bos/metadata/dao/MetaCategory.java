/* Stand-in for the host platform (not part of the product): kinds of designer metadata. */
package kd.bos.metadata.dao;

public enum MetaCategory {
    Entity
}
