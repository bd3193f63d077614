package com.garretro.trendvision;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Custom permission name string for C2D_MESSAGE.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.garretro.trendvision.permission.C2D_MESSAGE";
    }
}
