/* Stand-in for the host platform (not part of the product): runs the named operation; save (checking must-input fields), delete, enable and disable go to the in-memory store. */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
                                                 OperateOption option) {
        List<Object> pks = new ArrayList<>();
        if ("save".equals(operationKey)) {
            // the save validation: must-input fields filled; only valid objects are saved
            OperationResult result = new OperationResult();
            ValidateResult check = new ValidateResult();
            List<DynamicObject> valid = new ArrayList<>();
            for (DynamicObject obj : dataEntities) {
                String missing = missingMustInput(obj);
                if (missing == null) {
                    valid.add(obj);
                } else {
                    check.addErrorInfo(new OperateErrorInfo(obj.getPkValue(), missing + " is required"));
                }
            }
            result.getValidateResult().addValidateError(check);
            SaveServiceHelper.save(valid.toArray(new DynamicObject[0]));
            return result;
        }
        for (DynamicObject obj : dataEntities) {
            pks.add(obj.getPkValue());
        }
        return executeOperate(operationKey, entityNumber, pks.toArray(), option);
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pkIds,
                                                 OperateOption option) {
        if ("delete".equals(operationKey)) {
            if (pkIds.length > 0) {
                DeleteServiceHelper.delete(entityNumber, new QFilter[]{new QFilter("id", "in", Arrays.asList(pkIds))});
            }
            return new OperationResult();
        }
        if ("enable".equals(operationKey) || "disable".equals(operationKey)) {
            // sets the entity's "enable" field ("1"/"0") on every row; fails as a whole when a row is missing
            List<DynamicObject> rows = new ArrayList<>();
            for (Object pk : pkIds) {
                DynamicObject row = MemoryStore.loadReference(entityNumber, pk);
                if (row == null) {
                    OperationResult failed = new OperationResult();
                    failed.setSuccess(false);
                    failed.setMessage(entityNumber + " " + pk + " does not exist");
                    return failed;
                }
                row.set("enable", "enable".equals(operationKey) ? "1" : "0");
                rows.add(row);
            }
            SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
            return new OperationResult();
        }
        throw new UnsupportedOperationException("stand-in: OperationServiceHelper.executeOperate(" + operationKey + ")");
    }

    private static String missingMustInput(DynamicObject obj) {
        for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
            boolean must = p instanceof FieldProp ? ((FieldProp) p).isMustInput()
                : p instanceof BasedataProp && ((BasedataProp) p).isMustInput();
            if (!must) {
                continue;
            }
            Object v = obj.get(p.getName());
            if (v instanceof LocaleString) {
                v = ((LocaleString) v).getLocaleValue();
            }
            if (v == null || v.toString().trim().isEmpty()) {
                return p.getName();
            }
        }
        return null;
    }
}
