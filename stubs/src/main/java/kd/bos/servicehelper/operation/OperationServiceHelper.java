/* Stand-in for the host platform (not part of the product): runs the named operation on the in-memory store. save, submit
 * (status B) and audit (status C) save the given objects, checking must-input fields; confirmchange and
 * confirmchangenoaudit save a new version (its boid set) as the current one of its business object, confirmchange audited.
 * By primary key: unsubmit (status A), enable, disable, his_disable and job_disable_confirm (enable 1/0), delete.
 * Each object or key that fails gets its own error; an operation the stand-in does not know fails as a whole. */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OperationServiceHelper {
    /** The field and value each operation writes. */
    private static final Map<String, String[]> WRITES = new HashMap<>();

    static {
        WRITES.put("submit", new String[]{"status", "B"});
        WRITES.put("audit", new String[]{"status", "C"});
        WRITES.put("confirmchange", new String[]{"status", "C"});
        WRITES.put("unsubmit", new String[]{"status", "A"});
        WRITES.put("enable", new String[]{"enable", "1"});
        WRITES.put("disable", new String[]{"enable", "0"});
        WRITES.put("his_disable", new String[]{"enable", "0"});
        WRITES.put("job_disable_confirm", new String[]{"enable", "0"});
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
                                                 OperateOption option) {
        boolean confirm = "confirmchange".equals(operationKey) || "confirmchangenoaudit".equals(operationKey);
        if (!confirm && !Arrays.asList("save", "submit", "audit").contains(operationKey)) {
            List<Object> pks = new ArrayList<>();
            for (DynamicObject obj : dataEntities) {
                pks.add(obj.getPkValue());
            }
            return executeOperate(operationKey, entityNumber, pks.toArray(), option);
        }
        // the save validation: must-input fields filled; only valid objects are saved
        OperationResult result = new OperationResult();
        ValidateResult check = new ValidateResult();
        List<DynamicObject> valid = new ArrayList<>();
        for (DynamicObject obj : dataEntities) {
            write(obj, operationKey);
            String missing = missingMustInput(obj);
            if (missing == null) {
                valid.add(obj);
            } else {
                check.addErrorInfo(new OperateErrorInfo(obj.getPkValue(), missing + " is required"));
            }
        }
        result.getValidateResult().addValidateError(check);
        for (DynamicObject version : confirm ? valid : new ArrayList<DynamicObject>()) {
            // the other versions of its business object stop being current
            Object boid = version.get("boid");
            DynamicObject[] others = BusinessDataServiceHelper.load(entityNumber, "iscurrentversion",
                new QFilter[]{new QFilter("boid", "=", boid).or(new QFilter("id", "=", boid))});
            for (DynamicObject other : others) {
                other.set("iscurrentversion", false);
            }
            SaveServiceHelper.save(others);
            version.set("iscurrentversion", true);
        }
        SaveServiceHelper.save(valid.toArray(new DynamicObject[0]));
        return result;
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pkIds,
                                                 OperateOption option) {
        OperationResult result = new OperationResult();
        if (!"delete".equals(operationKey) && !WRITES.containsKey(operationKey)) {
            result.setSuccess(false);
            result.setMessage("operation " + operationKey + " of " + entityNumber + " is not known");
            return result;
        }
        ValidateResult check = new ValidateResult();
        List<DynamicObject> rows = new ArrayList<>();
        for (Object pk : pkIds) {
            DynamicObject row = MemoryStore.loadReference(entityNumber, pk);
            if (row == null && !"delete".equals(operationKey)) {
                check.addErrorInfo(new OperateErrorInfo(pk, entityNumber + " " + pk + " does not exist"));
            } else if (row != null) {
                write(row, operationKey);
                rows.add(row);
            }
        }
        result.getValidateResult().addValidateError(check);
        if (!"delete".equals(operationKey)) {
            SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        } else if (pkIds.length > 0) {
            DeleteServiceHelper.delete(entityNumber, new QFilter[]{new QFilter("id", "in", Arrays.asList(pkIds))});
        }
        return result;
    }

    private static void write(DynamicObject obj, String operationKey) {
        String[] write = WRITES.get(operationKey);
        if (write != null) {
            obj.set(write[0], write[1]);
        }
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
