package com.calledor.mentaldoctor;

/**
 * Build constants. ALPHA switches ServerConstants to the alpha hosts; this build is a release build.
 */
public final class BuildConfig {
    public static final boolean ALPHA = false;
}
