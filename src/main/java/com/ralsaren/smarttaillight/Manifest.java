/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.ralsaren.smarttaillight;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.ralsaren.smarttaillight.permission.JPUSH_MESSAGE";
  }
}
