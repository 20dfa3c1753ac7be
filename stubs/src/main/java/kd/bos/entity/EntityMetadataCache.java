/* Stand-in for the host platform (not part of the product): entity types by name: loaded from classpath metadata/<name>.json on first use, or registered at run time. */
package kd.bos.entity;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDException;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final Set<String> REMOVED = ConcurrentHashMap.newKeySet();

    /** The type of the entity; throws a KDException naming it when no schema exists. */
    public static MainEntityType getDataEntityType(String name) {
        MainEntityType t = find(name);
        if (t == null) {
            throw new KDException("entity metadata not found: " + name);
        }
        return t;
    }

    /** The type of the entity, or null when it has no schema. */
    public static MainEntityType find(String name) {
        if (name == null || name.isEmpty() || REMOVED.contains(name)) {
            return null;
        }
        MainEntityType t = TYPES.get(name);
        if (t == null) {
            t = SchemaLoader.load(name);
            if (t != null) {
                MainEntityType old = TYPES.putIfAbsent(name, t);
                t = old != null ? old : t;
            }
        }
        return t;
    }

    public static boolean exists(String name) {
        return find(name) != null;
    }

    /** Adds or replaces an entity type at run time. */
    public static void register(MainEntityType type) {
        REMOVED.remove(type.getName());
        TYPES.put(type.getName(), type);
    }

    /** Removes an entity type; a later lookup fails until it is registered again. */
    public static void remove(String name) {
        TYPES.remove(name);
        REMOVED.add(name);
    }

    /** The types loaded or registered so far. */
    public static Map<String, MainEntityType> loadedTypes() {
        return TYPES;
    }
}
