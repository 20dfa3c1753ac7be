/*
 * Builds a new, unsaved interface log record from values a caller sets one at a time. Each setter
 * stores a single value and returns the builder, so calls can be chained in any order and build()
 * reads all values together at the end. build() creates an empty record from the interface log
 * entity service and looks up the interface source by entity number and the source system by
 * number. It then generates one id and fills every field, so any setter that was not called leaves
 * null in its field or lookup argument.
 */
package kd.hdtc.hrdi.business.domain.monitor.bo;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.id.ID;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.intgovern.IIntSourceDomainService;
import kd.hdtc.hrdi.business.domain.intgovern.IIntSourceSysDomainService;
import kd.hdtc.hrdi.business.domain.monitor.entity.IIntLogEntityService;

/**
 * <ul>
 *     <li> Title:         IntLogBuilder</li>
 *     <li> Description: 接口日志Builder</li>
 * </ul>
 *
 */
public class IntLogBuilder {


    /**
     * Provides the empty hrdi_intlog record that build() fills in; this and the two lookup
     * services declared below are all resolved once, in the constructor.
     */
    private final IIntLogEntityService iIntLogEntityService;

    public IntLogBuilder() {
        this.iIntLogEntityService = ServiceFactory.getService(IIntLogEntityService.class);
        this.iIntSourceDomainService = ServiceFactory.getService(IIntSourceDomainService.class);
        this.sourceSysDomainService = ServiceFactory.getService(IIntSourceSysDomainService.class);
    }

    private final IIntSourceDomainService iIntSourceDomainService;

    private final IIntSourceSysDomainService sourceSysDomainService;

    /**
     * 日志父类
     */
    private DynamicObject parent;

    /**
     * 实体标识
     */
    private String entityNumber;

    /**
     * 批次号
     */
    private String batchNumber;

    /**
     * 操作状态
     */
    private String operateStatus;

    /**
     * 错误信息
     */
    private String errorInfo;

    /**
     * 数据量
     */
    private Long dataCount;

    /**
     * 数据范围指定区间，其他：开始
     */
    private String startNumber;

    /**
     * 数据范围指定区间，其他：结束
     */
    private String endNumber;

    /**
     * 数据范围指定区间，其他：离散
     */
    private List<String> selectNumberList;

    /**
     * 数据来源系统
     */
    private String sourceSys;

    /**
     * setParent
     *
     * @param parent parent
     */
    public IntLogBuilder setParent(DynamicObject parent) {
        this.parent = parent;
        return this;
    }

    /**
     * setEntityNumber
     *
     * @param entityNumber entityNumber
     */
    public IntLogBuilder setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
        return this;
    }

    /**
     * setBatchNumber
     *
     * @param batchNumber batchNumber
     */
    public IntLogBuilder setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
        return this;
    }

    /**
     * setSourceSys
     *
     * @param sourceSys sourceSys
     */
    public IntLogBuilder setSourceSys(String sourceSys) {
        this.sourceSys = sourceSys;
        return this;
    }

    /**
     * setOperateStatus
     *
     * @param operateStatus operateStatus
     */
    public IntLogBuilder setOperateStatus(String operateStatus) {
        this.operateStatus = operateStatus;
        return this;
    }

    /**
     * setErrorInfo
     *
     * @param errorInfo errorInfo
     */
    public IntLogBuilder setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
        return this;
    }

    /**
     * setDataCount
     *
     * @param dataCount dataCount
     */
    public IntLogBuilder setDataCount(Long dataCount) {
        this.dataCount = dataCount;
        return this;
    }

    /**
     * setStartNumber
     *
     * @param startNumber startNumber
     */
    public IntLogBuilder setStartNumber(String startNumber) {
        this.startNumber = startNumber;
        return this;
    }

    /**
     * setEndNumber
     *
     * @param endNumber endNumber
     */
    public IntLogBuilder setEndNumber(String endNumber) {
        this.endNumber = endNumber;
        return this;
    }

    /**
     * setSelectNumberList
     *
     * @param selectNumberList selectNumberList
     */
    public IntLogBuilder setSelectNumberList(List<String> selectNumberList) {
        this.selectNumberList = selectNumberList;
        return this;
    }

    /**
     * build intlog
     *
     * @return intlog
     */
    public DynamicObject build() {
        // build() returns the record without calling any save method, so persisting it is left to
        // the caller.
        DynamicObject intLog = iIntLogEntityService.generateEmptyDynamicObject();
        // Only the first source returned is used; a null or empty result leaves intsource null.
        DynamicObject[] intSources = iIntSourceDomainService.queryIntSourceByEntityNumbers(Collections.singletonList(this.entityNumber));
        DynamicObject sourceSys = this.sourceSysDomainService.queryByNumber(this.sourceSys);
        // The same generated value becomes both id and number, so a log's number always equals its
        // id, e.g. id 1234 gives number 1234.
        long id = ID.genLongId();
        intLog.set("id", id);
        intLog.set("number", id);
        intLog.set("parent", this.parent);
        intLog.set("intsource", ArrayUtils.isNotEmpty(intSources) ? intSources[0] : null);
        intLog.set("batchnumber", this.batchNumber);
        intLog.set("operatestatus", this.operateStatus);
        // Error text is written through DynamicObjectUtils.setBigText rather than a plain set,
        // unlike the other fields.
        DynamicObjectUtils.setBigText(intLog, "errorinfo", this.errorInfo);
        intLog.set("datacount", this.dataCount);
        intLog.set("startnumber", this.startNumber);
        intLog.set("endnumber", this.endNumber);
        // With a null or empty list, neither selectnumber field is set here.
        if (CollectionUtils.isNotEmpty(this.selectNumberList)) {
            // Values are comma-joined, e.g. ["A01","A02"] becomes "A01,A02", and the full text
            // goes to selectnumber_tag.
            String selectNumber = String.join(",", selectNumberList);
            intLog.set("selectnumber_tag", selectNumber);
            // Only selectnumber is capped at 255 characters: a 300-character join keeps its first
            // 255, while shorter text is stored whole.
            intLog.set("selectnumber", selectNumber.length() >= 255 ? selectNumber.substring(0, 255) : selectNumber);
        }
        // Each new log starts with zero retries and takes the moment of build() as its transfer
        // start time.
        intLog.set("retrycount", 0L);
        intLog.set("transtarttime", new Date());
        intLog.set("sourcesys",sourceSys);
        return intLog;

    }


}
