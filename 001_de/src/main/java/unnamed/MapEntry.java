/*
 * Fixed key-value pair for a SoftReferenceMap. setValue leaves this entry's value as is; it calls
 * put on the owning map and returns put's result.
 */
package unnamed;

import java.util.Map;

class MapEntry implements Map.Entry {
    final Object key;
    final Object value;
    final SoftReferenceMap owner;

    MapEntry(SoftReferenceMap map, Object key, Object value) {
        this.owner = map;
        this.key = key;
        this.value = value;
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public Object setValue(Object value) {
        return owner.put(key, value);
    }
}
