/*
 * Builds request parameter maps. An optional Action fills a new HashMap, and MapType then decides
 * whether the values stay plain (NORMAL) or are encoded and encrypted (SIGN). The shorter
 * overloads default to NORMAL and to no action, so getMap() returns an empty map.
 */
package com.norbenor.net2;

import com.norbenor.utils.AES;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpMap {

    public enum MapType {
        NORMAL, SIGN
    }

    /**
     * With SIGN and an action that puts "q"="a b", the value first becomes "a+b" by URL encoding
     * and is then passed to AES.encryptAES.
     */
    public static HashMap<String, String> getMap(MapType type, Action action) {
        HashMap<String, String> map = new HashMap<>();
        // A null action leaves the map empty, so SIGN has nothing to transform.
        if (action != null) {
            action.addParams(map);
        }

        switch (type) {
            case SIGN:
                // replace every value with its URL-encoded, AES-encrypted form
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    try {
                        String s = AES.encryptAES(URLEncoder.encode(entry.getValue(), "utf-8"));
                        // Putting a key that is already in the map replaces its value without a
                        // structural change, so the entrySet loop can go on.
                        map.put(entry.getKey(), s);

                    } catch (UnsupportedEncodingException e) {
                        // If the encoding is rejected, the entry keeps its plain value and the
                        // loop moves on to the next one.
                        e.printStackTrace();

                    }
                }
                break;

        }

        return map;
    }

    public static HashMap<String, String> getMap(Action action) {
        // Plain values, with the parameters supplied by the action.
        return getMap(MapType.NORMAL, action);
    }

    public static HashMap<String, String> getMap(MapType type) {
        // Returns an empty map whatever the type.
        return getMap(type, null);
    }

    public static HashMap<String, String> getMap() {
        return getMap(MapType.NORMAL, null);
    }

    public interface Action {
        void addParams(HashMap<String, String> map);
    }
}
