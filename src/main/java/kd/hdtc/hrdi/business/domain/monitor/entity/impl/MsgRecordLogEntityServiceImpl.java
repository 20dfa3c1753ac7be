/*
 * Creates, finds and updates message record logs in hrdi_msgrecordlog. The three save methods
 * share one path: a null check returning 0, then initMsgRecordLog for a new id, the number, the
 * interface source and the source system copied from intRelation. The bean is then serialised to
 * JSON as msgcontent, msgnumber and a type code are set ("1" event, "2" person, "3" common
 * submission), and the record is saved and its id returned. Lookups match on source, source
 * system, message number and type together. Status updates load or receive a record, set
 * operatestatus and save it.
 */
package kd.hdtc.hrdi.business.domain.monitor.entity.impl;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdi.business.domain.monitor.bean.CommonSubMsgRecordContentBean;
import kd.hdtc.hrdi.business.domain.monitor.bean.EventMsgRecordContentBean;
import kd.hdtc.hrdi.business.domain.monitor.bean.PersonSubMsgRecordContentBean;
import kd.hdtc.hrdi.business.domain.monitor.entity.IMsgRecordLogEntityService;
import kd.hdtc.hrdi.common.enums.MsgRecordLogStatusEnum;

/**
 * 消息记录日志
 *
 */
public class MsgRecordLogEntityServiceImpl extends AbstractBaseEntityService implements IMsgRecordLogEntityService {

    /**
     * Field list read by both getMsgRecordLog and updateEventMsgRecordLogStatus when loading a
     * record.
     */
    private static final String SELECT_PROPERTIES = "id,intsource,sourcesys,operatestatus,errorinfo," +
            "errorinfo_tag,entitycategory,msgnumber,msgcontent,msgcontent_tag,msgtype";

    public MsgRecordLogEntityServiceImpl() {
        super("hrdi_msgrecordlog");
    }

    @Override
    public Long getMsgRecordLogId(String msgType, String msgNumber, DynamicObject intRelation) {
        // Returns null when getMsgRecordLog finds nothing or is skipped because msgType or
        // intRelation is null.
        DynamicObject eventMsgRecordLog = getMsgRecordLog(msgType, msgNumber, intRelation);
        return eventMsgRecordLog == null ? null : eventMsgRecordLog.getLong("id");
    }

    @Override
    public DynamicObject getMsgRecordLog(String msgType, String msgNumber, DynamicObject intRelation) {
        // Only msgType and intRelation are checked; msgNumber goes into its filter as given.
        if (msgType == null || intRelation == null) {
            return null;
        }
        // intsource and sourcesys are the same two fields initMsgRecordLog copies from
        // intRelation, so a saved record can be found again by these filters plus its number and
        // type.
        QFilter intsourceFiter = new QFilter("intsource", "=", intRelation.get("intsource"));
        QFilter sourcesysFiter = new QFilter("sourcesys", "=", intRelation.get("sourcesys"));
        QFilter msgNumberfiter = new QFilter("msgnumber", "=", msgNumber);
        QFilter msgTypeFilter = new QFilter("msgtype", "=", msgType);
        return queryOne(SELECT_PROPERTIES, new QFilter[]{intsourceFiter, sourcesysFiter, msgNumberfiter, msgTypeFilter});
    }

    @Override
    public Long saveEventMsgRecordLog(EventMsgRecordContentBean eventMsgRecordContentBean, DynamicObject intRelation) {
        // Missing input gives 0 rather than null, unlike getMsgRecordLogId, which uses null for
        // "not found".
        if (eventMsgRecordContentBean == null || intRelation == null) {
            return 0L;
        }
        // The id is generated while building the record, before save, so the value returned below
        // is that generated id.
        DynamicObject msgRecordLog = getEventMsgRecordLog(eventMsgRecordContentBean, intRelation);
        save(msgRecordLog);
        return msgRecordLog.getLong("id");
    }

    @Override
    public Long saveCommonSubMsgRecordLog(CommonSubMsgRecordContentBean commonSubMsgRecordContentBean, DynamicObject intRelation) {
        if (commonSubMsgRecordContentBean == null || intRelation == null) {
            return 0L;
        }
        DynamicObject msgRecordLog = getCommonSubMsgRecordLog(commonSubMsgRecordContentBean, intRelation);
        save(msgRecordLog);
        return msgRecordLog.getLong("id");
    }

    /**
     * get common sub msg record log
     *
     * @param commonSubMsgRecordContentBean common sub msg record content bean
     * @param intRelation int relation
     * @return msg record log
     */
    private DynamicObject getCommonSubMsgRecordLog(CommonSubMsgRecordContentBean commonSubMsgRecordContentBean, DynamicObject intRelation) {
        DynamicObject msgRecordLog = initMsgRecordLog(intRelation);
        // Content is the fastjson text of the bean, stored through setBigText.
        DynamicObjectUtils.setBigText(msgRecordLog, "msgcontent", JSONObject.toJSONString(commonSubMsgRecordContentBean));
        msgRecordLog.set("msgnumber", commonSubMsgRecordContentBean.getNumber());
        // 通用提交：3
        msgRecordLog.set("msgtype", "3");
        // initMsgRecordLog has already set PROCESSING; this sets the same code again.
        msgRecordLog.set("operatestatus", MsgRecordLogStatusEnum.PROCESSING.getCode());
        return msgRecordLog;
    }

    @Override
    public boolean updateEventMsgRecordLogStatus(Long eventMsgRecordId, String errorInfo, boolean exception) {
        // If no record has this id, the method returns false without saving anything.
        DynamicObject msgRecordLog = queryOne(SELECT_PROPERTIES, eventMsgRecordId);
        if (msgRecordLog == null) {
            return false;
        }
        // Normalised first, so null, "" and any casing of "null" (e.g. "NULL") all count as no
        // error.
        errorInfo = errorInfoHandle(errorInfo);
        // Empty error gives FINISH; otherwise exception true gives SERVICE_EXCEPTION and false
        // gives ERROR, e.g. errorInfo "NULL" with exception true still gives FINISH.
        String code = MsgRecordLogStatusEnum.FINISH.getCode();
        if (StringUtils.isNotEmpty(errorInfo)) {
            code = exception ? MsgRecordLogStatusEnum.SERVICE_EXCEPTION.getCode() : MsgRecordLogStatusEnum.ERROR.getCode();
        }
        msgRecordLog.set("operatestatus", code);
        // The normalised text is stored, so a successful update overwrites earlier error text with
        // "".
        DynamicObjectUtils.setBigText(msgRecordLog, "errorinfo", errorInfo);
        save(msgRecordLog);
        return true;
    }


    /**
     * 将空或"null"的错误信息转为空串
     *
     * @param errorMsg 错误消息
     * @return {@link String}
     */
    private String errorInfoHandle(String errorMsg){
        return  StringUtils.isEmpty(errorMsg) || "null".equalsIgnoreCase(errorMsg)?"":errorMsg;
    }

    @Override
    public boolean updateMsgRecordLogStatus(DynamicObject msgRecordLog, MsgRecordLogStatusEnum msgRecordLogStatusEnum) {
        // Either argument null returns false and saves nothing.
        if (msgRecordLog == null || msgRecordLogStatusEnum == null) {
            return false;
        } else {
            msgRecordLog.set("operatestatus", msgRecordLogStatusEnum.getCode());
            save(msgRecordLog);
        }
        return true;
    }

    @Override
    public Long savePersonSubMsgRecordLog(PersonSubMsgRecordContentBean personSubMsgRecordContentBean, DynamicObject intRelation) {
        if (personSubMsgRecordContentBean == null || intRelation == null) {
            return 0L;
        }
        DynamicObject msgRecordLog = getPersonSubMsgRecordLog(personSubMsgRecordContentBean, intRelation);
        save(msgRecordLog);
        return msgRecordLog.getLong("id");
    }

    /**
     * 获取事件消息记录日志
     *
     * @param eventMsgRecordContentBean event消息记录内容bean
     * @param intRelation int关系
     * @return {@link DynamicObject}
     */
    private DynamicObject getEventMsgRecordLog(EventMsgRecordContentBean eventMsgRecordContentBean, DynamicObject intRelation) {
        DynamicObject msgRecordLog = initMsgRecordLog(intRelation);
        DynamicObjectUtils.setBigText(msgRecordLog, "msgcontent", JSONObject.toJSONString(eventMsgRecordContentBean));
        // Event records use the bean's event id as the message number instead of a task number.
        msgRecordLog.set("msgnumber", eventMsgRecordContentBean.getEventId());
        // 事件：1
        msgRecordLog.set("msgtype", "1");
        msgRecordLog.set("operatestatus", MsgRecordLogStatusEnum.PROCESSING.getCode());
        return msgRecordLog;
    }

    /**
     * 取得人员子消息记录日志
     *
     * @param personSubMsgRecordContentBean 人员子消息记录内容bean
     * @param intRelation 信息关系
     * @return {@link DynamicObject}
     */
    private DynamicObject getPersonSubMsgRecordLog(PersonSubMsgRecordContentBean personSubMsgRecordContentBean, DynamicObject intRelation) {
        DynamicObject msgRecordLog = initMsgRecordLog(intRelation);
        DynamicObjectUtils.setBigText(msgRecordLog, "msgcontent", JSONObject.toJSONString(personSubMsgRecordContentBean));
        msgRecordLog.set("msgnumber", personSubMsgRecordContentBean.getNumber());
        // 人员：2
        msgRecordLog.set("msgtype", "2");
        msgRecordLog.set("operatestatus", MsgRecordLogStatusEnum.PROCESSING.getCode());
        return msgRecordLog;
    }

    /**
     * 初始化消息记录日志
     *
     * @param intRelation int关系
     * @return {@link DynamicObject}
     */
    private DynamicObject initMsgRecordLog(DynamicObject intRelation) {
        DynamicObject msgRecordLog = generateEmptyDynamicObject();
        // The generated id is stored as the id and, in string form, as the number.
        Long msgRecordLogId = ID.genLongId();
        msgRecordLog.set("id", msgRecordLogId);
        msgRecordLog.set("number", msgRecordLogId.toString());
        // intRelation must not be null here; each public save method checks it before reaching
        // this call.
        msgRecordLog.set("intsource", intRelation.getDynamicObject("intsource"));
        final String sourceSys = "sourcesys";
        msgRecordLog.set(sourceSys, intRelation.getDynamicObject("sourcesys"));
        msgRecordLog.set("operatestatus", MsgRecordLogStatusEnum.PROCESSING.getCode());
        return msgRecordLog;
    }
}
