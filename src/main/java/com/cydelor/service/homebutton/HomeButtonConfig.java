/*
 * Parses the server's home button JSON into HomeButtonInfo entries for three fixed slots: main
 * background, challenge and social. parseConfig runs at most once per successful parse, guarded by
 * mParsed. getInfo triggers parseConfig before copying the parsed list into a fresh array.
 */
package com.cydelor.service.homebutton;

import com.cydelor.service.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home button config
 *
 */
public class HomeButtonConfig extends BaseResponse {

    private static final String TAG = "HomeButtonConfig";
    private static final String STATUS_SUCCESS = "SUCCESS";
    private List<HomeButtonInfo> mList = new ArrayList<HomeButtonInfo>();
    /**
     * Slot ids read from the data object in this order; their values are the ones
     * HomeButtonService sends in its id parameter.
     */
    private String[] mStatusGoup = new String[]{
            HomeButtonService.HOME_CONFIG_MAIN_BACKGROUD,
            HomeButtonService.HOME_CONFIG_CHALLENGE_ENTRY,
            HomeButtonService.HOME_CONFIG_SOCIAL_ENTRY
    };

    protected HomeButtonConfig(String response) {
        super(response);
    }

    /**
     * Returns null when nothing was parsed, for example after a failed status or a missing data
     * object; otherwise each entry is copied field by field, so callers never get mList's own
     * objects.
     */
    public HomeButtonInfo[] getInfo() {
        parseConfig();
        HomeButtonInfo[] infos = null;
        if (mList != null && mList.size() > 0) {
            infos = new HomeButtonInfo[mList.size()];
        }else{
            return null;
        }
        for (int i = 0; i < mList.size(); i++) {
            infos[i] = new HomeButtonInfo();
            infos[i].mThumbUrl = mList.get(i).mThumbUrl;
            infos[i].mText = mList.get(i).mText;
            infos[i].mType = mList.get(i).mType;
            infos[i].mHomeStatus = mList.get(i).mHomeStatus;
            infos[i].mDestUrl = mList.get(i).mDestUrl;
        }
        return infos;
    }

    //   解析数据
    @Override
    protected void parseConfig() {
        if (mParsed || mResponse == null) {
            return;
        }
        JSONObject obj = null;
        try {
            obj = new JSONObject(mResponse);
            // Any status other than SUCCESS sets mResultCode to 1 and returns before mParsed is
            // set, so a later call parses the response again.
            if (obj.getString("status").equals(STATUS_SUCCESS)) {
                mResultCode = 0;
            } else {
                mResultCode = 1;
            }
            if (mResultCode != 0) {
                return;
            }
            if (obj.has("data")) {
                JSONObject data = obj.getJSONObject("data");
                for (int i = 0; i < mStatusGoup.length; i++) {
                    // A missing slot throws JSONException, which the catch swallows; slots already
                    // added stay in mList, and the later slots are skipped.
                    JSONObject tmp = data.getJSONObject(mStatusGoup[i]);
                    // Type "1" marks an open slot, whose nested data fills the info; any other
                    // type gives a placeholder holding only the slot id and type "0".
                    if (tmp.getString("type").equals(HomeButtonService.HOME_CONFIG_OPEN_STATUS)) {
                        JSONObject backgroudObj = tmp.getJSONObject("data");
                        HomeButtonInfo info = new HomeButtonInfo(backgroudObj, mStatusGoup[i]);
                        mList.add(info);
                    } else {
                        HomeButtonInfo info = new HomeButtonInfo();
                        info.mHomeStatus = mStatusGoup[i];
                        info.mType = "0";
                        mList.add(info);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also reached after a JSONException, so a malformed response is not parsed again.
        mParsed = true;
    }

}
