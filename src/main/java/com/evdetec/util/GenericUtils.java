/*
 * Shared constants: the platform name and a resource URI for the placeholder image.
 */
package com.evdetec.util;

public class GenericUtils {

    public static final String SYSTEM_NAME = "Android";

    public static final String IMAGE_PLACEHOLDER_LOCAL_URI = "android.resource://com.evdetec/drawable/img_placeholder";
}
