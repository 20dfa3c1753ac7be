package kd.hdtc.hrdi.business.domain.adaptor;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncResultBo;

/**
 * 集成同步服务
 *
 */
public interface IBizSyncDomainService {

    /**
     *  同步数据
     *
     * @param entityNumber 实体
     * @param syncType     同步类型
     * @param messageIds   消息id
     * @param data         同步数据
     * @param writeType    替换场景
     * @return 同步结果
     */
    BizDataSyncResultBo bizSync(String entityNumber, String syncType, List<Long> messageIds, DynamicObject[] data, String writeType);

    /**
     *  同步数据
     *
     * @param entityNumber 实体
     * @param syncType     同步类型
     * @param data         同步数据
     * @param writeType    替换场景
     * @return 同步结果
     */
    BizDataSyncResultBo bizSyncWithNoSaveMidTable(String entityNumber, String syncType, DynamicObject[] data, String writeType);

    /**
     * 数据重试集成
     *
     * @param messageId 消息id
     * @param sceneRule 场景规则
     * @param entityNumber 实体
     * @param syncTypeStr 操作类型
     * @param writeType 替换场景
     * @param presetRuleFields 预置字段
     * @return 结果
     */
    BizDataSyncResultBo bizRetrySync(Long messageId, DynamicObject sceneRule, String entityNumber, String syncTypeStr, String writeType, String presetRuleFields);


}
