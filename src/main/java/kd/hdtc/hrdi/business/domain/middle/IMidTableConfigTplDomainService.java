/*
 * Declares the app id lookup and a set of field names for each business entity, taken from the
 * config template.
 */
package kd.hdtc.hrdi.business.domain.middle;

import java.util.List;
import java.util.Set;

/**
 * 中间表配置模板
 */
public interface IMidTableConfigTplDomainService {

    /**
     * 获取支持中间表的应用
     *
     * @return 应用列表
     */
    List<String> getBizAppIds();

    Set<String> getMustFieldsByBizNumber(String bizEntityNumber);

}
