package com.brinevan.ptgpsvm;

/**
 * Contains a list of permissions in the manifest.
 */
public final class Manifest {

    public static final class permission {
        /**
         * Permission name as declared in the manifest, scoped to the app package.
         */
        public static final String JPUSH_MESSAGE = "com.brinevan.ptgpsvm.permission.JPUSH_MESSAGE";
    }
}
