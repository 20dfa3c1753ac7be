package kd.hdtc.hrdi.business.domain.monitor;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/**
 * <ul>
 *     <li> Title:         IIntWarnLogDomainService</li>
 * </ul>
 *
 */
public interface IIntWarnLogDomainService {

    /**
     * 生成接口预警日志对象
     *
     * @param numberList numberList
     * @param warnInfo   warnInfo
     * @return Dy obj
     */
    DynamicObject generateIntWarnLog(Collection<String> numberList, String warnInfo);

    /**
     * 保存接口预警日志
     *
     * @param intWarnLog 接口预警日志信息
     * @return 返回操作结果
     */
    OperationResult saveIntWarnLog(DynamicObject intWarnLog);

    /**
     * queryOneById
     *
     * @param intLogId  intLogId
     * @return {@link DynamicObject}
     */
    DynamicObject queryOneById(Long intLogId);

    /**
     * updateIntWarnLog
     *
     * @param intWarnLogId  intWarnLogId
     * @param errorInfo errorInfo
     */
    void updateIntWarnLog(Long intWarnLogId, String errorInfo);

}
