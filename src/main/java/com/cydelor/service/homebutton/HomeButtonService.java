/*
 * Requests the home button skin config from the server and wraps the reply in HomeButtonConfig.
 * requestJson sends the language, the region, an optional country code, the app version code and
 * the comma-joined ids of the three slots HomeButtonConfig parses. requestFromServer in the base
 * server sends them to the host copied when the service was built. setUseBetaHost changes the
 * static host only for services created afterwards. The public string ids name home button slots
 * shared with the parser and the manager.
 */
package com.cydelor.service.homebutton;

import android.content.Context;
import android.text.TextUtils;

import com.melnetor.util.CommonConfig;
import com.melnetor.util.LogUtil;
import com.melnetor.util.ManifestUtil;
import com.cydelor.service.BaseServer;
import com.cydelor.service.Param;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 获取 Config 信息服务
 *
 */
public class HomeButtonService extends BaseServer {

    private static final String ACTION_GET_SKIN_CONFIG = "/config/getSkinConfig";
    private static final String KEY_ID = "id";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_REGION = "region";
    private static final String KEY_REGION_NEW = "region_new";
    private static final String KEY_VERSION = "version";
    /**
     * Static host read by each new instance's constructor.
     */
    private static String mHost = "app.service.example";
    /**
     * Per-instance copy of mHost taken at construction and used for every request this instance
     * makes.
     */
    private String HOST = "app.service.example";
    // Home Button Default status code
    // 首页按钮默认状态码
    public static final String HOME_CONFIG_MAIN_BACKGROUD = "992";
    public static final String HOME_CONFIG_CHALLENGE_ENTRY = "999";
    public static final String HOME_CONFIG_SOCIAL_ENTRY = "991";

    /**
     * HOME_CONFIG_MAKEUP_ENTRY and HOME_BTN_MAKEUP both hold "90", so either one names the same
     * slot.
     */
    public static final String HOME_CONFIG_MAKEUP_ENTRY = "90";
    public static final String HOME_CONFIG_EVENT_ENTRY = "8";
    public static final String HOME_CONFIG_CAMERA_ENTRY = "5";
    public static final String HOME_CONFIG_GALLERY_ENTRY = "7";
    public static final String HOME_CONFIG_COLLAGE_ENTRY = "6";
    public static final String HOME_CONFIG_SHOP_ENTRY = "996";
    public static final String HOME_CONFIG_RECOMMEND_ENTRY = "995";

    /**
     * HomeButtonConfig compares each slot's type with this value to decide whether to read its
     * nested data.
     */
    public static final String HOME_CONFIG_OPEN_STATUS = "1";

    public static final String HOME_BTN_MAKEUP = "90";
    public static final String HOME_BTN_APPICON = "30";
    public static final String HOME_CONFIG_VALENTINE_MAINPAGE = "989";
    public static final String HOME_CONFIG_VALENTINE_CAMERAPAGE = "988";


    public HomeButtonService(Context context) {
        super(context);
        HOST = HomeButtonService.mHost;
    }

    // Joins the non-null params into a query string
    @Override
    protected String buildQueryString(String host, List<Param> params) {
        // Params with a null key are skipped, and each kept param's string is followed by '&'. The
        // trailing '&' is then removed, so params A and B give A, '&', B. An empty list, or one
        // where every key is null, gives an empty string.
        StringBuilder sb = new StringBuilder();
        int len = 0;
        for (Param param : params) {
            if (param.key == null) {
                continue;
            }
            sb.append(param.toString());
            sb.append('&');
        }
        len = sb.length();
        if (len > 0) {
            sb.deleteCharAt(len - 1);
        }
        return sb.toString();
    }

    // 获取服务器返回数据
    public String requestJson() {
        LogUtil.logV(mTag, "GetConfigServer requestJson <-----");
        LinkedList<Param> params = new LinkedList<Param>();
        Param param = new Param(KEY_LANGUAGE, Locale.getDefault().getLanguage());
        params.add(param);
        param = new Param(KEY_REGION, Locale.getDefault().getCountry());
        params.add(param);

        // region_new is sent only when a country code is stored; language and region always come
        // from the default Locale.
        String countryCode = CommonConfig.getInstance(mContext).getCountryCode();
        if (!TextUtils.isEmpty(countryCode)) {
            params.add(new Param(KEY_REGION_NEW, countryCode));
        }

        param = new Param(KEY_VERSION, ManifestUtil.getVersionCode(mContext));
        params.add(param);
        // Asks for exactly the three slots HomeButtonConfig reads.
        param = new Param(KEY_ID, this.getConfigId());
        params.add(param);

        String json =
                this.requestFromServer(HOST, ACTION_GET_SKIN_CONFIG, params);
        LogUtil.logV(mTag, "GetConfigServer requestJson -----> params ");
        return json;
    }

    public String getConfigId() {
        // Gives "992,999,991", in the same order as HomeButtonConfig's slot array.
        return String.format("%s,%s,%s", HOME_CONFIG_MAIN_BACKGROUD, HOME_CONFIG_CHALLENGE_ENTRY, HOME_CONFIG_SOCIAL_ENTRY);
    }

    // 获取 HomeButtonConfig
    public HomeButtonConfig getHomeButtonConfig() {
        String json = requestHomeButtonJson();
        // Parsing is deferred until getInfo runs parseConfig on this reply.
        return new HomeButtonConfig(json);
    }

    public String requestHomeButtonJson() {
        LogUtil.logV(mTag, "requestHomeButtonJson <-----");
        String json = this.requestJson();
        LogUtil.logV(mTag, "requestHomeButtonJson ----->" + json);
        return json;
    }

    //修改访问host
    public static void setUseBetaHost(boolean useBeta){
        // Services already built keep their old host, since each copies mHost only in its
        // constructor.
        mHost = useBeta ? "beta.service.example" : "app.service.example";

    }
}
