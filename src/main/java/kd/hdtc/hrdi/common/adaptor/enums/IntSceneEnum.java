/*
 * Sync scenes and their scenetype codes. Rule entries are matched on these strings, so a changed
 * code no longer finds its entry.
 */
package kd.hdtc.hrdi.common.adaptor.enums;

/**
 * @desc 集成场景（hrdi_intscenerule.ruleentry.scenetype）
 */
public enum IntSceneEnum {

    /** 新增 */
    ADD("1"),
    /** 修改 */
    UPDATE("2"),
    /** 删除 */
    DELETE("3");

    private final String sceneType;

    IntSceneEnum(String sceneType) {
        this.sceneType = sceneType;
    }

    public String getSceneType() {
        return sceneType;
    }
}
