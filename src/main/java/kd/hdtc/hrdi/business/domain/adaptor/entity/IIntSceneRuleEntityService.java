/*
 * Marker contract for the IntSceneRule entity service; it declares no members beyond
 * IBaseEntityService.
 */
package kd.hdtc.hrdi.business.domain.adaptor.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface IIntSceneRuleEntityService extends IBaseEntityService {}
