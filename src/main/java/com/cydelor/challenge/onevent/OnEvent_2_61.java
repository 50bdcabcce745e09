/*
 * String constants for several areas: the social settings page, the other-user profile, the own
 * profile page, the top match banner, the no-match page, limit dialogs, rewind and pay clicks, the
 * login page and the edit dialog. Event ids are grouped under section headings. The switch, from
 * and type keys are each followed by the values declared beside them. As in the other OnEvent
 * classes, every field is a compile-time constant, so reading classes keep their own copy of each
 * string until they are recompiled.
 */
package com.cydelor.challenge.onevent;

/**
 * Event ids here mix the prefixes social_homepage_, social_home_, social_profilepage_,
 * social_settingpage_, social_match_, personpage_ and loginpage_, so a search by one prefix finds
 * only part of the set.
 */
public class OnEvent_2_61 {
    //--------------------------------------------社交设置页面-----------------------------------//
    //设置页面展示pv
    public static final String EVENT_ID_SETTING_SHOW = "social_settingpage_pv";
    //新的匹配设置
    public static final String EVENT_ID_SETTING_NEW_MATCH = "social_settingpage_match_setting";
    //收到消息设置
    public static final String EVENT_ID_SETTING_MESSAGE = "social_settingpage_message_setting";

    /**
     * Key for the two settings events above; the open and close values below are the only strings
     * declared with it.
     */
    public static final String EVENT_KEY_SWITCH = "switch";
    /**
     * Value for the switch key when a setting is turned on.
     */
    public static final String EVENT_VALUE_OPEN = "open";
    /**
     * Value for the switch key when a setting is turned off; since the two texts differ, one key
     * carries both states.
     */
    public static final String EVENT_VALUE_CLOSE = "close";

    //--------------------------------------------其他用户资料页-----------------------------------//
    //其他人用户资料页展示pv
    public static final String EVENT_ID_SOCIAL_OTHER_PROFILE_SHOW = "social_homepage_other_profile_pv";


    //--------------------------------------------个人资料页-----------------------------------//
    //返回并保存时候失败
    public static final String EVENT_ID_PROFILE_BACK_WITH_FAIL = "social_profilepage_back_with_fail";
    //返回并保存成功
    public static final String EVENT_ID_PROFILE_BACK_WITH_SUCCESS = "social_profilepage_back_with_success";
    //edit点击
    public static final String EVENT_ID_PROFILE_EDIT_CLICK = "social_profilepage_edit_click";

    //进入个人详情页
    public static final String EVENT_ID_PROFILE_PERSONPAGE_CLICK = "personpage_point_click";

    //--------------------------------------------顶部提示栏-----------------------------------//
    //页面展示
    public static final String EVENT_ID_SOCIAL_MATCH_DIALOG_SHOW = "social_homepage_match_dialog_pv";
    //cancel点击
    public static final String EVENT_ID_SOCIAL_MATCH_DIALOG_CNACEL_CLICK = "social_match_dialog_cancel_click";

    //--------------------------------------------没有匹配成功-----------------------------------//
    //没有匹配成功页面存在的事件
    //回到首页
    public static final String EVENT_ID_SOCIAL_BACK_CLICK = "social_homepage_back_click";
    //进入导流页
    public static final String EVENT_ID_SOCIAL_GO_CLICK = "social_homepage_guidance_go_click";


    //--------------------------------------------超出限制提示-----------------------------------//
    //超出限制提示
    //弹框展示
    public static final String EVENT_ID_SOCIAL_OUT_OF_LIKE_DIALOG_SHOW = "social_homepage_like_limit_dialog_pv";
    //弹框展示
    public static final String EVENT_ID_SOCIAL_OUT_OF_REWIND_DIALOG_SHOW = "social_homepage_rewind_limit_dialog_pv";
    //弹框展示
    public static final String EVENT_ID_SOCIAL_OUT_OF_SUPER_LIKE_DIALOG_SHOW = "social_home_splike_limit_dialog_pv";


    //--------------------------------------------rewind事件-----------------------------------//
    //rewind点击
    public static final String EVENT_ID_SOCIAL_REWIND_VALID_CLICK = "social_homepage_rewind_valid_click";

    //开通点击
    public static final String EVENT_ID_SOCIAL_REWIND_PAY_CLICK = "social_home_rewind_pay_click";
    //开通点击
    public static final String EVENT_ID_SOCIAL_SUPER_LIKE_PAY_CLICK = "social_home_splike_pay_click";


    //--------------------------------------------登录页-----------------------------------//
    //喜欢成功
    public static final String EVENT_ID_SOCIAL_LIKE_SUCCESS = "social_homepage_like_success";

    //点击顶部来源平台
    public static final String EVENT_ID_LOGIN_FROM = "loginpage_from";
    /**
     * Holds the text from, the same as EVENT_KEY_FROM in OnEvent_2_0 and OnEvent_2_74, so the
     * three constants can be swapped with no change in the data.
     */
    public static final String EVENT_KEY_FROM = "from";
    /**
     * Value declared right after the from key, with the text social.
     */
    public static final String EVENT_VALUE_SOCIAL = "social";
    //登录成功类型
    public static final String EVENT_ID_LOGIN_SUCCESS_TYPE = "login_regist_success_type";
    /**
     * Key with the text type; the gmail and facebook strings below are declared beside it and the
     * login success type id.
     */
    public static final String EVENT_KEY_TYPE = "type";
    /**
     * Its text, gmail, is a login type and not an event name, despite the EVENT_ID_ prefix.
     */
    public static final String EVENT_ID_TYPE_GMAIL = "gmail";
    /**
     * Same text as EVENT_VALUE_FACEBOOK in OnEvent_2_74, so either constant produces identical
     * data.
     */
    public static final String EVENT_ID_TYPE_FACEBOOK = "facebook";


    //--------------------------------------------编辑dialog-----------------------------------//
    //弹框确认点击
    public static final String EVENT_ID_SOCIAL_LOGIN_DIALOG_OK_CLICK = "social_homepage_login_dialog_ok_click";
    //弹框展示
    public static final String EVENT_ID_SOCIAL_LOGIN_DIALOG_SHOW = "social_homepage_login_dialog_pv";
    //弹框是否编辑
    public static final String EVENT_ID_SOCIAL_EDIT_DIALOG_OK_CLICK = "social_homepage_edit_dialog_ok_click";

}
