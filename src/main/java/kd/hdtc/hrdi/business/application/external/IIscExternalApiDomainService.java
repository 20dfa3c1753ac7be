package kd.hdtc.hrdi.business.application.external;

import java.util.List;
import java.util.Map;

/**
 * Bridges calls into the backend business service and shapes its errors into the data center
 * return format.
 */
public interface IIscExternalApiDomainService {

    /**
     * 后台调用业务计算流方法
     * @param retType 返回值类型:json,map
     * @param args 服务方法参数
     * @return 结果
     */
    Object invokeBizService(String retType, Object... args);

    /**
     * 转化为数据中心后台方法错误信息
     * @param data 数据中心后台方法返回值
     * @return 错误信息
     */
    String getErrorInfo(Map<String, Object> data);

    /**
     * 把errorInfos错误信息,转换为数据中心后台方法返回值类型
     *
     * @param retType 返回值类型
     * @param msgList 错误集合
     * @param tag     标签
     * @param context 文件标签
     * @return 后台方法返回值
     */
    List<Map<String, Object>> toExternalApiMapList(String retType, List<String> msgList, String tag, String context);
}
