package kd.hdtc.hrdi.business.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.result.OperationResult;

/**
 * Turns data copy triggers on or off and runs the mapping for a single trigger.
 */
public interface IIscCopyTriggerDomainService {

    /**
     * 启用数据复制
     * @param dataCopyIds 数据复制Id
     * @return 操作结果
     */
    OperationResult enableTrigger(List<Long> dataCopyIds);

    /**
     * 禁用数据复制
     * @param dataCopyIds 数据复制Id
     * @return 操作结果
     */
    OperationResult disableTrigger(List<Long> dataCopyIds);

    /**
     * 数据复制主类执行方法
     * @param triggerId 触发器Id
     * @param sourceData 源数据
     * @param targetData 目标数据
     * @return 映射后的目标Map
     */
    Map<String, Object> execute(String triggerId, Map<String, Object> sourceData, Map<String, Object> targetData);
}
