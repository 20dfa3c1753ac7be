/* Stand-in for the host platform (not part of the product): extension point giving an entity's unique field for base-data sync. */
package kd.sdk.hdtc.hrdi.adaptor.extend;

public interface IBaseDataUniqueFieldExtend {

    String getUniqueField(String entityNumber);
}
