/*
 * Asset paths for the regular and bold typefaces used as defaults.
 */
package com.evdetec.util;

public class FontsUtils {

    public static final String DEFAULT_REGULAR = "fonts/Lato-Regular.ttf";
    public static final String DEFAULT_BOLD = "fonts/Lato-Bold.ttf";
}
