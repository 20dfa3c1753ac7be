package kd.hdtc.hrdi.adaptor.inbound.biz.sceneadaptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.util.platform.DynamicObjectUtils;
import kd.hdtc.hrdi.business.domain.adaptor.IBizSyncAdaptor;
import kd.hdtc.hrdi.business.domain.adaptor.context.IntBizSyncContext;
import kd.hdtc.hrdi.business.domain.adaptor.context.IntRowResult;
import kd.hdtc.hrdi.common.adaptor.enums.IntSceneEnum;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hdtc.hrdi.adaptor.extend.IBizSyncSceneExtendAdaptor;

/**
 * Base of the scene adaptors. An adaptor is created for one page of a sync, on the thread of that sync: it reads the
 * rows that passed validation from {@link IntBizSyncContext}, writes their business objects (whose ids are already
 * the mapped business keys) and settles every row: success, exception flag and error text.
 */
public abstract class AbstractSceneAdaptor implements IBizSyncAdaptor {
    protected static final Log LOG = LogFactory.getLog(AbstractSceneAdaptor.class);
    protected static final String ALL_FAILED = "allFailed";

    /**
     * Read once when the adaptor is built, so the adaptor has to be built on the thread of the
     * sync it serves.
     */
    protected final IntBizSyncContext context = IntBizSyncContext.get();
    private final HRPluginProxy<IBizSyncSceneExtendAdaptor> extend = HRPlugInProxyFactory.create(null,
        IBizSyncSceneExtendAdaptor.class, IBizSyncSceneExtendAdaptor.class.getName(), null);

    protected String entityNumber() {
        return context.getBizEntityNumber();
    }

    protected static DynamicObject bizObject(IntRowResult row) {
        return row.getBizDataSyncDataMappingBo().getBizDynamicObject();
    }

    protected static String id(IntRowResult row) {
        return String.valueOf(bizObject(row).getPkValue());
    }

    /** A row asks for a delete when one of its mid-table rows is flagged is_delete. */
    protected static boolean isDelete(IntRowResult row) {
        // One flagged mid-table row is enough to make the row a delete; a row with no mid-table
        // rows is never a delete.
        return row.getBizDataSyncDataMappingBo().getMidDynamicObjectList().stream()
            .anyMatch(mid -> mid.getBoolean("is_delete"));
    }

    /** The rows of the page by scene: delete when asked, update when the object is stored already, else add. */
    protected Map<IntSceneEnum, List<IntRowResult>> byScene() {
        List<IntRowResult> rows = context.getIntRowResultList();
        Map<String, DynamicObject> stored = stored(rows);
        // Scenes keep the order of their first row, so for rows [update, add, update] the UPDATE
        // group is written before ADD.
        Map<IntSceneEnum, List<IntRowResult>> scenes = new LinkedHashMap<>();
        for (IntRowResult row : rows) {
            // A delete wins even when the object is stored already.
            IntSceneEnum scene = isDelete(row) ? IntSceneEnum.DELETE
                : stored.containsKey(id(row)) ? IntSceneEnum.UPDATE : IntSceneEnum.ADD;
            row.setSceneType(scene);
            scenes.computeIfAbsent(scene, s -> new ArrayList<>()).add(row);
        }
        return scenes;
    }

    /** The entity the business objects are stored in (by their ids). */
    protected String storedEntity() {
        return entityNumber();
    }

    /** The stored business objects of the rows (all fields), by id. */
    protected Map<String, DynamicObject> stored(List<IntRowResult> rows) {
        Map<String, DynamicObject> stored = new HashMap<>();
        List<Object> ids = rows.stream().map(r -> bizObject(r).getPkValue()).collect(Collectors.toList());
        // An empty page skips the query and answers an empty map.
        if (!ids.isEmpty()) {
            for (DynamicObject obj : new HRBaseServiceHelper(storedEntity()).query(
                new QFilter[] {new QFilter("id", "in", ids)})) {
                // Keyed by the string of the id, as id(row) is, so a Long id and its text match.
                stored.put(String.valueOf(obj.getPkValue()), obj);
            }
        }
        return stored;
    }

    /** For an update: the stored object with the integrated values of the row copied over it. */
    protected List<DynamicObject> merged(List<IntRowResult> rows) {
        Map<String, DynamicObject> stored = stored(rows);
        List<DynamicObject> objs = new ArrayList<>();
        // objects() runs the before-sync extensions first, so their changes are copied onto the
        // stored object too.
        for (DynamicObject obj : objects(rows)) {
            DynamicObject old = stored.get(String.valueOf(obj.getPkValue()));
            if (old != null) {
                DynamicObjectUtils.copy(obj, old);
            }
            // An object no longer stored is sent as the row built it.
            objs.add(old == null ? obj : old);
        }
        return objs;
    }

    protected static List<Long> ids(List<IntRowResult> rows) {
        return rows.stream().map(r -> bizObject(r).getLong("id")).collect(Collectors.toList());
    }

    /** The business objects of the rows, after the before-sync extensions have seen them. */
    protected DynamicObject[] objects(List<IntRowResult> rows) {
        DynamicObject[] objs = rows.stream().map(AbstractSceneAdaptor::bizObject).toArray(DynamicObject[]::new);
        // Extensions are not called for an empty group.
        if (objs.length > 0) {
            extend.callBefore(p -> {
                p.beforeSync(objs);
                return null;
            });
        }
        return objs;
    }

    /**
     * Settles the rows from error texts keyed by object id; the key "allFailed" fails every row without its own
     * key. A row without an error (or with a null one) succeeded. Then the after-sync extensions run.
     */
    protected void settle(List<IntRowResult> rows, Map<String, String> errors) {
        // A null error map settles every row as succeeded.
        Map<String, String> errorMap = errors == null ? new HashMap<>() : errors;
        List<DynamicObject> succeeded = new ArrayList<>();
        for (IntRowResult row : rows) {
            // containsKey first, so a row's own null entry means success even when "allFailed" is
            // set: {"7": null, "allFailed": "x"} lets row 7 succeed and fails the others with "x".
            String error = errorMap.containsKey(id(row)) ? errorMap.get(id(row)) : errorMap.get(ALL_FAILED);
            boolean ok = error == null;
            row.setSuccess(ok);
            // A returned error is a failed row, never an exception row.
            row.setException(Boolean.FALSE);
            // An empty error text becomes "sync failed", so a failed row always has a message.
            row.setErrorMsg(ok ? null : (error.isEmpty() ? "sync failed" : error));
            if (ok) {
                succeeded.add(bizObject(row));
            }
        }
        // afterSync always sees the whole error map; afterSyncSuccess runs only when at least one
        // row succeeded.
        extend.callBefore(p -> {
            p.afterSync(entityNumber(), errorMap);
            return null;
        });
        if (!succeeded.isEmpty()) {
            extend.callBefore(p -> {
                p.afterSyncSuccess(succeeded);
                return null;
            });
        }
    }

    /**
     * Settles the rows from the result of another HR application's service:
     * {"success", "errorMsg", "data": [{"id", "success", "errorMsg"}]}. A row missing from a failed result fails
     * with the result's message.
     */
    @SuppressWarnings("unchecked")
    protected void settleResult(List<IntRowResult> rows, Map<String, Object> result) {
        Map<String, String> errors = new HashMap<>();
        // A null result fails every row.
        if (result == null) {
            errors.put(ALL_FAILED, "no result from the service");
        } else {
            Object data = result.get("data");
            // Without a data collection, only the top-level success flag decides.
            if (data instanceof Collection) {
                for (Object item : (Collection<Object>) data) {
                    Map<String, Object> r = (Map<String, Object>) item;
                    // Only a Boolean true counts; a missing flag or the string "true" fails the
                    // item.
                    boolean ok = Boolean.TRUE.equals(r.get("success"));
                    // A missing errorMsg becomes the text "null".
                    errors.put(String.valueOf(r.get("id")), ok ? null : String.valueOf(r.get("errorMsg")));
                }
            }
            // Only an explicit false fails the rows absent from data; items listed in data keep
            // their own outcome.
            if (Boolean.FALSE.equals(result.get("success"))) {
                errors.put(ALL_FAILED, String.valueOf(result.get("errorMsg")));
            }
        }
        settle(rows, errors);
    }
}
