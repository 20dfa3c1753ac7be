/* Stand-in for the host platform (not part of the product): extension point run before base data is sent to an external API. */
package kd.sdk.hdtc.hrdi.adaptor.extend;

import kd.sdk.hdtc.hrdi.adaptor.model.BaseDataBeforeInvokeApiArgs;

public interface IBaseDataBeforeInvokeApiExtend {

    /** May change the arguments in place. */
    void beforeInvokeApi(BaseDataBeforeInvokeApiArgs args);
}
