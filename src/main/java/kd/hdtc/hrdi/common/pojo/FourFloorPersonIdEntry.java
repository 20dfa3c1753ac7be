/*
 * Serializable carrier for four related Long ids: personId, employeeId, cmpempId and depempId. Any
 * of them may be null; the no-argument constructor leaves all four null.
 */
package kd.hdtc.hrdi.common.pojo;

import java.io.Serializable;

/**
 * @desc 四层人员id：人员、雇员、企业人、职业人
 */
public class FourFloorPersonIdEntry implements Serializable {

    /**
     * An explicit serialVersionUID means Java serialization uses this value instead of computing
     * one from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private Long personId;
    private Long employeeId;
    private Long cmpempId;
    private Long depempId;

    public FourFloorPersonIdEntry() {
    }

    /**
     * Arguments follow the field order. CommonIntDomainServiceTest passes (1, 2, 3, 4) and reads 3
     * back as cmpempId.
     */
    public FourFloorPersonIdEntry(Long personId, Long employeeId, Long cmpempId, Long depempId) {
        this.personId = personId;
        this.employeeId = employeeId;
        this.cmpempId = cmpempId;
        this.depempId = depempId;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getCmpempId() {
        return cmpempId;
    }

    public void setCmpempId(Long cmpempId) {
        this.cmpempId = cmpempId;
    }

    public Long getDepempId() {
        return depempId;
    }

    public void setDepempId(Long depempId) {
        this.depempId = depempId;
    }
}
