/*
 * Returns true only for a string that is neither null nor ""; whitespace-only text counts as
 * non-empty.
 */
package com.solbetro.roprocam.util;

public class StringUtil {
    // 字符串不为空的判断
    public static boolean isNotEmpty(String st) {
        if (st == null) {
            return false;
        }
        if ("".equals(st)) {
            return false;
        }
        return true;
    }
}
