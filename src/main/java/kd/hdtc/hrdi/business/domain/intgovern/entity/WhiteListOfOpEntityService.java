/*
 * Entity service type for whitelisted operations, adding no methods of its own.
 */
package kd.hdtc.hrdi.business.domain.intgovern.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface WhiteListOfOpEntityService extends IBaseEntityService {
}
