package com.example.qibla.hrm;

/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Full permission name built from the package, so it must change if the package is
         * renamed.
         */
        public static final String C2D_MESSAGE="com.example.qibla.hrm.permission.C2D_MESSAGE";
    }
}
