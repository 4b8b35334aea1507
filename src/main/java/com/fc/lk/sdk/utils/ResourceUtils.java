/*
 * Looks up resources by name at run time. Ordinary types go through getIdentifier in the host
 * package; styleables are read by reflection from the host's generated R$styleable class, because
 * they are fields there rather than resource ids.
 */
package com.fc.lk.sdk.utils;

import android.content.Context;

/**
 * Finds the SDK's resources by name, in the package of the app that it is built into.
 */
public class ResourceUtils {

    /**
     * An id for most types; for "styleable", the index field of R.styleable. 0 when not found.
     */
    public static int getResourceId(Context context, String type, String name) {
        if ("styleable".equals(type)) {
            Object index = getStyleableField(context, name);
            // A missing field gives 0, the same result getIdentifier returns when nothing is
            // found.
            return index == null ? 0 : (Integer) index;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The attribute array R.styleable.name, or null when not found.
     */
    public static int[] getStyleable(Context context, String name) {
        return (int[]) getStyleableField(context, name);
    }

    private static Object getStyleableField(Context context, String name) {
        try {
            // getField finds only public fields, and get(null) reads a static one; any reflective
            // failure yields null.
            return Class.forName(context.getPackageName() + ".R$styleable").getField(name).get(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
