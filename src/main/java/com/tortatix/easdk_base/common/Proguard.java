package com.tortatix.easdk_base.common;

/**
 * Marker: implementing classes are kept by the keep rules (not stripped or renamed).
 */
public interface Proguard {
}
