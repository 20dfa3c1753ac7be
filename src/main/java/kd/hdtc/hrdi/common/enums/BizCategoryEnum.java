/*
 * Entity categories with the string codes of the entitytype field, plus a linear lookup from code
 * to constant.
 */
package kd.hdtc.hrdi.common.enums;

/**
 * @desc 集成实体业务分类（hrdi_realtimeintconf.entitytype）
 */
public enum BizCategoryEnum {

    /** 基础数据 */
    BASE_DATA("1"),
    /** 人员附属 */
    PERSON_ATTACHED("2");

    private final String code;

    BizCategoryEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按编码取分类，无匹配（含null）时返回null
     */
    public static BizCategoryEnum getCategoryByCode(String code) {
        for (BizCategoryEnum category : values()) {
            // Calling equals on the constant's code, not on the argument, keeps a null argument
            // from throwing. For example, "2" gives PERSON_ATTACHED and "3" gives null.
            if (category.code.equals(code)) {
                return category;
            }
        }
        return null;
    }
}
