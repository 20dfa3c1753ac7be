/* Stand-in for the host platform (not part of the product): a combo (drop-down) field; value: the item value text. */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

public class ComboProp extends FieldProp {
    private final List<ComboItem> comboItems = new ArrayList<>();

    public ComboProp() {
        propertyType = String.class;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    /** One drop-down item. */
    public static class ComboItem {
        private final String value;
        private final LocaleString name;

        public ComboItem(String value, String name) {
            this.value = value;
            this.name = new LocaleString(name);
        }

        public String getValue() {
            return value;
        }

        public LocaleString getName() {
            return name;
        }
    }
}
