/*
 * Declares the package's C2D_MESSAGE permission name as a string constant.
 */
package com.drarerio.sof2018;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.drarerio.sof2018.permission.C2D_MESSAGE";
    }
}
