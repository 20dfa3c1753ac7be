/*
 * Supplies a default before-invoke extension whose hook does nothing, so the arguments reach the
 * API call unchanged.
 */
package kd.hdtc.hrdi.business.domain.adaptor.basedata.defaultextplugin;

import kd.sdk.hdtc.hrdi.adaptor.extend.IBaseDataBeforeInvokeApiExtend;
import kd.sdk.hdtc.hrdi.adaptor.model.BaseDataBeforeInvokeApiArgs;

public class DefaultBaseDataBeforeInvokeApiExtend implements IBaseDataBeforeInvokeApiExtend {

	@Override
	public void beforeInvokeApi(BaseDataBeforeInvokeApiArgs args) {

	}
}
