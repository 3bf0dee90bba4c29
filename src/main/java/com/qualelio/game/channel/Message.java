package com.qualelio.game.channel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message passed between the game and a channel sdk: named values carried as one JSON object,
 * which is also its text form.
 */
public class Message {

    private final JSONObject values;

    public Message() {
        values = new JSONObject();
    }

    public void setString(String key, String value) throws JSONException {
        // With org.json a null value removes the key instead of storing it.
        values.put(key, value);
    }

    public String getString(String key) throws JSONException {
        // Throws JSONException for a missing key. getInt also parses a numeric string, so "15"
        // stored by setString reads back as 15.
        return values.getString(key);
    }

    public int getInt(String key) throws JSONException {
        return values.getInt(key);
    }

    /**
     * The text form is the JSON object itself, for example {"type":"6"}.
     */
    @Override
    public String toString() {
        return values.toString();
    }
}
