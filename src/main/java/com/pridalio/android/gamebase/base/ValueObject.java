/*
 * Writes a class's instance fields to JSON and fills a new instance from JSON, both by reflection.
 * Writing walks fieldsOf, leaves out null fields and recurses through writeValue for collections,
 * maps and nested objects; reading creates the instance with newInstance, then converts each
 * present key with readValue, which picks a conversion from the field's declared class and its
 * generic type arguments.
 */
package com.pridalio.android.gamebase.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A data class whose JSON form is its instance fields by name (static and transient fields left
 * out). Strings, numbers, booleans, enums, lists, maps, JSONObjects and nested data classes are
 * read and written; a JSON key with no field is ignored, a field with no key keeps its value.
 */
public abstract class ValueObject {

    public String toJsonString() {
        try {
            // A reflection or JSON failure gives null instead of an exception, so toString can
            // return null too.
            return toJsonObject(this).toString();
        } catch (JSONException | IllegalAccessException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    public static <T> T fromJson(String jsonString, Class<T> type) throws Exception {
        // Text that is not a JSON object makes the JSONObject constructor throw, and fromJson
        // passes that on.
        return fromJsonObject(new JSONObject(jsonString), type);
    }

    public static <T> T fromJsonObject(JSONObject json, Class<T> type) throws Exception {
        T instance = newInstance(type);
        for (Field field : fieldsOf(type)) {
            // Only keys present in the JSON are assigned, so absent ones keep the value the new
            // instance started with; a key holding JSON null still assigns null, or zero for a
            // primitive.
            if (json.has(field.getName())) {
                field.set(instance, readValue(json.get(field.getName()), field.getType(), field.getGenericType()));
            }
        }
        return instance;
    }

    private static JSONObject toJsonObject(Object object) throws JSONException, IllegalAccessException {
        JSONObject json = new JSONObject();
        for (Field field : fieldsOf(object.getClass())) {
            Object value = field.get(object);
            // Null fields are left out of the JSON rather than written as null.
            if (value != null) {
                json.put(field.getName(), writeValue(value));
            }
        }
        return json;
    }

    private static Object writeValue(Object value) throws JSONException, IllegalAccessException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        // Characters and enums become strings; readValue turns an enum string back with
        // Enum.valueOf, so the text must match a constant's name.
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(writeValue(item));
            }
            return array;
        }
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                json.put(String.valueOf(entry.getKey()), writeValue(entry.getValue()));
            }
            return json;
        }
        // Anything else is written as a nested data object, field by field.
        return toJsonObject(value);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object readValue(Object json, Class<?> type, Type genericType) throws Exception {
        if (json == null || json == JSONObject.NULL) {
            // JSON null for a primitive field gives its zero (false for boolean), since a
            // primitive cannot hold null.
            return type.isPrimitive() ? defaultOf(type) : null;
        }
        if (type == String.class) {
            return json.toString();
        }
        if (type == int.class || type == Integer.class) {
            // Numbers are narrowed with intValue, so 3.9 becomes 3; a string such as "42" is
            // parsed, and text that is not a number throws NumberFormatException.
            return json instanceof Number ? ((Number) json).intValue() : Integer.parseInt(json.toString());
        }
        if (type == long.class || type == Long.class) {
            return json instanceof Number ? ((Number) json).longValue() : Long.parseLong(json.toString());
        }
        if (type == double.class || type == Double.class) {
            return json instanceof Number ? ((Number) json).doubleValue() : Double.parseDouble(json.toString());
        }
        if (type == float.class || type == Float.class) {
            return json instanceof Number ? ((Number) json).floatValue() : Float.parseFloat(json.toString());
        }
        if (type == boolean.class || type == Boolean.class) {
            // Other values go through Boolean.parseBoolean, so only the text "true", in any letter
            // case, gives true.
            return json instanceof Boolean ? json : Boolean.parseBoolean(json.toString());
        }
        if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, json.toString());
        }
        if (type == JSONObject.class || type == JSONArray.class || type == Object.class) {
            return json;
        }
        // The item type comes from the field's generic type, so List<Integer> reads each item as
        // Integer, while a raw List falls back to Object and keeps the JSON values as they are; a
        // value that is not a JSONArray throws ClassCastException.
        if (List.class.isAssignableFrom(type) || Collection.class.isAssignableFrom(type)) {
            Type itemType = typeArgument(genericType, 0);
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(readValue(array.get(i), rawClass(itemType), itemType));
            }
            return list;
        }
        if (Map.class.isAssignableFrom(type)) {
            // Index 1 is the value type of Map<K, V>; keys stay strings, in the order the JSON
            // object gives them.
            Type valueType = typeArgument(genericType, 1);
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, readValue(object.get(key), rawClass(valueType), valueType));
            }
            return map;
        }
        // Any other class is read as a nested data object, which needs the value to be a
        // JSONObject.
        return fromJsonObject((JSONObject) json, type);
    }

    private static Type typeArgument(Type genericType, int index) {
        if (genericType instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) genericType).getActualTypeArguments();
            if (arguments.length > index) {
                return arguments[index];
            }
        }
        // With no type argument Object is used, which makes readValue keep the JSON value
        // unconverted.
        return Object.class;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    private static Object defaultOf(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == float.class) {
            return 0f;
        }
        // int, and any primitive not listed above, gets Integer 0.
        return 0;
    }

    private static List<Field> fieldsOf(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Walks up the superclasses so inherited fields are included, stopping at ValueObject or
        // Object so their own fields never appear.
        for (Class<?> c = type; c != null && c != Object.class && c != ValueObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Synthetic fields, such as an inner class's reference to its outer instance, are
                // skipped.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * A class with no constructor without arguments (a Kotlin data class) is made without
     * running a constructor; its fields are then set from the JSON.
     */
    @SuppressWarnings("unchecked")
    private static <T> T newInstance(Class<T> type) throws Exception {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Object unsafe = theUnsafe.get(null);
            return (T) unsafeClass.getMethod("allocateInstance", Class.class).invoke(unsafe, type);
        }
    }
}
