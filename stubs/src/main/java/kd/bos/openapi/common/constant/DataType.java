/* Stand-in for the host platform (not part of the product): OpenAPI parameter data types. */
package kd.bos.openapi.common.constant;

public enum DataType {
    STRING("String");

    private final String type;

    DataType(String type) {
        this.type = type;
    }

    public String type() {
        return type;
    }
}
