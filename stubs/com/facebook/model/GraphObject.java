// Stand-in for Facebook SDK 3's GraphObject: a graph answer backed by a JSONObject.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    /** The raw JSON value (JSONObject, JSONArray, String, number, Boolean), or null when absent. */
    Object getProperty(String propertyName);

    JSONObject getInnerJSONObject();

    final class Factory {
        private Factory() {
        }

        public static <T extends GraphObject> T create(JSONObject json, Class<T> graphObjectClass) {
            // Any class but GraphObject or GraphUser fails this cast; the SDK proxies any
            // GraphObject interface.
            return graphObjectClass.cast(new JsonGraphUser(json));
        }
    }
}

