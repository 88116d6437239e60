package com.tortatix.easdk_base.annotaion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a view field that ViewInjector fills: str_ID is the resource entry name, type its
 * resource type ("id").
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewMapping {
    /**
     * Runtime retention is needed so the fields can be found by reflection while the app runs.
     */
    String str_ID();

    String type();
}
