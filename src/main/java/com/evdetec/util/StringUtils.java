/*
 * Replaces each occurrence of a substring in a StringBuilder in place, scanning from the last
 * match backward.
 */
package com.evdetec.util;

public class StringUtils {

    public static void replaceString(StringBuilder result, String toReplace, String replacement) {
        int idx;
        while ((idx = result.lastIndexOf(toReplace)) != -1) {
            result.replace(idx, idx + toReplace.length(), replacement);
        }
    }
}
