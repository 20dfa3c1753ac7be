/* Stand-in for the host platform (not part of the product): what a metadata generation does (save only, or save and deploy). */
package kd.hdtc.hrdbs.common.enums;

public enum MetadataOperateTypeEnum {
    SAVE, DEPLOY
}
