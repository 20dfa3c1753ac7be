/* Stand-in for the host platform (not part of the product): a query-entity property taken from a joined entity. */
package kd.bos.entity.list;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class JoinProperty extends DynamicSimpleProperty {

    public JoinProperty() {
    }

    public JoinProperty(String name, Class<?> propertyType) {
        super(name, propertyType);
    }
}
