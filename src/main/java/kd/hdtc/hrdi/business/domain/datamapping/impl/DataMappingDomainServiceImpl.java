/*
 * Wraps a list of DataMapping items in an EntityObjDataMappingBo and hands saving or querying to
 * it, building that business object only when the list has at least one element.
 */
package kd.hdtc.hrdi.business.domain.datamapping.impl;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdi.business.domain.datamapping.IDataMappingDomainService;
import kd.hdtc.hrdi.business.domain.datamapping.bo.EntityObjDataMappingBo;
import kd.hdtc.hrdi.common.pojo.DataMapping;

public class DataMappingDomainServiceImpl implements IDataMappingDomainService {

    private static final Log LOG = LogFactory.getLog(DataMappingDomainServiceImpl.class);

    @Override
    public void save(List<DataMapping> dataMappingList) {
        // A null or empty list returns at once, so no business object is built and nothing is
        // written.
        if(CollectionUtils.isNotEmpty(dataMappingList)){
            EntityObjDataMappingBo entityObjDataMappingBo
                    = new EntityObjDataMappingBo(dataMappingList);
            entityObjDataMappingBo.save();
        }
    }

    @Override
    public List<DataMapping> query(List<DataMapping> dataMappingList) {
        if(CollectionUtils.isNotEmpty(dataMappingList)){
            EntityObjDataMappingBo entityObjDataMappingBo
                    = new EntityObjDataMappingBo(dataMappingList);
            return entityObjDataMappingBo.query();
        }
        // Empty input yields a new empty mutable list rather than null, so callers can iterate or
        // add to the result without a null check.
        return Lists.newArrayListWithCapacity(10);
    }
}
