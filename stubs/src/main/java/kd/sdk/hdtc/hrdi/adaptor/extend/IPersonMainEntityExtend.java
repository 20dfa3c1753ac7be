/* Stand-in for the host platform (not part of the product): extension point adding person entities and their person-key paths. */
package kd.sdk.hdtc.hrdi.adaptor.extend;

import java.util.Map;

public interface IPersonMainEntityExtend {

    /** Entity number to person-key path, e.g. {"hrpi_peraddress": "person.id"}. */
    Map<String, String> getPersonMainExtEntity();
}
