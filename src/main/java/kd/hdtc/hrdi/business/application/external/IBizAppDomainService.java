package kd.hdtc.hrdi.business.application.external;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Contract for reading business application data; implementations decide which apps count as HR
 * apps and how HDTC itself is left out.
 */
public interface IBizAppDomainService {

    /**
     * 获取当前系统所有业务应用ID
     * @return List<String> appIdList
     */
    List<String> getHrAppIdsWithoutHDTC();

    /**
     * 获取当前系统所有业务应用上云登记标识
     *
     * @return List<String> appIdList
     */
    List<String> getHrCloudIdsWithoutHDTC();

    /**
     * 根据应用ID获取应用主数据
     * @param appId 应用ID
     * @return 应用主数据
     */
    DynamicObject getBizApp(String appId);

    /**
     * 根据应用ID获取开发商和国家默认参数
     * @return 开发商和国家字段的值，两个key有一个为业务字段空值,说明参数设置时没有设置开发商或国家的值
     */
    Map<String, Object> getBizAppId(Set<String> appId);
}
