/*
 * Tests a bill's system source by substring. A blank source gives false, and any text that
 * contains either marker gives true.
 */
package kd.imc.bdm.common.helper;

import kd.bos.util.StringUtils;

public class BotpHelper {

    /**
     * @return 来源于项目云（PMGT_BILL）或房地产云（REPC_BILL）的单据
     */
    public static boolean isFromXMY(String systemSource) {
        return StringUtils.isNotBlank(systemSource) && (systemSource.contains("PMGT_BILL") || systemSource.contains("REPC_BILL"));
    }
}
