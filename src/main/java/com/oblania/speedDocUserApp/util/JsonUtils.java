/*
 * Converts between JSON and objects with Gson. It also unpacks the server's response, which holds
 * reCode, codeTxt and data, into a Result. parseResult fills data only when reCode is "201".
 * parseResultList reads data as an array whatever the code is. Each call builds a new Gson.
 */
package com.oblania.speedDocUserApp.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.oblania.speedDocUserApp.bean.Result;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class JsonUtils {

    private static final String TAG = JsonUtils.class.getSimpleName();
    private static String DATA_KEY = "Data";

    public static <T> T fromJson(String json, Class<T> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(json, clazz);
    }

    public static String toJson(Object json) {
        Gson gson = new Gson();
        return gson.toJson(json);
    }

    public static <T> String toJsonList(List<T> data) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<T>>() {
        }.getType();
        String json = gson.toJson(data, type);
        return json;
    }

    // 解析json数组，将数组解析成泛型元素的list
    private <T> List<T> parseList(String json, Class<T> clazz) {
        List<T> data = null;
        Gson gson = new Gson();
        try {
            data = gson.fromJson(json, new TypeToken<List<T>>() {
            }.getType());
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Each element is converted to clazz on its own. On malformed input or a value that is not an
     * array, the catch keeps the elements added so far, so the method returns a partial or empty
     * list instead of throwing.
     */
    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        Gson gson = new Gson();
        List<T> data = new ArrayList<T>();
        JsonParser parser = new JsonParser();
        try {
            JsonArray array = parser.parse(json).getAsJsonArray();
            for (JsonElement obj : array) {
                T item = gson.fromJson(obj, clazz);
                data.add(item);
            }
        } catch (Exception e) {
        }
        return data;
    }

    public static <T> Result<T> parseResult(String json, Class<T> clazz) {

        JsonParser parser = new JsonParser();
        // Unlike parseArray, errors here reach the caller. If reCode or codeTxt is missing, get
        // returns null and getAsString throws NullPointerException.
        JsonObject object = parser.parse(json).getAsJsonObject();
        Result<T> result = new Result<T>();
        result.reCode = object.get("reCode").getAsString();
        result.codeTxt = object.get("codeTxt").getAsString();
        // Only reCode "201" is treated as carrying data. For any other code, result.data is not
        // set here.
        if (result.reCode.equals("201")) {
            Gson gson = new Gson();
            result.data = gson.fromJson(object.get("data"), clazz);
        }
        return result;
    }

    public static <T> Result<List<T>> parseResultList(String json, Class<T> clazz) {

        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(json).getAsJsonObject();
        Result<List<T>> result = new Result<List<T>>();
        result.reCode = object.get("reCode").getAsString();
        result.codeTxt = object.get("codeTxt").getAsString();
        List<T> data = new ArrayList<T>();
        // data is read as an array for every reCode, so a response without an array under data
        // throws.
        JsonArray array = object.get("data").getAsJsonArray();
        for (JsonElement element : array) {
            Gson gson = new Gson();
            T item = gson.fromJson(element, clazz);
            data.add(item);
        }
        result.data = data;
        return result;
    }
}
