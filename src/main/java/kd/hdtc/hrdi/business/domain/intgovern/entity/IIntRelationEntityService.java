/*
 * Entity-level service type for integration relations, adding no methods.
 */
package kd.hdtc.hrdi.business.domain.intgovern.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface IIntRelationEntityService extends IBaseEntityService {
}
