/* Stand-in for the host platform (not part of the product): runs the named operation; save and delete go to the in-memory store. */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
                                                 OperateOption option) {
        List<Object> pks = new ArrayList<>();
        if ("save".equals(operationKey)) {
            SaveServiceHelper.save(dataEntities);
            for (DynamicObject obj : dataEntities) {
                pks.add(obj.getPkValue());
            }
            return success(pks);
        }
        for (DynamicObject obj : dataEntities) {
            pks.add(obj.getPkValue());
        }
        return executeOperate(operationKey, entityNumber, pks.toArray(), option);
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pkIds,
                                                 OperateOption option) {
        if ("delete".equals(operationKey)) {
            List<Object> pks = new ArrayList<>(Arrays.asList(pkIds));
            if (!pks.isEmpty()) {
                DeleteServiceHelper.delete(entityNumber, new QFilter[]{new QFilter("id", "in", pks)});
            }
            return success(pks);
        }
        throw new UnsupportedOperationException("stand-in: OperationServiceHelper.executeOperate(" + operationKey + ")");
    }

    private static OperationResult success(List<Object> pks) {
        OperationResult result = new OperationResult();
        result.setSuccessPkIds(pks);
        return result;
    }
}
