/* Stand-in for the host platform (not part of the product): entity service of the query-source objects (hrdbs_ctsquerydynsrc) that describe a query entity to generate. */
package kd.hdtc.hrdbs.business.application.external.entity;

import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface ICtsQueryDynSourceEntityService extends IBaseEntityService {
}
