/*
 * Reads an integer parameter of the param_config type.
 */
package kd.imc.bdm.common.helper;

import kd.bos.util.StringUtils;
import kd.imc.bdm.common.util.ImcConfigUtil;

/**
 * 参数配置（类型 param_config）
 */
public class ConfigCacheHelper {

    /**
     * @return 参数值，未配置为 0
     */
    public static int getIntegerValueByParamConfig(String key) {
        String value = ImcConfigUtil.getValue("param_config", key);
        // Surrounding spaces are trimmed, so " 30 " gives 30. A non-numeric value throws
        // NumberFormatException.
        return StringUtils.isBlank(value) ? 0 : Integer.parseInt(value.trim());
    }
}
