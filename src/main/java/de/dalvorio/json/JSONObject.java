package de.dalvorio.json;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;

/**
 * A JSON object of mQuest over the org.json of the platform (Android's).
 */
public class JSONObject {

    final org.json.JSONObject json;

    public JSONObject() {
        json = new org.json.JSONObject();
    }

    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    /** Reads a JSON object text. */
    public JSONObject(String source) throws JSONException {
        try {
            json = new org.json.JSONObject(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * The properties of a bean: each public getX()/isX() without parameters gives the key x with
     * its value (strings, numbers and booleans as they are, other objects as their text); null
     * values are left out.
     */
    public JSONObject(Object bean) {
        this();
        Method[] methods = bean.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            String name = method.getName();
            int prefix = name.startsWith("get") ? 3 : (name.startsWith("is") ? 2 : 0);
            if (prefix == 0 || name.length() == prefix || method.getParameterTypes().length > 0
                    || Modifier.isStatic(method.getModifiers()) || "getClass".equals(name)) {
                continue;
            }
            String key = Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
            try {
                Object value = method.invoke(bean);
                if (value != null) {
                    put(key, value instanceof Number || value instanceof Boolean || value instanceof String
                            ? value : value.toString());
                }
            } catch (Exception e) {
                // a getter that fails gives no property
            }
        }
    }

    /** Sets the value (a String, Number, Boolean, JSONObject or JSONArray) of the key. */
    public JSONObject put(String key, Object value) {
        try {
            json.put(key, unwrap(value));
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return this;
    }

    public boolean has(String key) {
        return json.has(key) && !json.isNull(key);
    }

    public String getString(String key) throws JSONException {
        try {
            return json.getString(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /** @return the value of the key as text, or the default if it is missing or null */
    public String optString(String key, String defaultValue) {
        return has(key) ? json.optString(key, defaultValue) : defaultValue;
    }

    public long optLong(String key, long defaultValue) {
        return json.optLong(key, defaultValue);
    }

    public int getInt(String key) throws JSONException {
        try {
            return json.getInt(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public int optInt(String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }

    /** @return the array of the key, or null if there is none */
    public JSONArray optJSONArray(String key) {
        org.json.JSONArray array = json.optJSONArray(key);
        return array == null ? null : new JSONArray(array);
    }

    /** @return the object of the key, or null if there is none */
    public JSONObject optJSONObject(String key) {
        org.json.JSONObject object = json.optJSONObject(key);
        return object == null ? null : new JSONObject(object);
    }

    /** @return the keys of this object */
    public Iterator keys() {
        return json.keys();
    }

    static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).json;
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).array;
        }
        return value;
    }

    public String toString() {
        return json.toString();
    }
}
