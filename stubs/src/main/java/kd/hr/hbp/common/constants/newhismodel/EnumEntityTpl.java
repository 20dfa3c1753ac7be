/* Stand-in for the host platform (not part of the product): the entity templates of the HR history model. */
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumEntityTpl {
    /** Plain entity, no history. */
    COMMON_TPL("hbp_commontpl"),
    /** Versioned entity (boid + iscurrentversion), no effective-date line. */
    TIMESEQ_TPL("hbp_timeseqtpl"),
    /** Versioned entity with an effective-date line (bsed/bsled). */
    LINETIMESEQ_TPL("hbp_linetimeseqtpl");

    private final String number;

    EnumEntityTpl(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
