// Part of the Facebook SDK 3 stand-in: the one GraphObject implementation, a JSONObject read as a GraphUser.
package com.facebook.model;

import org.json.JSONObject;

final class JsonGraphUser implements GraphUser {
    private final JSONObject json;

    JsonGraphUser(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    @Override
    public Object getProperty(String propertyName) {
        Object value = json.opt(propertyName);
        return value == JSONObject.NULL ? null : value;
    }

    @Override
    public JSONObject getInnerJSONObject() {
        return json;
    }

    private String text(String propertyName) {
        Object value = getProperty(propertyName);
        return value == null ? null : value.toString();
    }

    @Override
    public String getId() {
        return text("id");
    }

    @Override
    public String getName() {
        return text("name");
    }

    @Override
    public String getFirstName() {
        return text("first_name");
    }

    @Override
    public String getLastName() {
        return text("last_name");
    }
}
