/*
 * Wraps java.util.UUID to give random identifiers with the dashes removed.
 */
package kd.imc.bdm.common.util;

public class UUID {

    /**
     * @return 32 位不带横线的随机编号
     */
    public static String randomUUID() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }
}
