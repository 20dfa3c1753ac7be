/*
 * Implements the base-data before-invoke-API hook with an empty body, so calling it changes
 * nothing.
 */
package kd.hdtc.hrdi.business.application.external.demo;

import kd.sdk.hdtc.hrdi.adaptor.extend.IBaseDataBeforeInvokeApiExtend;
import kd.sdk.hdtc.hrdi.adaptor.model.BaseDataBeforeInvokeApiArgs;

public class BaseDataBeforeInvokeApiExtendDemo implements IBaseDataBeforeInvokeApiExtend {

    @Override
    public void beforeInvokeApi(BaseDataBeforeInvokeApiArgs args) {
        // 从args包含的信息执行自己的方法，没有返回值
    }
}
