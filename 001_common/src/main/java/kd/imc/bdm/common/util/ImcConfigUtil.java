/*
 * Turns the bdm_imc_config rows of one type into a key-to-value map, loading afresh on every call.
 * The one-key lookup builds that whole map first.
 */
package kd.imc.bdm.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 系统配置：bdm_imc_config 中按类型（type）存放的键（key）值（value）
 */
public class ImcConfigUtil {

    private static final String ENTITY = "bdm_imc_config";

    public static String getValue(String type, String key) {
        return getValue(type).get(key);
    }

    public static Map<String, String> getValue(String type) {
        Map<String, String> values = new HashMap<>();
        // A repeated key keeps the last row loaded. An unknown type gives an empty map, and so a
        // null single value.
        for (DynamicObject config : BusinessDataServiceHelper.load(ENTITY, "key,value", new QFilter("type", "=", type).toArray())) {
            values.put(config.getString("key"), config.getString("value"));
        }
        return values;
    }
}
