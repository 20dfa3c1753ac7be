package kd.hdtc.hrdi.business.domain.monitor.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * <ul>
 *     <li> Title:         IIntLogEntityService</li>
 * </ul>
 *
 */
public interface IIntLogEntityService extends IBaseEntityService {

}
