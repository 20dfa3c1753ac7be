/*
 * Tests that AdaptorMetadataCacheHelper reads an entity's number and name field names from
 * metadata. It also checks that the name field is stored in the HRDI_ADAPTOR_METADATA_CACHE app
 * cache under "<entity>.name".
 */
package kd.hdtc.hrdi.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.MemoryStore;
import kd.hdtc.hrdbs.business.servicehelper.CacheServiceHelper;

class AdaptorMetadataCacheHelperTest {

    @BeforeEach
    void reset() {
        MemoryStore.reset();
    }

    @Test
    void numberAndNameFieldsAreReadFromMetadataAndCached() {
        assertEquals("number", AdaptorMetadataCacheHelper.getEntityNumberFieldName("hrdi_sourcesys"));
        // Only the number field was asked for, yet the name field is already cached.
        assertEquals("name", CacheServiceHelper.getAppCache("HRDI_ADAPTOR_METADATA_CACHE", "hrdi_sourcesys.name", String.class));
        assertEquals("name", AdaptorMetadataCacheHelper.getEntityNameFieldName("hrdi_sourcesys"));

        // a base data entity without a number field still has its name field cached
        assertNull(AdaptorMetadataCacheHelper.getEntityNumberFieldName("hrdi_entitycategory"));
        assertEquals("name", CacheServiceHelper.getAppCache("HRDI_ADAPTOR_METADATA_CACHE", "hrdi_entitycategory.name", String.class));
        // An unknown entity gives null.
        assertNull(AdaptorMetadataCacheHelper.getEntityNameFieldName("no_such_entity"));
    }
}
