/*
 * Holds one Gson for the app; getInstance and getGson return the same object.
 */
package com.lanmera.common.util;

import com.google.gson.Gson;

/**
 * One shared Gson instance.
 */
public class GsonHelper {

    private static final Gson gson = new Gson();

    public static Gson getInstance() {
        return gson;
    }

    public static Gson getGson() {
        return gson;
    }
}
