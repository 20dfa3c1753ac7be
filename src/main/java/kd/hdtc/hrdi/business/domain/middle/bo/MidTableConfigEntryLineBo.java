/*
 * Immutable value for one config tree row: its id, its parent id (null or 0 marks a top-level row
 * to MidTableConfigEntryBo) and its entity number.
 */
package kd.hdtc.hrdi.business.domain.middle.bo;

/**
 * 中间表配置的实体行记录
 */
public class MidTableConfigEntryLineBo {

    /**
     * 实体Id
     */
    private Long entryId;

    /**
     * 实体父Id
     */
    private Long entryParentId;

    /**
     * 实体编码
     */
    private String entityNumber;

    public MidTableConfigEntryLineBo(Long entryId, Long entryParentId,String entityNumber) {
        this.entryId = entryId;
        this.entryParentId = entryParentId;
        this.entityNumber = entityNumber;
    }

    public Long getEntryId() {
        return entryId;
    }

    public Long getEntryParentId() {
        return entryParentId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

}
