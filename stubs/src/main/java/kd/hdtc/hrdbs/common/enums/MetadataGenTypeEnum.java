/* Stand-in for the host platform (not part of the product): kinds of generated metadata. */
package kd.hdtc.hrdbs.common.enums;

public enum MetadataGenTypeEnum {
    MID_TABLE
}
