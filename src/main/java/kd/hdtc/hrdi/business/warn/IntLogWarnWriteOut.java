/*
 * Runs after a warning fires and turns the warned interface logs into one warn-log record. The
 * warned log numbers are collected from the result rows, and a warn log is generated under a new
 * id and saved. Its id goes into the context for IntLogWarnMessageCompiler's link and update, and
 * the logs are then marked as warned.
 */
package kd.hdtc.hrdi.business.warn;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnWriteOut;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.monitor.IIntLogDomainService;
import kd.hdtc.hrdi.business.domain.monitor.IIntWarnLogDomainService;
import kd.hdtc.hrdi.common.enums.WarnStatusEnum;

/**
 *
 * 预警数据写回自定义接口日志中
 *
 **/
public class IntLogWarnWriteOut implements IEarlyWarnWriteOut {

	private static final Log LOGGER = LogFactory.getLog(IntLogWarnWriteOut.class);

	private final IIntWarnLogDomainService iIntWarnLogDomainService = ServiceFactory.getService(IIntWarnLogDomainService.class);
	private final IIntLogDomainService iIntLogDomainService = ServiceFactory.getService(IIntLogDomainService.class);

	/**
	 * 此接口用于在预警后，将预警结果处理落库，回写数据或其他操作
	 */
	@Override
	public void writeOut(DynamicObjectCollection retMap, EarlyWarnContext earlyWarnContext) {
		// 预警的数据
		DynamicObjectCollection warnDataList = earlyWarnContext.getWarnDataList();
		// With no warning data, nothing is created or updated, and downstream code finds no
		// intWarnLogId.
		if (CollectionUtils.isEmpty(warnDataList)) {
			LOGGER.warn("warnDataList is empty");
		} else {
			// 将已预警的接口日志number放入set中
			Set<String> intNumberSet = retMap.stream().map(dy -> dy.getString("number")).collect(Collectors.toSet());
			// 生成预警记录表记录
			DynamicObject intWarnLog = iIntWarnLogDomainService.generateIntWarnLog(intNumberSet, String.valueOf(ID.genLongId()));
			// The id is stored before saving, so the message compiler can build its link from this
			// context entry.
			earlyWarnContext.getCustomDataMap().put("intWarnLogId", intWarnLog.getLong("id"));
			// 保存预警记录表记录
			iIntWarnLogDomainService.saveIntWarnLog(intWarnLog);
			// 更新预警状态
			iIntLogDomainService.updateIntLogWarnStatus(intNumberSet, WarnStatusEnum.WARNED);
		}
	}
}
