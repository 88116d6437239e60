/*
 * Looks up resource ids by name and type in the app's own package through Resources.getIdentifier,
 * and reads string, integer and string-array values through those ids.
 */
package com.tortatix.easdk_base.common;

import android.content.Context;

/**
 * 代码资源ID获取帮助类，方便写sdk
 */
public class ResourceUtils {

    /**
     * 根据资源名称获取Id
     */
    public static int getId(Context ctx, String name) {
        return getResourceId(ctx, name, "id");
    }

    private static int getResourceId(Context ctx, String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type, so the id getters
        // return 0 instead of throwing.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static int getStyleId(Context ctx, String name) {
        return getResourceId(ctx, name, "style");
    }

    /**
     * 获取layout Id
     */
    public static int getLayoutId(Context ctx, String name) {
        return getResourceId(ctx, name, "layout");
    }

    /**
     * 获取drawable资源id
     */
    public static int getDrawableId(Context ctx, String name) {
        return getResourceId(ctx, name, "drawable");
    }

    /**
     * 获取颜色资源id
     */
    public static int getColorId(Context ctx, String name) {
        return getResourceId(ctx, name, "color");
    }

    /**
     * 获取string值
     */
    public static String getString(Context ctx, String name) {
        return ctx.getResources().getString(getResourceId(ctx, name, "string"));
    }

    /**
     * 整形资源
     */
    public static int getInteger(Context ctx, String name) {
        // Same as getString: a missing name throws Resources.NotFoundException.
        return ctx.getResources().getInteger(getResourceId(ctx,name,"integer"));
    }

    public static String[] getStringArray(Context ctx,String name){
        // Looks up names under the "array" type, which is where string-array resources live.
        return ctx.getResources().getStringArray(getResourceId(ctx,name,"array"));
    }
}
