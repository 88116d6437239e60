/*
 * Fills view fields by reflection. For each @ViewMapping field it resolves the annotation's name
 * and type to a resource id in the app's package, then stores root.findViewById(id) in that field.
 * It must run after root is inflated, and a failed field is logged without stopping the rest.
 */
package com.tortatix.easdk_base.utils;

import android.view.View;

import com.tortatix.easdk_base.annotaion.ViewMapping;

import java.lang.reflect.Field;

/**
 * Sets each @ViewMapping field of the target (its class and the SDK superclasses) to the view
 * found in root by the field's resource name.
 */
public class ViewInjector {

    public static void inject(Object target, View root) {
        android.content.Context ctx = root.getContext();
        // Walks up the class chain so annotated fields in superclasses are filled too, stopping at
        // the first android, androidx or java class.
        for (Class<?> c = target.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewMapping mapping = field.getAnnotation(ViewMapping.class);
                if (mapping == null) {
                    continue;
                }
                // getIdentifier returns 0 when no resource of that name and type exists in the
                // package.
                int id = ctx.getResources().getIdentifier(mapping.str_ID(), mapping.type(), ctx.getPackageName());
                try {
                    // Needed because mapped fields are usually private.
                    field.setAccessible(true);
                    field.set(target, root.findViewById(id));
                } catch (Exception e) {
                    Logger.error("ViewInjector---inject " + field.getName() + " error : " + e.getMessage());
                }
            }
        }
    }

    /**
     * Prefix match on the class name marks the framework and JDK classes where the walk stops.
     */
    private static boolean isFramework(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.");
    }
}
