/* Stand-in for the host platform (not part of the product): generates and removes entity metadata at run time. */
package kd.hdtc.hrdbs.business.application.service.metadata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.pojo.metadata.QueryMetadataGenParam;

public interface IDynamicMetadataApplicationService {

    /** Builds (SAVE) or builds and registers (DEPLOY) the entity described by the request. */
    MetadataGenResult generate(MetadataGenParam param);

    /** Builds and registers a query entity from a query-source object (see ICtsQueryDynSourceEntityService). */
    MetadataGenResult generateQuery(QueryMetadataGenParam param, DynamicObject querySource);

    /** Removes a generated entity; with deleteData its stored rows are dropped too. */
    void deleteMetadata(String number, boolean deleteData);
}
