package kd.hdtc.hrdi.adaptor.inbound.biz.sceneadaptor.person;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdi.adaptor.inbound.biz.sceneadaptor.AbstractSceneAdaptor;
import kd.hdtc.hrdi.business.application.external.entity.IEmpPosOrgrelEntityService;
import kd.hdtc.hrdi.business.application.external.entity.IPersonEntityService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.context.IntRowResult;
import kd.hdtc.hrdi.common.adaptor.enums.IntSceneEnum;
import kd.hdtc.hrdi.common.pojo.DataMapping;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Write type 0 for employees (query entity hrpi_emp_integrate: the department employee, its employee, person and
 * employment relation joined), through the person application's apply service. The object's id is the department
 * employee's and the other three ids come from the person mapping: a department employee not stored yet is onboarded
 * (addEmployee), a stored one has its person, employee, department employee and employment relation saved
 * (savePersonInfo), a deleted one has its position relations ended. Only the fields the mid table set are sent.
 */
public class PersonAdaptor extends AbstractSceneAdaptor {
    private final IPersonEntityService personService = ServiceFactory.getService(IPersonEntityService.class);
    private final IEmpPosOrgrelEntityService posOrgrelService =
        ServiceFactory.getService(IEmpPosOrgrelEntityService.class);

    @Override
    protected String storedEntity() {
        // Stored objects are looked up as department employees, since the object's id is the
        // department employee's; a stored one makes the row an update, not an onboarding.
        return "hrpi_depemp";
    }

    @Override
    public void sync() {
        byScene().forEach((scene, rows) -> {
            // Run for the extensions; the applicant maps read the same objects afterwards, so
            // extension changes are sent.
            objects(rows);
            if (scene == IntSceneEnum.DELETE) {
                List<Object> relations = new ArrayList<>();
                // Every position relation of the rows' department employees is ended.
                for (DynamicObject rel : posOrgrelService.query("id", new QFilter[] {new QFilter("depemp", "in", ids(rows))})) {
                    relations.add(rel.getPkValue());
                }
                settleResult(rows, posOrgrelService.discardEmpExp(Collections.singletonMap("ids", relations)));
                return;
            }
            List<Map<String, Object>> applicants = new ArrayList<>();
            rows.forEach(row -> applicants.add(applicant(row)));
            // ADD onboards through addNewPerson; UPDATE saves through savePersonInfo.
            settleInOrder(rows, scene == IntSceneEnum.ADD ? personService.addNewPerson(applicants)
                : personService.savePersonInfo(applicants));
        });
    }

    private Map<String, Object> applicant(IntRowResult row) {
        DynamicObject obj = bizObject(row);
        DataMapping mapping = row.getBizDataSyncDataMappingBo().getDataMapping();
        Map<String, Object> applicant = new LinkedHashMap<>();
        applicant.put("hrpi_person", section("hrpi_person", obj.getDynamicObject("hrpi_person"), mapping.getPersonId()));
        applicant.put("hrpi_employee", section("hrpi_employee", obj.getDynamicObject("hrpi_employee"), mapping.getEmployeeId()));
        // The company employee is sent with its mapped id only, never with fields.
        applicant.put("hrpi_cmpemp", section("hrpi_cmpemp", null, mapping.getCmpempId()));
        applicant.put("hrpi_depemp", section("hrpi_depemp", obj, obj.getPkValue()));
        // The employment relation is found by the mapped employee; none stored gives a null id,
        // that is a new row.
        DynamicObject stored = new HRBaseServiceHelper("hrpi_empentrel").queryOne("id",
            new QFilter[] {new QFilter("employee", "=", mapping.getEmployeeId())});
        Map<String, Object> entrel = section("hrpi_empentrel", obj.getDynamicObject("hrpi_empentrel_integ"),
            stored == null ? null : stored.getPkValue());
        // More than the id entry means at least one field was set; otherwise the employment
        // relation is left out.
        if (entrel.size() > 1) {
            applicant.put("hrpi_empentrel", entrel);
        }
        return applicant;
    }

    /** The fields of o the mid table set that entity has (references as objects), and the id (null: new row). */
    private static Map<String, Object> section(String entity, DynamicObject o, Object id) {
        // The target entity's type drops fields it does not have.
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("id", id);
        if (o != null) {
            // Only fields the mid table set are sent, so unset fields do not blank stored values.
            for (IDataEntityProperty p : o.getDataEntityState().getBizChangedProperties()) {
                // The id stays the one passed in, never the object's own.
                if (!"id".equals(p.getName()) && type.getProperty(p.getName()) != null) {
                    fields.put(p.getName(), o.get(p));
                }
            }
        }
        return fields;
    }

    /** The apply service answers one data row per applicant, in their order: keyed here by the rows' ids. */
    @SuppressWarnings("unchecked")
    private void settleInOrder(List<IntRowResult> rows, Map<String, Object> result) {
        // A null result leaves the data alone and settleResult then fails every row.
        Object data = result == null ? null : result.get("data");
        // Paired by index up to the shorter list; rows beyond the data follow the top-level
        // success flag.
        for (int i = 0; data instanceof List && i < Math.min(rows.size(), ((List<Object>) data).size()); i++) {
            ((Map<String, Object>) ((List<Object>) data).get(i)).put("id", id(rows.get(i)));
        }
        settleResult(rows, result);
    }
}
