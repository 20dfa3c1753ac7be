package kd.hdtc.hrdi.business.domain.config;

/**
 * Reads and writes entries of the base config table, each identified by its number.
 */
public interface IHRDIBaseConfigDomainService {
    /**
     * 配置基础表方法，根据编码定位值
     * @param number 编码
     * @return  配置值
     */
    String queryBaseConfigValueByNumber(String number);

    /**
     * 获取字段超出标识后分表数量
     * @return 分表数量
     */
    String getSplitTableMaxCount();
    /**
     * Returns the raw string stored under "auto.generate.middle.table". Callers parse it
     * themselves.
     */
    String getAutoGenerateMidTableConfig();

    /**
     * Overwrites the value of the config entry with the given number. Entries are not created
     * here.
     */
    void updateBaseConfigValue(String number, String value);

    void updateAutoGenerateMidTableConfig(String value);
}
