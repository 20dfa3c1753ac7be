package kd.hdtc.hrdi.business.application.external.entity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

/**
 * 数据提供服务类接口
 * 
 *
 */
public interface IMsgPublisherEntityService extends IBaseEntityService {
    /**
     * 查询数据提供列表
     * 
     * @param publisherIds
     * @return
     */
    Map<Long, DynamicObject> queryMsgPublisherByIds(List<Long> publisherIds, String selectProperties);
}
