/*
 * Two immutable lookups for person integration: which field of each hrpi_* entity links it to the
 * person file, and which of those entities are on the employee side. EMP_ENTITY_NUMBER is exactly
 * the map's keys without hrpi_person. Adding an entity means editing both here, and the Guava
 * builder throws on a duplicate key.
 */
package kd.hdtc.hrdi.common.adaptor.constants;

import java.util.Map;
import java.util.Set;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

/**
 * @desc 人员集成常量
 */
public final class PersonConstants {

    /** 实体编码 ==> 关联人员档案的字段（"person.id"表示直接按人员id关联） */
    public static final Map<String, String> PERSON_ENTITY_NUMBER = ImmutableMap.<String, String>builder()
            .put("hrpi_person", "person")
            .put("hrpi_employee", "employee")
            .put("hrpi_cmpemp", "cmpemp")
            .put("hrpi_depemp", "depemp")
            .put("hrpi_empentrel", "employee")
            .put("hrpi_empposorgrel", "depemp")
            .build();

    /** 雇员侧实体编码 */
    public static final Set<String> EMP_ENTITY_NUMBER = ImmutableSet.of("hrpi_employee", "hrpi_cmpemp",
            "hrpi_depemp", "hrpi_empentrel", "hrpi_empposorgrel");

    private PersonConstants() {
    }
}
