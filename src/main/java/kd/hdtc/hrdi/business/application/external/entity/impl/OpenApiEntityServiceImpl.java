/*
 * Manages OpenAPI script definitions in openapi_scriptapi. It builds empty objects and entry rows,
 * saves a batch through the platform save operation and deletes rows by number. Each write runs in
 * its own new transaction. Before deletion, ids are resolved so that clearCache can evict the API
 * model and ACL cache entries for each URL format first.
 */
package kd.hdtc.hrdi.business.application.external.entity.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.base.acl.ApilAclManager;
import kd.bos.openapi.base.util.LocalCacheUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hdtc.hrdbs.business.entity.AbstractBaseEntityService;
import kd.hdtc.hrdi.business.application.external.entity.IOpenApiEntityService;
import kd.hdtc.hrdi.common.exception.HRDIBizException;

/**
 * 描述：OpenApi表
 */
public class OpenApiEntityServiceImpl extends AbstractBaseEntityService implements IOpenApiEntityService {

    private static Log LOG = LogFactory.getLog(OpenApiEntityServiceImpl.class);

    public OpenApiEntityServiceImpl() {
        super("openapi_scriptapi");
    }

    @Override
    public DynamicObject generateEmptyDynamicObject() {
        // Public override delegating to the base class's empty-object builder.
        return super.generateEmptyDynamicObject();
    }

    @Override
    public DynamicObject generateEmptyEntryDynamicObject(String entryEntity) {
        // Builds an empty row for the named entry entity through the inherited helper.
        return hrBaseServiceHelper.generateEmptyEntryDynamicObject(entryEntity);
    }

    @Override
    public void deleteByNumberSet(Set<String> numberSet) {
        // Ids are read before the delete, because afterwards the rows are gone; no matches give an
        // empty list, and clearCache then returns at once.
        DynamicObject[] openApiArray = query("id", new QFilter[]{new QFilter("number", "in", numberSet)});
        List<Long> idList = Arrays.stream(openApiArray)
                .map(openApi -> openApi.getLong("id"))
                .collect(Collectors.toList());
        TXHandle txHandle = null;
        try {
            // requiresNew runs the cache eviction and delete apart from the caller's transaction.
            txHandle = TX.requiresNew();
            this.clearCache(idList);
            DeleteServiceHelper.delete(this.entityNumber, new QFilter[]{new QFilter("number", "in", numberSet)});
        } catch (Exception ex) {
            if (txHandle != null) {
                txHandle.markRollback();
            }
            LOG.error("openApi delete error", ex);
        } finally {
            // The null check covers a failure in TX.requiresNew itself, before any handle exists.
            if (txHandle != null) {
                txHandle.close();
            }
        }
    }

    @Override
    public boolean opSave(List<DynamicObject> openApiDyList) {
        OperateOption option = OperateOption.create();
        // 设置是否校验当前用户对单据的数据权限
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        // Opened before try, so the finally block always has a handle to close.
        TXHandle txHandle = TX.requiresNew();
        OperationResult operationResult;
        try {
            List<String> numbers = openApiDyList.stream()
                    .map(dy -> dy.getString("number"))
                    .collect(Collectors.toList());
            LOG.info("opSave start param:{}", String.join(",", numbers));
            operationResult = OperationServiceHelper.executeOperate("save", this.entityNumber,
                    openApiDyList.toArray(new DynamicObject[0]), option);
        } catch (Exception ex) {
            txHandle.markRollback();
            LOG.error("openApi opSave error", ex);
            // Only an exception from the save returns false; an unsuccessful result throws below,
            // so a normal return is always true.
            return false;
        } finally {
            txHandle.close();
        }
        LOG.info("opSave end result:{}", operationResult.getMessage());
        if (!operationResult.isSuccess()) {
            // Uses the operation's message when it is not blank, otherwise a localized default.
            throw new HRDIBizException(StringUtils.isNotBlank(operationResult.getMessage()) ? operationResult.getMessage() : ResManager.loadKDString("发布OpenApi失败", "OpenApiEntityServiceImpl_0", "hdtc-hrdi-business"));
        }
        return operationResult.isSuccess();
    }

    /**
     * 清除缓存
     */
    private void clearCache(List<Long> idList) {
        if (idList.isEmpty()) {
            return;
        }
        // 根据urlformat清理ApiModelCache缓存
        LocalCacheUtil.clear("apiserviceId");
        // Each urlformat is the key for both the API model cache entry and the ACL model removed
        // below.
        DynamicObject[] openApiArray = BusinessDataServiceHelper.load("openapi_apilist", "urlformat", new QFilter("id", "in", idList).toArray());
        if (openApiArray != null && openApiArray.length > 0) {
            for (DynamicObject dy : openApiArray) {
                LocalCacheUtil.removeApiModelCache(dy.getString("urlformat"));
                ApilAclManager.removeApiAclModel(dy.getString("urlformat"));
            }
        }
    }
}
