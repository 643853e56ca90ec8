/*
 * Wraps the platform save for a single object. save returns the first element of the saved array;
 * update saves and drops the result.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ImcSaveServiceHelper {

    /**
     * @return 保存后的对象（新对象已有主键）
     */
    public static Object save(DynamicObject object) {
        return SaveServiceHelper.save(new DynamicObject[]{object})[0];
    }

    public static void update(DynamicObject object) {
        SaveServiceHelper.save(new DynamicObject[]{object});
    }
}
