/*
 * Maps an entity property to an OpenAPI parameter type name and a sample value string.
 * getPropertyType chooses the type from the property's runtime class simple name. getDefaultValue
 * passes that type to getDefaultValueByValueType, which lowercases its input before matching, so
 * "DateTime" and "datetime" get the same sample.
 */
package kd.hdtc.hrdi.common.openapi;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * @desc 生成OpenAPI描述时使用的参数类型与示例值工具
 */
public final class OpenApiHrdiUtils {

    /**
     * Private, so the class is reached only through its static methods.
     */
    private OpenApiHrdiUtils() {
    }

    /**
     * 属性对应的OpenAPI参数类型，按属性类名判断，其余类型按String处理
     */
    public static String getPropertyType(IDataEntityProperty property) {
        // A null property gives an empty name, which lands in the default branch, so null maps to
        // "String". Only the simple class name is compared, so a subclass with a different name
        // also becomes "String".
        String propName = property == null ? "" : property.getClass().getSimpleName();
        switch (propName) {
            case "BooleanProp":
                return "Boolean";
            case "IntegerProp":
                return "Integer";
            case "LongProp":
            case "BigIntProp":
                return "Long";
            case "DecimalProp":
            case "AmountProp":
                return "Decimal";
            case "DateProp":
                return "Date";
            case "DateTimeProp":
            case "CreateDateProp":
            case "ModifyDateProp":
                return "DateTime";
            default:
                return "String";
        }
    }

    /**
     * 属性的示例值
     */
    public static String getDefaultValue(IDataEntityProperty property) {
        // Each type getPropertyType can return has a matching case below, so the result here is
        // never an empty string. For example, an AmountProp gives "Decimal" and then "0.00".
        return getDefaultValueByValueType(getPropertyType(property));
    }

    /**
     * 参数类型的示例值（类型名不区分大小写），未知类型返回空串
     */
    public static String getDefaultValueByValueType(String valueType) {
        if (valueType == null) {
            return "";
        }
        switch (valueType.toLowerCase()) {
            case "string":
                return "string";
            case "boolean":
                return "false";
            case "integer":
            case "long":
                return "0";
            case "decimal":
                return "0.00";
            case "date":
                return "2020-01-01";
            case "datetime":
                return "2020-01-01 00:00:00";
            default:
                return "";
        }
    }
}
