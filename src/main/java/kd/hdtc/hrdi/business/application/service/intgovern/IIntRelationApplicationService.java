/*
 * Declares the entry point for preparing outbound integration relations passed in as a list of
 * records.
 */
package kd.hdtc.hrdi.business.application.service.intgovern;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IIntRelationApplicationService {
    /**
     * 对外集成关系处理
     *
     * @param relationList List<DynamicObject>
     */
    void outBoundRelationHandle(List<DynamicObject> relationList);
}
