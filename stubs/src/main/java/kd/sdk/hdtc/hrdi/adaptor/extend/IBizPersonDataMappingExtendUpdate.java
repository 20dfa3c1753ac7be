/* Stand-in for the host platform (not part of the product): extension point that may rewrite generated person ids of data mappings. */
package kd.sdk.hdtc.hrdi.adaptor.extend;

import java.util.List;

import kd.sdk.hdtc.hrdi.adaptor.model.BizPersonDataMappingArgs;

public interface IBizPersonDataMappingExtendUpdate {

    void afterGenerateFourFloorPersonId(List<BizPersonDataMappingArgs> argsList);
}
