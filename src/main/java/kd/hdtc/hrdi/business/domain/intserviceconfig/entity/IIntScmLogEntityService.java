/*
 * Marker contract with no members of its own, typing the base entity service for IntScm log
 * records.
 */
package kd.hdtc.hrdi.business.domain.intserviceconfig.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface IIntScmLogEntityService extends IBaseEntityService {
}
