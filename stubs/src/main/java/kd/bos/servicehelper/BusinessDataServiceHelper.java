// Stand-in for the host platform: loads and creates rows through the in-memory store. The
// selected properties are not applied: a loaded row holds all its values.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return MemoryStore.load(entityName, filters);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = MemoryStore.load(entityName, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return loadSingle(entityName, "id", new QFilter("id", "=", pk).toArray());
    }

    public static DynamicObject loadSingle(Object pk, MainEntityType entityType) {
        return loadSingle(pk, entityType.getName());
    }
}
