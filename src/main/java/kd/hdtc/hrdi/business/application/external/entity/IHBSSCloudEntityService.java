package kd.hdtc.hrdi.business.application.external.entity;

import java.util.List;

/**
 * HR云服务类接口
 *
 *
 */
public interface IHBSSCloudEntityService {

    /**
     * 查询HR云标识列表
     *
     * @return
     */
    List<String> queryHRCloudId();
}
