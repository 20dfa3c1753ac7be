/*
 * Default unique-field extension that gives the same key field for every entity.
 */
package kd.hdtc.hrdi.business.domain.adaptor.basedata.defaultextplugin;

import kd.sdk.hdtc.hrdi.adaptor.extend.IBaseDataUniqueFieldExtend;

public class DefaultBaseDataUniqueField implements IBaseDataUniqueFieldExtend {

	@Override
	public String getUniqueField(String entityNumber) {
		// The entity number is ignored, so every entity is matched on "number".
		return "number";
	}
}
