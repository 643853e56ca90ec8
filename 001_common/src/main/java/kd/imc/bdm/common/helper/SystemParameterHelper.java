/*
 * Reads a boolean system parameter for an organisation.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 组织的系统参数（bdm_sys_param：org、key、value）
 */
public class SystemParameterHelper {

    public static boolean getInvsmParameterBoolean(Long orgId, String key) {
        DynamicObject param = BusinessDataServiceHelper.loadSingle("bdm_sys_param", "value",
                new QFilter("org", "=", orgId).and("key", "=", key).toArray());
        // If there is no row for the org and key, the result is false rather than an error.
        return param != null && param.getBoolean("value");
    }
}
