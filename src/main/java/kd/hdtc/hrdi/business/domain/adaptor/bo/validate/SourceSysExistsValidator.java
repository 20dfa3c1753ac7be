/*
 * Fails each intermediate-table row whose hrdisourcesys number is not among the keys returned by
 * the source-system lookup. All distinct numbers in the batch are gathered first, so the domain
 * service is queried once for the whole map. Each row is then checked against the returned keys
 * and gets a message naming its own value.
 */
package kd.hdtc.hrdi.business.domain.adaptor.bo.validate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.intgovern.IIntSourceSysDomainService;

/**
 * 校验来源系统是否存在
 */
public class SourceSysExistsValidator implements IMidTableDataValidator {

    private final IIntSourceSysDomainService iIntSourceSysDomainService =
        ServiceFactory.getService(IIntSourceSysDomainService.class);
    private final String SOURCE_SYS_EXISTS_ERROR =
        ResManager.loadKDString("字段(来源系统)的值(%s)不存在或已删除。", "SourceSysExistsValidator_0", "hdtc-hrdi-business", new Object[0]);

    @Override
    public Map<Long, String> validate(Map<DynamicObject, List<DynamicObject>> dynMap) {

        // 来源系统编码集合
        Set<String> sourceSysSet = new HashSet<>(16);
        dynMap.forEach((bizDyn, midDynList) -> {
            midDynList.forEach(midDyn -> {
                // Duplicates collapse, so ten rows holding "S1" send "S1" to the lookup only once.
                sourceSysSet.add(midDyn.getString("hrdisourcesys"));
            });
        });

        // 查询来源系统信息
        Map<String, DynamicObject> sourceSystemsMap =
            iIntSourceSysDomainService.querySourceSysByNumberList(sourceSysSet);
        Set<String> sourceSysNumberSet = sourceSystemsMap.keySet();

        // 返回结果
        Map<Long, String> resultMap = new HashMap<>(16);
        dynMap.forEach((bizDyn, midDynList) -> {
            midDynList.forEach(midDyn -> {
                String sourceSysNumber = midDyn.getString("hrdisourcesys");
                // 来源系统不存在
                if (!sourceSysNumberSet.contains(sourceSysNumber)) {
                    // The single %s receives the row's raw number, so "S9" yields the message with
                    // S9 inside the parentheses.
                    String errorInfo = String.format(Locale.ROOT, SOURCE_SYS_EXISTS_ERROR, sourceSysNumber);
                    resultMap.put(midDyn.getLong("id"), errorInfo);
                }
            });
        });
        return resultMap;
    }
}
