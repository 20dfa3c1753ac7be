/*
 * Entity service type for source systems, adding no methods of its own.
 */
package kd.hdtc.hrdi.business.domain.intgovern.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface IIntSourceSysEntityService extends IBaseEntityService {
}
