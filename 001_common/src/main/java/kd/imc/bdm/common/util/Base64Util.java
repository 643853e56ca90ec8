/*
 * Base64-encodes a string's bytes in the named charset. An unknown charset name makes
 * Charset.forName throw.
 */
package kd.imc.bdm.common.util;

import java.nio.charset.Charset;
import java.util.Base64;

public class Base64Util {

    public static String encode(String data, String charset) {
        return Base64.getEncoder().encodeToString(data.getBytes(Charset.forName(charset)));
    }
}
