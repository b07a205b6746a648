package es.elnefen.gcm;

import es.elnefen.json.JsonManager;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON answers of the notification server and of the notification contents. Runs in
 * background tasks; returns null when the download or the parse fails.
 */
class JSONParser {

    /**
     * The whole body must be one JSON object. An array, malformed text or a read error gives null.
     */
    JSONObject getJSONObjectFromUrl(String url) {
        try {
            return new JSONObject(JsonManager.readJsonFromUrlAsString(url));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same, but the body must be a top-level JSON array.
     */
    JSONArray getJSONArrayFromUrl(String url) {
        try {
            return new JSONArray(JsonManager.readJsonFromUrlAsString(url));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
