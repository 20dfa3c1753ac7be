/* Stand-in for the host platform (not part of the product): a multi-language text field (value: LocaleString). */
package kd.bos.entity.property;

public class MuliLangTextProp extends TextProp {
    public MuliLangTextProp() {
        propertyType = kd.bos.dataentity.entity.LocaleString.class;
    }
}
