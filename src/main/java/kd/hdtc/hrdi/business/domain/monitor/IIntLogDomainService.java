package kd.hdtc.hrdi.business.domain.monitor;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdi.common.enums.WarnStatusEnum;

/**
 * <ul>
 *     <li> Title:         IIntLogDomainService</li>
 * </ul>
 *
 */
public interface IIntLogDomainService {

    /**
     * saveIntLog
     *
     * @param intLog  intLog
     */
    void saveIntLog(DynamicObject intLog);

    /**
     * queryOneById
     *
     * @param id  id
     * @return {@link DynamicObject}
     */
    DynamicObject queryOneById(Long id);

    /**
     * query
     *
     * @param selectProperties  selectProperties
     * @param id  id
     * @return {@link DynamicObject[]}
     */
    DynamicObject[] query(String selectProperties, Object[] id);

    /**
     * queryListByParentIdList
     *
     * @param parentIdList  parentIdList
     * @return {@link DynamicObject[]}
     */
    DynamicObject[] queryListByParentIdList(List<Long> parentIdList);

    /**
     * queryListByNumberList
     *
     * @param numberList  numberList
     * @return {@link DynamicObject[]}
     */
    DynamicObject[] queryListByNumberList(Collection<String> numberList);

    /**
     * queryWithErrorParentIntLogIdList
     *
     * @param parentIntLogIdList  parentIntLogIdList
     * @return {@link Set<Long>}
     */
    Set<Long> queryWithErrorParentIntLogIdList(List<Long> parentIntLogIdList);

    /**
     * updateIntLog
     *
     * @param intLogId       intLogId
     * @param operateStatus  operateStatus
     * @param errorInfo      errorInfo
     * @param transStartTime transStartTime
     */
    void updateIntLog(Long intLogId, String operateStatus, String errorInfo, Date transStartTime);

    /**
     * updateIntLogRetryCount
     *
     * @param intLog intLog
     */
    void updateIntLogRetryCount(DynamicObject intLog);

    /**
     * updateIntLogWarnStatus
     *
     * @param numberList numberList
     * @param warnStatus warnStatus
     */
    void updateIntLogWarnStatus(Collection<String> numberList, WarnStatusEnum warnStatus);

    /**
     * query need retry
     *
     * @param queryFilters query filters
     * @param retryTimes retry times
     * @param pageSize page size
     * @return int log
     */
    DynamicObject[] queryNeedRetryIntLogList(QFilter[] queryFilters, int retryTimes, int pageSize);

    /**
     * handle int log retry
     *
     * @param intLog int log
     */
    void handleIntLogRetry(DynamicObject intLog);

}
