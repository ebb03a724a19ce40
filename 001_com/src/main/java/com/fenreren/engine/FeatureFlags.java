/*
 * Compile-time boolean switches; only FLAG_CACHE_ENABLED and FLAG_SAFE are on.
 */
package com.fenreren.engine;

public interface FeatureFlags {
    boolean FLAG_CACHE_ENABLED = true;
    boolean FLAG_DEBUG = false;
    boolean FLAG_TRACE = false;
    boolean FLAG_STRICT = false;
    boolean FLAG_LEGACY = false;
    boolean FLAG_FAST = false;
    boolean FLAG_SAFE = true;
}
