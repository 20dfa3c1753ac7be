/*
 * Runs one synchronization request. The input rows are turned into entity objects, and the objects
 * that fail validation are removed. Operator and time fields are stamped on the rest. The
 * remaining objects go through the common operation service, and its result is merged with the
 * validation errors. The four fields are set once by the constructor and only read by sync and its
 * helpers, and the subclasses add nothing to this flow.
 */
package kd.hdtc.hrdi.business.domain.adaptor.basedata.handle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.business.handle.MapHandleEntity;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;

public abstract class AbstractBaseDataSyncHandle implements IBaseDataSyncHandle {

    private static final Log LOG = LogFactory.getLog(AbstractBaseDataSyncHandle.class);

    /**
     * Obtained when the handle is created; sync uses it to run the requested operation on the
     * surviving objects.
     */
    private final IBaseCommonDomainService iBaseCommonDomainService = ServiceFactory.getService(IBaseCommonDomainService.class);

    protected String entityNumber;

    protected String opType;

    protected String uniqueField;

    /**
     * Raw input rows: sync converts them to objects, and validation reads them again to pair each
     * row with its object by the unique field.
     */
    protected List<Map<String, Object>> data;

    public AbstractBaseDataSyncHandle(String entityNumber, String opType, String uniqueField, List<Map<String, Object>> data) {
        this.entityNumber = entityNumber;
        this.opType = opType;
        this.uniqueField = uniqueField;
        this.data = data;
    }

    @Override
    public Map<String, String> sync(){
        LOG.info("BaseDataSyncHandle sync start");
        // The entity metadata and unique field let MapHandleEntity build objects from the row
        // maps.
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        MapHandleEntity mapOpHandleEntity = new MapHandleEntity(entityNumber, uniqueField , dataEntityType);
        // This list is later shrunk in place by doFailDataHandle, so the operation only receives
        // objects without validation errors.
        List<DynamicObject> baseDataDynList = mapOpHandleEntity.handleData(data);
        //校验
        Map<String, String> resultMap = doValidateHandle(baseDataDynList);
        //更新创建人、创建时间、修改人、修改时间
        updateOperateInfo(baseDataDynList);
        // The logged size is taken after failing objects were removed.
        LOG.info("BaseDataSyncHandle sync baseDataDynList size:{}",baseDataDynList.size());
        // The result is either passed through, or a single "allFailed" entry is spread over the
        // object ids by parseResult.
        Map<String, String> opResultMap = iBaseCommonDomainService.commonCallOp(opType, entityNumber, baseDataDynList);
        Map<String, String> newOpResultMap = parseResult(opResultMap,baseDataDynList);
        // Validation errors are added last, so for an id present in both maps the validation
        // message replaces the operation message.
        if (CollectionUtils.isNotEmpty(resultMap)){
            newOpResultMap.putAll(resultMap);
        }
        return newOpResultMap;
    }

    /**
     * For example, {"allFailed": "m"} with objects whose ids are 1 and 2 becomes {"1": "m", "2":
     * "m"}, and the "allFailed" key itself is dropped.
     */
    private Map<String, String> parseResult(Map<String, String> opResultMap,List<DynamicObject> dynList) {
        boolean allFailed = opResultMap.containsKey("allFailed");
        if (!allFailed){
            return opResultMap;
        }
        Map<String, String> newOpResultMap = new HashMap<>(16);
        String msg = opResultMap.get("allFailed");
        dynList.forEach(dyn -> newOpResultMap.put(dyn.getString("id"), msg));
        return newOpResultMap;
    }

    /**
     * Returns the error map keyed by object id and, as a side effect, removes the failing objects
     * from the caller's list.
     */
    private Map<String, String> doValidateHandle(List<DynamicObject> baseDataDynList) {
        BaseDataValidateHandle handle = new BaseDataValidateHandle(baseDataDynList, this.data, this.uniqueField);
        Map<String, String> resultMap = handle.validate();
        this.doFailDataHandle(baseDataDynList, resultMap);
        return resultMap;
    }

    private void doFailDataHandle(List<DynamicObject> baseDataDynList, Map<String, String> errorMap) {
        // Failures are collected first and removed afterwards, so the list is not modified while
        // forEach walks it.
        List<DynamicObject> failDynList = new ArrayList<>(10);
        baseDataDynList.forEach(baseDataDyn -> {
            // Error keys are compared as decimal id strings, so id 1001 matches key "1001".
            if (errorMap.containsKey(baseDataDyn.getLong("id") + "")) {
                failDynList.add(baseDataDyn);
            }
        });
        baseDataDynList.removeAll(failDynList);
    }

    /**
     * 更新创建人、创建时间、修改人、修改时间信息
     */
    private void updateOperateInfo(List<DynamicObject> dys) {
        if (CollectionUtils.isNotEmpty(dys)){
            // The field list comes from the first object's entity type, so all objects are taken
            // to share one entity; an empty list skips stamping entirely.
            List<String> fieldNumberList = MetadataUtils.getFieldNumberList(dys.get(0).getDataEntityType().getName());
            dys.forEach(dy -> {
                if (fieldNumberList.contains("modifier")) {
                    // Modifier and modifytime are set on every record, creator and createtime only
                    // on records that are not stored yet.
                    dy.set("modifier_id", RequestContext.get().getCurrUserId());
                }
                // getFromDatabase is false for objects not loaded from storage, so only new
                // records get a creator, and loaded records keep their stored one.
                if (fieldNumberList.contains("creator") && !dy.getDataEntityState().getFromDatabase()) {
                    dy.set("creator_id", RequestContext.get().getCurrUserId());
                }
                if (fieldNumberList.contains("modifytime")) {
                    // A new Date is made per object, so objects in one batch may get slightly
                    // different times.
                    dy.set("modifytime", new Date());
                }
                if (fieldNumberList.contains("createtime") && !dy.getDataEntityState().getFromDatabase()) {
                    dy.set("createtime", new Date());
                }
            });
        }
    }
}
