/*
 * Converts between JSON text and plain Java objects through org.json and reflection. getMap parses
 * one object level into a map, mapToBean fills a new instance's fields from such a map, and
 * objToJson writes an object's instance fields back out as text. Only fields declared on the class
 * itself are read or written, never inherited ones.
 */
package com.telsaria.jtrw.utils;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtils {

    /**
     * The top-level members of a JSON object; null when the text is not one.
     */
    public static Map<String, Object> getMap(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values stay as org.json gives them: nested objects and arrays remain JSONObject
                // or JSONArray, and a JSON null stays JSONObject.NULL.
                map.put(key, object.get(key));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fills the class's fields from the map's members of the same names.
     */
    public static Object mapToBean(Map<String, Object> map, Class<?> clazz) throws Exception {
        // Needs a no-argument constructor; without one the exception goes to the caller.
        Object bean = clazz.getDeclaredConstructor().newInstance();
        for (Field field : clazz.getDeclaredFields()) {
            Object value = map.get(field.getName());
            // Missing keys and JSON nulls leave the field at its default.
            if (value == null || value == JSONObject.NULL || Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            Class<?> type = field.getType();
            if (type == String.class) {
                field.set(bean, String.valueOf(value));
            } else if (type == int.class || type == Integer.class) {
                // Numbers go through their text, so 3 and "3" both give 3, while 3.5 throws
                // NumberFormatException out of the method.
                field.set(bean, Integer.parseInt(String.valueOf(value)));
            } else if (type == long.class || type == Long.class) {
                field.set(bean, Long.parseLong(String.valueOf(value)));
            } else if (type == boolean.class || type == Boolean.class) {
                // Anything but the text "true" in any letter case gives false; for example 1 gives
                // false.
                field.set(bean, Boolean.parseBoolean(String.valueOf(value)));
            } else if (type.isInstance(value)) {
                field.set(bean, value);
            }
        }
        return bean;
    }

    /**
     * The object's fields as a JSON object's text.
     */
    public static String objToJson(Object obj) {
        JSONObject json = new JSONObject();
        try {
            for (Field field : obj.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                field.setAccessible(true);
                Object value = field.get(obj);
                // Map values are wrapped so they are written as nested objects; a null value makes
                // put remove the key, so null fields are left out.
                json.put(field.getName(), value instanceof Map ? new JSONObject((Map<?, ?>) value) : value);
            }
        } catch (Exception e) {
            // An exception ends the loop, so the text holds only the fields put before it.
            e.printStackTrace();
        }
        return json.toString();
    }
}
