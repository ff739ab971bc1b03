package bingo.touch.core.utils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a Java object into a JSONObject for the page: its fields (also inherited ones) by name,
 * nested objects as nested JSON objects; null fields are left out.
 */
public class JsonSerializer {

    public static JSONObject toJSON(Object object) throws JSONException {
        return new JSONObject(new Gson().toJson(object));
    }
}
