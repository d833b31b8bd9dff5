/*
 * Exposes one permission name as a compile-time string constant.
 */
package com.solrotro.tunnel;

public final class Manifest {
    public static final class permission {
      /**
       * Value joins the package name, "permission", and the field name.
       */
      public static final java.lang.String JPUSH_MESSAGE="com.solrotro.tunnel.permission.JPUSH_MESSAGE";
    }
}
