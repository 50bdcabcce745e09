/*
 * Holds the display fields of a configured button and converts them to and from org.json. It keeps
 * the source object so that subclasses can read more keys.
 */
package com.cydelor.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A configured button. Its fields are read from and written to JSON under the same keys.
 */
public class BaseButtonInfo {
    public String mHomeStatus;
    public String mThumbUrl;
    public String mText;
    public String mType;
    public String mDestUrl;
    /**
     * The source JSON, read by readJsonFields, so that a subclass override can read its own keys
     * from it. It is null when the no-argument constructor is used.
     */
    protected JSONObject obj;

    public BaseButtonInfo() {
    }

    protected BaseButtonInfo(JSONObject object) throws JSONException {
        obj = object;
        // This calls an overridable method from the constructor, so a subclass override runs
        // before that subclass's own field initializers.
        readJsonFields();
    }

    protected void readJsonFields() throws JSONException {
        // A null fallback leaves a missing key as null.
        mHomeStatus = obj.optString("home_status", null);
        mThumbUrl = obj.optString("imageUrl", null);
        mText = obj.optString("text", null);
        mType = obj.optString("type", null);
        mDestUrl = obj.optString("link", null);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // On Android, put with a null value removes the key, so unset fields are absent from the
        // output and read back as null.
        json.put("home_status", mHomeStatus);
        json.put("imageUrl", mThumbUrl);
        json.put("text", mText);
        json.put("type", mType);
        json.put("link", mDestUrl);
        return json;
    }
}
