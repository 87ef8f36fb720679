/*
 * Exposes one custom permission name as a string constant nested in a permission holder class.
 */
package com.zentetor.sdcx;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.zentetor.sdcx.permission.JPUSH_MESSAGE";
  }
}
