/* Stand-in for the host platform (not part of the product): data-version states of the HR history model. */
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumHisDataVersionStatus {
    TEMP("-2");

    private final String status;

    EnumHisDataVersionStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
