/*
 * Supplies the person main-entity extension map with one fixed entry and logs it before returning.
 */
package kd.hdtc.hrdi.business.application.external.demo;

import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.hdtc.hrdi.adaptor.extend.IPersonMainEntityExtend;

public class PersonMainEntityExtendDemo implements IPersonMainEntityExtend {

    private final Log logger = LogFactory.getLog(BaseDataUniqueFieldExtendDemo.class);

    @Override
    public Map<String, String> getPersonMainExtEntity(){
        Map<String,String> entiytMap = new HashMap<>(16);
        // Maps the entity hrpi_peraddress to the field path person.id; each call builds and
        // returns a new map.
        entiytMap.put("hrpi_peraddress","person.id");
        logger.info("getPersonMainExtEntity entityMap:{}", entiytMap);
        return entiytMap;
    }
}
