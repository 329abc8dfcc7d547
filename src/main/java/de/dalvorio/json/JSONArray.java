package de.dalvorio.json;

/**
 * A JSON array of mQuest over the org.json of the platform (Android's).
 */
public class JSONArray {

    final org.json.JSONArray array;

    public JSONArray() {
        array = new org.json.JSONArray();
    }

    JSONArray(org.json.JSONArray array) {
        this.array = array;
    }

    public int length() {
        return array.length();
    }

    /** Appends a value (a String, Number, Boolean, JSONObject or JSONArray). */
    public JSONArray put(Object value) {
        array.put(JSONObject.unwrap(value));
        return this;
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        try {
            return new JSONObject(array.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    public String toString() {
        return array.toString();
    }
}
