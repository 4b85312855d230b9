package com.meldalor.util;

import com.google.gson.Gson;

/**
 * Request bodies are written with a default Gson: null fields and transient fields are left out.
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

    public static String serialize(Object object) {
        return gson.toJson(object);
    }
}
