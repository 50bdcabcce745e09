/*
 * Home button entry built either empty, for callers to fill field by field, or from a JSON object
 * with a slot id. When present in the JSON, home_status, imageUrl, text, type and link are read.
 */
package com.cydelor.service.homebutton;

import com.cydelor.service.BaseButtonInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home button info
 *
 */
public class HomeButtonInfo extends BaseButtonInfo {
    public HomeButtonInfo() {
    }

    /**
     * Assigned after the base constructor, so the slot id passed in is the value kept, whatever
     * the base construction set.
     */
    protected HomeButtonInfo(JSONObject object, String homeStatus) throws JSONException {
        super(object);
        mHomeStatus = homeStatus;
    }

    // 从 JSON 里读取各字段的值
    @Override
    protected void readJsonFields() throws JSONException {
        // A key missing from the JSON leaves that field at its prior value rather than clearing
        // it.
        if (obj.has("home_status")) {
            mHomeStatus = obj.getString("home_status");
        }
        if (obj.has("imageUrl")) {
            mThumbUrl = obj.getString("imageUrl");
        }
        if (obj.has("text")) {
            mText = obj.getString("text");
        }
        if (obj.has("type")) {
            mType = obj.getString("type");
        }
        if (obj.has("link")) {
            mDestUrl = obj.getString("link");
        }
    }
}
