/*
 * Runs as a scheduled job that retries message-record logs. The log ids come from the job
 * parameters. Each loaded record is passed to the domain service's retry, and progress is reported
 * after every record. The final progress report is always 99, whether the job succeeded, found
 * nothing, had bad parameters or hit an exception.
 */
package kd.hdtc.hrdi.business.task.msgrecordlog;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.monitor.IMsgRecordLogDomainService;
import kd.hdtc.hrdi.business.domain.monitor.entity.IMsgRecordLogEntityService;

/**
 *消息日志重试任务
 **/
public class MsgRecordLogTask extends AbstractTask {
	private static Log LOG = LogFactory.getLog(MsgRecordLogTask.class);

	/**
	 * These are the fields loaded for each log before retry, and handleMsgRecordLogRetry only sees
	 * these properties.
	 */
	private static final String DEFAULT_PROPERTIES =
			"id,intsource,sourcesys,operatestatus,errorinfo,errorinfo_tag,entitycategory,msgnumber,msgcontent,msgcontent_tag,msgtype";

	private final IMsgRecordLogEntityService msgRecordLogEntityService = ServiceFactory.getService(IMsgRecordLogEntityService.class);
	private final IMsgRecordLogDomainService msgRecordLogDomainService = ServiceFactory.getService(IMsgRecordLogDomainService.class);

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
		LOG.info("the MsgRecordLogTask start time: {}", System.currentTimeMillis());

		// The key must hold a List<Long>. When the key is missing, the job only reports progress
		// 99 and ends.
		Object paramData = params.get("msgRecordLogIds");
		if (paramData == null) {
			LOG.error("the MsgRecordLogTask params has error,msgRecordLogIds is {}", paramData);
			doFinish();
			return;
		}
		List<Long> ids = (List<Long>) (paramData);
		try {
			// Ids that match no record are simply absent from the result, so totalCount can be
			// smaller than ids.size().
			DynamicObject[] msgRecordLogs = msgRecordLogEntityService.query(DEFAULT_PROPERTIES, ids.toArray(new Object[0]));
			if (ArrayUtils.isNotEmpty(msgRecordLogs)) {
				int totalCount = msgRecordLogs.length;
				AtomicInteger handleCount = new AtomicInteger();
				// The try block wraps the whole loop, so an exception on one record stops the
				// records after it. The exception is only logged, and the job still finishes
				// normally.
				Stream.of(msgRecordLogs).forEach(msgRecordLog -> {
					msgRecordLogDomainService.handleMsgRecordLogRetry(msgRecordLog);
					handleCount.getAndIncrement();
					feedbackProgress(getProgressValue(totalCount,handleCount.get()));
				});
			}
		} catch (Exception exception) {
			LOG.error(exception);
		}
		doFinish();
	}

	private void doFinish() {
		feedbackProgress(99);
	}

	/**
	 * Returns the share handled as a whole percent, kept below 100 when everything is done. With
	 * total 3 and count 1, the ratio 0.33 becomes 33. With count 3, the ratio 1.00 becomes 100,
	 * which the final branch turns into 99. A zero total also gives 99.
	 */
	private int getProgressValue(int totalCount, int count) {
		BigDecimal countBig = new BigDecimal(count);
		BigDecimal totalBig = new BigDecimal(totalCount);
		if(totalBig.compareTo(new BigDecimal(0)) == 0){
			return 99;
		}
		if(count == 0){
			return count;
		}
		// The ratio is rounded half-up to two decimals before scaling, so the percentage has
		// whole-number steps.
		BigDecimal result = countBig.divide(totalBig,2,BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100));
		if(result.compareTo(new BigDecimal(100)) == 0 && totalBig.subtract(countBig).compareTo(new BigDecimal(0)) == 0){
			return 99;
		}
		return result.intValue();
	}

}
