/*
 * Holds permission name strings as constants inside a nested permission class for use in code.
 */
package com.evdetec;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public final static String MEDIA_CONTENT_CONTROL = "android.permission.MEDIA_CONTENT_CONTROL";
    public final static String C2D_MESSAGE = "com.evdetec.permission.C2D_MESSAGE";
  }
}
