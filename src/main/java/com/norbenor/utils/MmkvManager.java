/*
 * Keeps app-wide values in the private SharedPreferences file "mmkv", reached through BaseApp's
 * instance. put picks the typed setter from the value's runtime type, get picks the typed getter
 * from the default's type, and getObj parses what put stored as JSON, so a key must be read with
 * the type it was written with.
 */
package com.norbenor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.norbenor.base.BaseApp;

/** 全局键值存储（SharedPreferences）：基本类型按类型存，其它对象存为 Gson JSON */
public class MmkvManager {
    private static final Gson GSON = new Gson();

    /**
     * Fetched on every call; SharedPreferences returns the same cached object for the same name
     * each time.
     */
    private static SharedPreferences sp() {
        return BaseApp.getInstance().getSharedPreferences("mmkv", Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type, Double and collections included, is written as Gson JSON and is read
            // back with getObj; get with a String default returns the raw JSON text.
            editor.putString(key, GSON.toJson(value));
        }
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the value.
        editor.apply();
    }

    /** 按默认值的类型读取；没有该键时返回默认值 */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T def) {
        SharedPreferences sp = sp();
        Object value;
        if (def instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Integer) {
            value = sp.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            value = sp.getLong(key, (Long) def);
        } else if (def instanceof Float) {
            value = sp.getFloat(key, (Float) def);
        } else {
            // A String or null default lands here; a default of another type such as Double throws
            // ClassCastException at the cast, and a key stored as a non-string throws in
            // getString.
            value = sp.getString(key, (String) def);
        }
        return (T) value;
    }

    /** 读取以 JSON 保存的对象；没有时为 null */
    public static <T> T getObj(String key, Class<T> cls) {
        String json = sp().getString(key, null);
        // Gson parses the JSON into a new object of the given class.
        return json == null ? null : GSON.fromJson(json, cls);
    }
}
