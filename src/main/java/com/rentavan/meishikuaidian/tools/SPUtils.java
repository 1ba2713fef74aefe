/*
 * Stores and reads single values in a named private SharedPreferences file, choosing the typed
 * accessor from the value's runtime type.
 */
package com.rentavan.meishikuaidian.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @FileName SPUtils.java
 * @Description SharedPreferences工具类，fileName为保存的文件名
 */
public class SPUtils {

    /**
     * 按值的类型保存，其他类型保存其toString()
     */
    public static void put(Context context, String fileName, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type, such as a Double, is stored as text: 1.5 becomes "1.5", and null
            // becomes "null".
            editor.putString(key, String.valueOf(object));
        }
        // apply() writes to disk asynchronously, but reads in the same process see the new value
        // at once.
        editor.apply();
    }

    /**
     * 按默认值的类型读取
     */
    public static Object get(Context context, String fileName, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // String defaults and all other types end here; a null default returns null for a missing
        // key.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    public static void remove(Context context, String fileName, String key) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    public static void clear(Context context, String fileName) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
