package com.cydelor.service.homebutton;

/**
 * Remote Config parameter names. The string values are looked up verbatim, so changing one breaks
 * the link to the console parameter, while the Java names can change freely.
 */
public class FirebaseConfigMode {
    /**
     * Main page top ad switch
     * 首页顶部广告开关
     */
    public static final String FIREBASE_SWITCHER_KEY_MAINTOPAD = "ss_mainpagetopad_switcher_271";
    /**
     * getConfig reads every parameter with getString, so these flags are matched as text, exactly
     * "1" or "0".
     */
    public static final String OPEN = "1";//开启
    public static final String OFF = "0";//关闭

    /**
     * Small window size switch
     * 小窗口显示开关
     */
    public static final String SWITCHER_KEY_PREVIEWSIZE = "ss_previewszie_switcher";

    /**
     * Big carousel Configuration table field
     * 顶部大轮播配置表字段
     */
    public static final String TOP_BANNER_OPERATION_1_THUMB = "ss_top_banner_operation_1_thumb";
    /**
     * The three top banner slots each have a thumb, jump and color key that share the slot number.
     */
    public static final String TOP_BANNER_OPERATION_1_JUMP = "ss_top_banner_operation_1_jump";
    public static final String TOP_BANNER_OPERATION_1_COLOR = "ss_top_banner_operation_1_color";

    public static final String TOP_BANNER_OPERATION_2_THUMB = "ss_top_banner_operation_2_thumb";
    public static final String TOP_BANNER_OPERATION_2_JUMP = "ss_top_banner_operation_2_jump";
    public static final String TOP_BANNER_OPERATION_2_COLOR = "ss_top_banner_operation_2_color";

    public static final String TOP_BANNER_OPERATION_3_THUMB = "ss_top_banner_operation_3_thumb";
    public static final String TOP_BANNER_OPERATION_3_JUMP = "ss_top_banner_operation_3_jump";
    public static final String TOP_BANNER_OPERATION_3_COLOR = "ss_top_banner_operation_3_color";

    /**
     * Small carousel Configuration table field
     * 底部小轮播配置表字段
     */
    public static final String OPERATION_BUTTON_LIST_1_JUMP = "ss_operation_button_list_1_jump";
    /**
     * Six jump keys for the bottom list, numbered 1 to 6 like the thumb keys below.
     */
    public static final String OPERATION_BUTTON_LIST_2_JUMP = "ss_operation_button_list_2_jump";
    public static final String OPERATION_BUTTON_LIST_3_JUMP = "ss_operation_button_list_3_jump";
    public static final String OPERATION_BUTTON_LIST_4_JUMP = "ss_operation_button_list_4_jump";
    public static final String OPERATION_BUTTON_LIST_5_JUMP = "ss_operation_button_list_5_jump";
    public static final String OPERATION_BUTTON_LIST_6_JUMP = "ss_operation_button_list_6_jump";

    public static final String OPERATION_BOTTOM_LIST_1_THUMB = "ss_operation_bottom_list_1_thumb";
    public static final String OPERATION_BOTTOM_LIST_2_THUMB = "ss_operation_bottom_list_2_thumb";
    public static final String OPERATION_BOTTOM_LIST_3_THUMB = "ss_operation_bottom_list_3_thumb";
    public static final String OPERATION_BOTTOM_LIST_4_THUMB = "ss_operation_bottom_list_4_thumb";
    public static final String OPERATION_BOTTOM_LIST_5_THUMB = "ss_operation_bottom_list_5_thumb";
    public static final String OPERATION_BOTTOM_LIST_6_THUMB = "ss_operation_bottom_list_6_thumb";

    /**
     * 分享页推广入口——标签
     * Share page promotion portal - tag
     */
    public static final String SHARE_PAGE_COPY_TAG = "ss_share_page_copy_tag";


    /**
     * Shop Button Configuration table field
     * 商店按钮配置表字段
     */
    public static final String SHOP_BTN_THUMB = "ss_shop_btn_thumb_271";
    /**
     * HomeButtonManager reads SHOP_BTN_THUMB and SHOP_BTN_NAME into the thumb and text of the
     * HOME_CONFIG_SHOP_ENTRY button.
     */
    public static final String SHOP_BTN_NAME = "ss_shop_btn_name";

    /**
     * Shop Carousel Configuration table fields
     * 商店轮播图配置表字段
     */
    public static final String SHOP_CAROUSEL_BANNER_1_THUMB = "ss_shop_banner_carousel_1_thumb";
    public static final String SHOP_CAROUSEL_BANNER_1_ID = "ss_shop_banner_carousel_1_id";
    public static final String SHOP_CAROUSEL_BANNER_2_THUMB = "ss_shop_banner_carousel_2_thumb";
    public static final String SHOP_CAROUSEL_BANNER_2_ID = "ss_shop_banner_carousel_2_id";
    public static final String SHOP_CAROUSEL_BANNER_3_THUMB = "ss_shop_banner_carousel_3_thumb";
    public static final String SHOP_CAROUSEL_BANNER_3_ID = "ss_shop_banner_carousel_3_id";

    /**
     * HOME Main page challenge configuration table field
     * 首页主页挑战配置表字段
     */
    public static final String CHALLENGE_BTN_THUMB = "ss_challenge_btn_thumb";
    public static final String CHALLENGE_BTN_NAME = "ss_challenge_btn_name";
    public static final String CHALLENGE_BTN_STATUS = "ss_challenge_btn_status";
    /**
     * Home Main page bottom explore entrance configuration table field
     * 个人中心底部explore入口配置表字段
     */
    public static final String SOCIAL_BTN_THUMB = "ss_social_btn_thumb";
    public static final String SOCIAL_BTN_NAME = "ss_social_btn_name";
    public static final String SOCIAL_BTN_STATUS = "ss_social_btn_status";

    /**
     * Swipe Page skip Configuration table field
     * 滑动页配置表字段
     */
    public static final String SWIPE_OPEN_STATUS = "1";//开启

    /**
     * Europe Permission page EU page configuration table field
     * EU页配置表字段
     */
    public static final String MAINPAGE_EUROPE_PERMISSION_DLG = "ss_mainpage_europe_permission";

    /**
     * 主页首页推广渠道配置表字段
     * Home page promotion channel configuration table fields
     */
    public static final String HOME_BANNER_BTN_THUMB = "ss_home_bannera_btn_thumb";
    public static final String HOME_BANNER_BTN_LINK = "ss_home_bannera_btn_link";

    /**
     * 主页首页推广分享pro配置表字段
     * Main page promotion share pro configuration table fields
     */
    public static final String SHARE_PRO_BTN_THUMB = "ss_share_recommend_btn_thumb";
    public static final String SHARE_PRO_BTN_NAME = "ss_share_recommend_btn_name";
    public static final String SHARE_PRO_BTN_LINK = "ss_share_recommend_btn_link";
    /**
     * 主页首页4个按钮配置表字段
     * Main page 4 buttons configuration table fields
     */
    public static final String CAMERA_BTN_THUMB = "ss_camera_btn_thumb_271";
    /**
     * HomeButtonManager maps EDITOR_BTN_THUMB to HOME_CONFIG_GALLERY_ENTRY, not to an editor
     * status. The other three thumbs go to the camera, collage and makeup entries.
     */
    public static final String EDITOR_BTN_THUMB = "ss_editor_btn_thumb_271";
    public static final String COLLAGE_BTN_THUMB = "ss_collage_btn_thumb_271";
    public static final String MAKEUP_BTN_THUMB = "ss_makeup_btn_thumb_271";

    /**
     *用户自荐配置表字段
     * Self-recommended configuration table fields
     */
    public static final String RECOMMEND_BTN_THUMB = "ss_home_recommend_btn_thumb_271";
    /**
     * The thumb, name and link become mThumbUrl, mText and mDestUrl of
     * HOME_CONFIG_RECOMMEND_ENTRY.
     */
    public static final String RECOMMEND_BTN_NAME = "ss_home_recommend_btn_name";
    public static final String RECOMMEND_BTN_LINK = "ss_home_recommend_btn_link";
    /**
     * 情人节首页按钮配置表字段
     * Valentine's Day home page buttons configuration table fields
     */
    public static final String VALENTINE_HOME_BTN_STATUS = "ss_valentine_homepage_btn_status";
    /**
     * Both Valentine keys fill mType of their entries, not a thumb, so their values act as status
     * flags.
     */
    public static final String VALENTINE_CAMERA_BTN_STATUS = "ss_valentine_camerapage_btn_status";


}
