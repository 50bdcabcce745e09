/*
 * Holds string constants naming analytics events for the photo-wall home page, the person page,
 * the message list, chat sending and push clicks, plus the keys and values that qualify them. The
 * class has no state or methods. Every field is a public static final String set from a literal,
 * so Java copies each value into any class that reads it when that class is compiled. Changing a
 * string therefore means recompiling those readers too.
 */
package com.cydelor.challenge.onevent;

/**
 * No constructor is declared, so the implicit public one exists, but an instance holds no data;
 * read the fields statically.
 */
public class OnEvent_2_0 {
    //-------------------------------------照片墙导流首页-----------------------------------//
    //              照片墙延续

    //滑动
    public static final String EVENT_VALUE_SLIDING = "sliding";
    //点击匹配成功信息以及头像
    public static final String EVENT_VALUE_CLICK_IN_MATCH = "click_in_home";
    //点击其他地方
    public static final String EVENT_VALUE_CLICK_IN_OTHER = "click_in_other";
    //带有网络点击次数、点击其他、匹配成功的滑动
    public static final String EVENT_VALUE_IN_WITH_LOGIN = "with_login";
    //无网络的点击次数、点击其他...
    public static final String EVENT_VALUE_IN_WITH_LOGOUT = "with_logout";
    //带有网络into home page
    public static final String EVENT_VALUE_FIRST_IN_WITH_LOGIN = "first_with_login";
    //无网络into home page
    public static final String EVENT_VALUE_FIRST_IN_WITH_LOGOUT = "first_with_logout";

    //照片墙事件统计
    //进入照片墙首页
    public static final String EVENT_ID_SOCIAL_VIEW = "social_homepage_pv";
    //进入个人详情页
    public static final String EVENT_ID_PERSONPAGE_VIEW = "social_personpage_pv";
    //喜欢点击
    public static final String EVENT_ID_SOCIAL_LIKE = "social_homepage_like";
    //超级喜欢点击
    public static final String EVENT_ID_SOCIAL_SUPERLIKE = "social_homepage_superlike";
    //不喜欢点击
    public static final String EVENT_ID_SOCIAL_DISLIKE = "social_homepage_dislike";

    //个人卡点击
    public static final String EVENT_ID_SOCIAL_PERSON_PAGE_CLICK = "social_homepage_personpage_click";

    //消息列表点击
    public static final String EVENT_ID_SOCIAL_MESSAGE_CLICK = "social_homepage_messagelist_click";
    //匹配成功页面分享点击
    public static final String EVENT_ID_SOCIAL_MATCH_SHARE = "social_homepage_pair_share_click";

    //匹配成功页面发送消息点击
    public static final String EVENT_ID_SOCIAL_SUCESS_CHAT = "social_homepage_pair_send_click";
    /**
     * Sits with the send-click id under the match-success page and shares its
     * social_homepage_pair_ prefix, ending in swip_click instead.
     */
    public static final String EVENT_ID_SOCIAL_SUCESS_SWIP = "social_homepage_pair_swip_click";

    //个人详情页分享点击
    public static final String EVENT_ID_SOCIAL_PERSON_SHARE = "social_homepage_person_share";

    //消息列表进入新的匹配
    public static final String EVENT_ID_CHATLIST_NEW_MATCH_CLICK = "social_messagelistpage_newmatch_click";
    //消息列表点击与某位聊天
    public static final String EVENT_ID_CHATLIST_CHAT_CLICK = "social_messagelistpage_chat_click";
    //准备进入消息列表统计
    public static final String EVENT_ID_CHATLIST_VIEW = "social_messagelistpage_pv";
    //聊天信息发送
    public static final String EVENT_ID_SEND_MESSAGE = "social_chat_message_send";

    //首页登录状态
    public static final String EVENT_KEY_HOME_PAGE_LOGIN_STATUS = "login_status";

    /**
     * Same key text, from, as EVENT_KEY_FROM in OnEvent_2_61 and OnEvent_2_74, so values built
     * with any of the three go under one key; keep all three equal.
     */
    public static final String EVENT_KEY_FROM = "from";


    //push
    //推送点击匹配成功
    public static final String EVENT_ID_PUSH_MATCH_CLICK = "social_push_match_click";
    //推送点击聊天
    public static final String EVENT_ID_PUSH_CHAT_CLICK = "social_push_chat_click";
}
