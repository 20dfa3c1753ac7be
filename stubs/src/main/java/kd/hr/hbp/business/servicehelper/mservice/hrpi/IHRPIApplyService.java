/* Stand-in for the host platform (not part of the product): the person application's apply service (onboarding, person info, employment and position relations) on the hrpi_* entities. */
package kd.hr.hbp.business.servicehelper.mservice.hrpi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.mservice.MServiceSupport;

/**
 * Each input map is one applicant: entity number -> field map (or list of field maps), e.g.
 * {"hrpi_person":{"id":1,"number":"P1","name":"A"}, "hrpi_employee":{"empnumber":"E1"}, ...}.
 * Sections are saved person, employee, company employee, department employee first, then the others; a section
 * whose entity has a person/employee/cmpemp/depemp field gets the id saved before when it does not set it, and every
 * such reference must exist. An applicant is saved whole or not at all. Result: see MServiceSupport, each data row
 * also holding person_id, employee_id, cmpemp_id, depemp_id.
 */
public class IHRPIApplyService {
    static final List<String> LEVELS = Arrays.asList("person", "employee", "cmpemp", "depemp");

    /** Onboarding: the four levels are required and new; a main file (hrpi_ermanfile, type 1010) is added. */
    public Map<String, Object> addEmployee(List<Map<String, Object>> applicants, String source) {
        return apply(applicants, Arrays.asList("hrpi_person", "hrpi_employee", "hrpi_cmpemp", "hrpi_depemp"), true);
    }

    /** The person must exist. */
    public Map<String, Object> savePersonInfo(List<Map<String, Object>> applicants, String source) {
        return apply(applicants, Collections.singletonList("hrpi_person"), false);
    }

    public Map<String, Object> saveEmpentrels(List<Map<String, Object>> applicants, String source) {
        return apply(applicants, Collections.singletonList("hrpi_empentrel"), false);
    }

    public Map<String, Object> saveEmpOrgrels(List<Map<String, Object>> applicants, String source) {
        return saveEmpOrgrels(applicants);
    }

    public Map<String, Object> saveEmpOrgrels(List<Map<String, Object>> applicants) {
        return apply(applicants, Collections.singletonList("hrpi_empposorgrel"), false);
    }

    /** {"ids":[empposorgrel ids]}: the position relations end (businessstatus "0"). */
    @SuppressWarnings("unchecked")
    public Map<String, Object> discardEmpExp(Map<String, Object> param) {
        List<Long> ids = new ArrayList<>();
        for (Object id : (List<Object>) param.get("ids")) {
            ids.add(Long.valueOf(String.valueOf(id)));
        }
        return MServiceSupport.setValues("hrpi_empposorgrel", ids, Collections.singletonMap("businessstatus", "0"));
    }

    private static Map<String, Object> apply(List<Map<String, Object>> applicants, List<String> required, boolean onboard) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> applicant : applicants) {
            Map<String, Object> ids = new LinkedHashMap<>();
            String error = null;
            try (TXHandle tx = TX.requiresNew()) {
                try {
                    for (String entity : required) {
                        if (applicant.get(entity) == null) {
                            throw new IllegalArgumentException(entity + " is required");
                        }
                    }
                    Map<String, Object> sections = new LinkedHashMap<>();
                    for (String level : LEVELS) {
                        sections.put("hrpi_" + level, applicant.get("hrpi_" + level));
                    }
                    sections.putAll(applicant);
                    if (onboard && !applicant.containsKey("hrpi_ermanfile")) {
                        Map<String, Object> file = new LinkedHashMap<>();
                        file.put("businessstatus", "1");
                        file.put("filetype", 1010L);
                        sections.put("hrpi_ermanfile", file);
                    }
                    for (Map.Entry<String, Object> s : sections.entrySet()) {
                        saveSection(s.getKey(), s.getValue(), ids, onboard && required.contains(s.getKey()),
                            !onboard && "hrpi_person".equals(s.getKey()) && required.contains(s.getKey()));
                    }
                } catch (RuntimeException e) {
                    tx.markRollback();
                    error = e.getMessage();
                }
            }
            Map<String, Object> row = MServiceSupport.row(ids.get("person_id"), null, error);
            row.putAll(ids);
            rows.add(row);
        }
        return MServiceSupport.result(rows);
    }

    @SuppressWarnings("unchecked")
    private static void saveSection(String entity, Object section, Map<String, Object> ids, boolean mustBeNew, boolean mustExist) {
        if (!(section instanceof Map || section instanceof List)) {
            return;
        }
        List<Object> list = section instanceof List ? (List<Object>) section : Collections.singletonList(section);
        for (Object one : list) {
            if (!(one instanceof Map)) {
                throw new IllegalArgumentException(entity + ": a field map is expected");
            }
            DynamicObject o = MServiceSupport.fromMap(entity, (Map<String, Object>) one, mustBeNew, mustExist);
            inheritLevels(o);
            for (String level : LEVELS) {
                if (o.getDataEntityType().getProperty(level) == null) {
                    continue;
                }
                Object given = o.get(level + "_id");
                boolean unset = given == null || "0".equals(String.valueOf(given));
                Object ref = unset ? ids.get(level + "_id") : given;
                if (ref != null && !MServiceSupport.exists("hrpi_" + level, ref)) {
                    throw new IllegalArgumentException("hrpi_" + level + " " + ref + " does not exist");
                }
                if (unset && ref != null) {
                    o.set(level, ref);
                }
            }
            defaults(o);
            String error = MServiceSupport.checkMustInput(o);
            if (error != null) {
                throw new IllegalArgumentException(entity + ": " + error);
            }
            SaveServiceHelper.save(new DynamicObject[] {o});
            String level = entity.substring("hrpi_".length());
            if (LEVELS.contains(level)) {
                ids.put(level + "_id", o.getPkValue());
            }
        }
    }

    /** Levels the row leaves unset are taken from the lower level it names (e.g. a depemp gives its person). */
    private static void inheritLevels(DynamicObject o) {
        for (int i = LEVELS.size() - 1; i > 0; i--) {
            String level = LEVELS.get(i);
            DynamicObject ref = o.getDataEntityType().getProperty(level) == null ? null : o.getDynamicObject(level);
            for (int j = 0; ref != null && j < i; j++) {
                String up = LEVELS.get(j);
                if (o.getDataEntityType().getProperty(up) != null && MServiceSupport.isEmpty(o.get(up + "_id"))
                    && ref.getDataEntityType().getProperty(up) != null) {
                    o.set(up, ref.get(up + "_id"));
                }
            }
        }
    }

    /** A new row of a versioned entity is the current, normal, initialised version unless the fields say otherwise. */
    static void defaults(DynamicObject o) {
        String[][] d = {{"iscurrentversion", "1"}, {"datastatus", "1"}, {"initstatus", "2"}};
        for (String[] f : d) {
            if (o.getDataEntityType().getProperty(f[0]) != null && MServiceSupport.isEmpty(o.peek(f[0]))) {
                o.set(f[0], f[1]);
            }
        }
    }
}
