// Stand-in for the host platform: the database behind the ORM helpers, rows kept in memory per
// entity name. Saves and loads hand over copies, so a change that is not saved is not stored.
package kd.bos.servicehelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class MemoryStore {

    private static final Map<String, Map<Object, DynamicObject>> TABLES = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000);

    public static synchronized void save(DynamicObject row) {
        if (row.getPkValue() == null || "".equals(row.getPkValue()) || Long.valueOf(0).equals(row.getPkValue())) {
            row.set("id", IDS.incrementAndGet());
        }
        table(row.getEntityName()).put(row.getLong("id"), row.copy());
    }

    public static synchronized DynamicObject[] load(String entityName, QFilter[] filters) {
        return table(entityName).values().stream()
                .filter(row -> filters == null || Stream.of(filters).allMatch(filter -> filter == null || filter.matches(row)))
                .map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public static synchronized int delete(String entityName, QFilter[] filters) {
        DynamicObject[] rows = load(entityName, filters);
        for (DynamicObject row : rows) {
            table(entityName).remove(row.getLong("id"));
        }
        return rows.length;
    }

    public static synchronized List<DynamicObject> rows(String entityName) {
        return new ArrayList<>(Arrays.asList(load(entityName, null)));
    }

    public static synchronized void clear() {
        TABLES.clear();
    }

    /** Loads rows from a JSON file: entity name -> array of rows. */
    public static void loadJson(String file) throws IOException {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        for (String entityName : data.keySet()) {
            for (Object row : data.getJSONArray(entityName)) {
                save(toRow(entityName, (JSONObject) row));
            }
        }
    }

    /** A nested object is a referenced row, named after its property; an array of objects is an entry. */
    private static DynamicObject toRow(String entityName, JSONObject json) {
        DynamicObject row = new DynamicObject(entityName);
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof JSONObject) {
                value = toRow(entry.getKey(), (JSONObject) value);
            } else if (value instanceof JSONArray && !((JSONArray) value).isEmpty() && ((JSONArray) value).get(0) instanceof JSONObject) {
                DynamicObjectCollection rows = row.getDynamicObjectCollection(entry.getKey());
                for (Object item : (JSONArray) value) {
                    rows.add(toRow(rows.getEntityName(), (JSONObject) item));
                }
                continue;
            } else if (value instanceof Integer) {
                value = ((Integer) value).longValue();
            }
            row.set(entry.getKey(), value);
        }
        return row;
    }

    private static Map<Object, DynamicObject> table(String entityName) {
        return TABLES.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }
}
