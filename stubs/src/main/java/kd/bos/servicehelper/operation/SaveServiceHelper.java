// Stand-in for the host platform: saves rows into the in-memory store; a new row gets its id.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MemoryStore;

public class SaveServiceHelper {

    public static DynamicObject[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            MemoryStore.save(row);
        }
        return rows;
    }
}
