/*
 * Holds one app-specific permission name as a string constant inside a nested permission class.
 */
package com.lorreza.autodraw;

public final class Manifest {
  public static final class permission {
    /**
     * 穿山甲SDK的私有权限
     */
    public static final String TT_PANGOLIN = "com.lorreza.autodraw.openadsdk.permission.TT_PANGOLIN";
  }
}
