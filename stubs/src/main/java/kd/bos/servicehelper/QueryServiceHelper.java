// Stand-in for the host platform: queries on the in-memory store.
package kd.bos.servicehelper;

import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static boolean exists(String entityName, QFilter[] filters) {
        return MemoryStore.load(entityName, filters).length > 0;
    }
}
