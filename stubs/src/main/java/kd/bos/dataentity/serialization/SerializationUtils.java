// Stand-in for the host platform: a row as JSON, its entries as arrays, a reference as its row.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;

import kd.bos.dataentity.entity.DynamicObject;

public class SerializationUtils {

    private static final SerializeConfig CONFIG = new SerializeConfig();

    static {
        CONFIG.put(DynamicObject.class, (serializer, object, fieldName, fieldType, features) ->
                serializer.write(((DynamicObject) object).getValues()));
    }

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object, CONFIG);
    }
}
