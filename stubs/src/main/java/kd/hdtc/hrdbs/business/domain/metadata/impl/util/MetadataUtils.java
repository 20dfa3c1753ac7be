/* Stand-in for the host platform (not part of the product): metadata helpers of the business layer. */
package kd.hdtc.hrdbs.business.domain.metadata.impl.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class MetadataUtils {
    public static MainEntityType getMainEntityType(String entityNumber) {
        return EntityMetadataCache.getDataEntityType(entityNumber);
    }

    /** The same list as the common MetadataUtils.getMainEntityTypes: [type], or empty when unknown. */
    public static List<MainEntityType> getEntityTypeList(String entityNumber) {
        return kd.hdtc.hrdbs.common.util.platform.MetadataUtils.getMainEntityTypes(entityNumber);
    }

    /** The names to query a whole object: primary key, header fields and entries. */
    public static List<String> getQueryFieldNumberList(String entityNumber) {
        List<String> r = new ArrayList<>();
        for (IDataEntityProperty p : getMainEntityType(entityNumber).getProperties()) {
            r.add(p.getName());
        }
        return r;
    }
}
