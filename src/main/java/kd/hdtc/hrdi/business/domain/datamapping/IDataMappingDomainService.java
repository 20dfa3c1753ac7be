/*
 * Declares saving a batch of data mappings and querying the stored mappings that match a given
 * batch.
 */
package kd.hdtc.hrdi.business.domain.datamapping;

import java.util.List;

import kd.hdtc.hrdi.common.pojo.DataMapping;

public interface IDataMappingDomainService {
    void save(List<DataMapping> dataMappings);

    List<DataMapping> query(List<DataMapping> dataMappings);
}
