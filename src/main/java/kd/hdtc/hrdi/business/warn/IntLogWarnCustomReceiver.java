/*
 * Chooses who receives an interface-status warning. It takes the ids of the warned interface-log
 * rows, loads those logs, and returns the distinct ids of their last modifiers.
 */
package kd.hdtc.hrdi.business.warn;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnCustomReceiver;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.monitor.IIntLogDomainService;

/**
 *
 * 接口状态预警接收人配置<br/>
 **/
public class IntLogWarnCustomReceiver implements IEarlyWarnCustomReceiver {
	private final IIntLogDomainService iIntLogDomainService = ServiceFactory.getService(IIntLogDomainService.class);

	@Override
	public List<Long> getReceiverIds(EarlyWarnContext context, DynamicObject[] earlyWarnBizObjSet) {
		// With no warning data, this empty list is returned unchanged.
		List<Long> receiverIdList = new ArrayList<>(10);
		// 获取预警数据
		DynamicObjectCollection warnDataList = context.getWarnDataList();
		// 无预警数据时返回空的接收人列表
		if (CollectionUtils.isNotEmpty(warnDataList)) {
			// 获取预警数据ID集合，用于查询预警接收人
			Long[] intLogIds = warnDataList.stream().map(dy -> dy.getLong("id")).toArray(Long[]::new);
			// Only the modifier id is loaded. Logs modified by users 5, 5 and 7 yield [5, 7].
			DynamicObject[] intLogs = iIntLogDomainService.query("id,modifier.id", intLogIds);
			// 返回改接口日志的修改人，作为预警接收人
			receiverIdList = Stream.of(intLogs).map(dy -> dy.getLong("modifier.id")).distinct().collect(Collectors.toList());
		}
		return receiverIdList;
	}
}
