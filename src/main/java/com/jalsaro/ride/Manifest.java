package com.jalsaro.ride;

/* Automatically created file. DO NOT MODIFY */
public final class Manifest {
  /**
   * Custom permission names declared under the app package.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="com.jalsaro.ride.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.jalsaro.ride.permission.MAPS_RECEIVE";
  }
}
