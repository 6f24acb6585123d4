package com.cyviro;

/** 
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Full name of the app-defined C2D_MESSAGE permission.
         */
        public static final String C2D_MESSAGE="com.cyviro.permission.C2D_MESSAGE";
    }
}
