package com.brarelia.today;

public final class Manifest {
  public static final class permission {
    /**
     * The permission name is built from the package name and must match com.brarelia.today.
     */
    public static final String C2D_MESSAGE="com.brarelia.today.permission.C2D_MESSAGE";
  }
}
