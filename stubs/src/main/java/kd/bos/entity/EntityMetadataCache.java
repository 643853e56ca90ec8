// Stand-in for the host platform: there is no metadata here, so an entity's properties are the
// ones its stored rows (and the row asked about) hold.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.MemoryStore;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityName) {
        return getDataEntityType(entityName, null);
    }

    public static MainEntityType getDataEntityType(String entityName, DynamicObject row) {
        List<DynamicObject> rows = MemoryStore.rows(entityName);
        if (row != null) {
            rows.add(row);
        }
        List<String> properties = new ArrayList<>();
        List<String> entries = new ArrayList<>();
        for (DynamicObject each : rows) {
            each.getValues().forEach((name, value) -> {
                List<String> names = value instanceof DynamicObjectCollection ? entries : properties;
                if (!names.contains(name)) {
                    names.add(name);
                }
            });
        }
        return new MainEntityType(entityName, properties, entries);
    }
}
