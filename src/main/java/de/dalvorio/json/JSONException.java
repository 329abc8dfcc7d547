package de.dalvorio.json;

/**
 * A JSON text that cannot be read, or a value that is missing or of another type.
 */
public class JSONException extends Exception {

    private static final long serialVersionUID = 1L;

    public JSONException(String message) {
        super(message);
    }
}
