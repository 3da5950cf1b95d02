package com.obsarix.obsarix;

public final class Manifest {
    public static final class permission {
        /**
         * Name is prefixed with this app's package, com.obsarix.obsarix.
         */
        public static final String C2D_MESSAGE = "com.obsarix.obsarix.permission.C2D_MESSAGE";
    }
}
