/* Stand-in for the host platform (not part of the product): the ordered properties of a type, also looked up by name. */
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    private final Map<String, IDataEntityProperty> byName = new HashMap<>();

    @Override
    public boolean add(IDataEntityProperty p) {
        if (byName.containsKey(p.getName())) {
            throw new IllegalArgumentException("duplicate property " + p.getName());
        }
        byName.put(p.getName(), p);
        return super.add(p);
    }

    public IDataEntityProperty get(String name) {
        return byName.get(name);
    }

    public boolean containsKey(String name) {
        return byName.containsKey(name);
    }
}
