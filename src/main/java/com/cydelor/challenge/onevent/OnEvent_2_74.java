/*
 * Collects the chat-side analytics strings: dialog and page view ids, login ids, home menu ids,
 * parameter keys, the values for those keys, user property names and feedback keys. Ids, keys and
 * values are separate families of plain strings. Nothing in the class ties a key to its allowed
 * values or an id to its keys. All fields are compile-time constants, so changing a text requires
 * recompiling every class that reads it.
 */
package com.cydelor.challenge.onevent;

/**
 * 聊天列表交互设计2
 */
public class OnEvent_2_74 {
    //设置弹框
    public static final String EVENT_ID_SETTING_DIALOG_SHOW = "chat_setting_dialog_pv";
    //取消提示弹框
    public static final String EVENT_ID_MISS_OUT_DIALOG_SHOW = "chat_tips_quit_dialog_pv";
    //返回撤销
    public static final String EVENT_ID_REWIND_DIALOG_SHOW = "chat_tips_rewind_dialog_pv";
    //超级like
    public static final String EVENT_ID_SUPER_LIKE_DIALOG_SHOW = "chat_tips_super_like_dialog_pv";
    //喜欢数量不足弹框
    public static final String EVENT_ID_LIKE_NOTIFY_DIALOG_SHOW = "chat_tips_like_number_pv";
    //rate弹框
    public static final String EVENT_ID_RATE_DIALOG_SHOW = "chat_rate_dialog_pv";
    //系统推送rate
    public static final String EVENT_ID_NOTIFY_DIALOG_SHOW = "chat_notify_dialog_pv";
    //分享页面
    public static final String EVENT_ID_SHARE_SHOW = "chat_share_pv";
    //编辑dialog
    public static final String EVENT_ID_SOCIAL_EDIT_DIALOG_SHOW = "social_homepage_edit_dialog_pv";


    /**
     * Four plain values follow with no key declared beside them: invite, help, invalid and logout.
     */
    public static final String EVENT_VALUE_INVITE = "invite";
    public static final String EVENT_VALUE_HELP = "help";
    /**
     * The text is invalid, not a reset word, so data sent with this constant shows invalid.
     */
    public static final String EVENT_VALUE_RESET_LOGIN = "invalid";
    public static final String EVENT_VALUE_LOGOUT = "logout";

    /**
     * Starts a run of twelve action values: like_number, cancel, like, dislike, superlike, rewind,
     * more, match, edit, ok, setting and first. Each text is distinct, so any one of them can be
     * told apart from the rest.
     */
    public static final String EVENT_VALUE_LIKE_NUMBER = "like_number";
    public static final String EVENT_VALUE_CANCEL = "cancel";
    /**
     * like, superlike and like_number differ only in their text, so each must keep its own string.
     */
    public static final String EVENT_VALUE_LIKE = "like";
    public static final String EVENT_VALUE_DISLIKE = "dislike";
    public static final String EVENT_VALUE_SUPER_LIKE = "superlike";
    public static final String EVENT_VALUE_REWIND = "rewind";
    public static final String EVENT_VALUE_MORE = "more";
    /**
     * The text is only match, without the click the constant name mentions.
     */
    public static final String EVENT_VALUE_MATCH_CLICK = "match";
    public static final String EVENT_VALUE_EDIT = "edit";
    public static final String EVENT_VALUE_OK = "ok";
    public static final String EVENT_VALUE_SETTING = "setting";
    public static final String EVENT_VALUE_FIRST = "first";

    //聊天
    public static final String EVENT_VALUE_CHAT_CLICK = "chat";
    //头像
    public static final String EVENT_VALUE_CHAT_IMAGE = "image";
    //表情
    public static final String EVENT_VALUE_CHAT_EMOJI = "emotion";
    //长按
    public static final String EVENT_VALUE_LONG_CLICK = "long_click";


    //更新照片弹框
    public static final String EVENT_ID_UPDATE_PHOTO_DIALOG_SHOW = "chat_photo_dialog_pv";
    //补充资料的弹框
    public static final String EVENT_ID_SUPPLEMENT_USER_INFO_SHOW = "chat_supplement_dialog_pv";
    //登陆页面事件统计
    //登陆页面展示
    public static final String EVENT_ID_LOGIN_SHOW = "chat_login_page_pv";
    //登录失败
    public static final String EVENT_ID_LOGIN_FAIL = "chat_login_fail";
    //取消登陆
    public static final String EVENT_ID_LOGIN_CANCEL = "chat_login_cancel";
    //登录web页面错误
    public static final String EVENT_ID_REQUEST_INIT_FAIL = "chat_request_init_stat_fail";
    //点击聊天页面的itme
    public static final String EVENT_ID_CHAT_CLICK = "chat_chat_user_click";
    //点击登录页面的banner
    public static final String EVENT_ID_LOGIN_BANNER_CLICK = "chat_login_banner_click";

    //登录方式
    public static final String EVENT_VALUE_FACEBOOK = "facebook";
    /**
     * Its text is google, while OnEvent_2_61 uses gmail for its login type, so the same sign-in
     * method appears under two different words depending on which constant is used.
     */
    public static final String EVENT_VALUE_GOOGLE = "google";


    //主界面统计
    //主界面列表item点击
    public static final String EVENT_ID_MAIN_LIST_CLICK = "chat_home_list_user_click";

    /**
     * Menu ids share the chat_home_menu_ prefix. The show id ends in _pv like the other view ids
     * here, and the remaining three end in _click.
     */
    public static final String EVENT_ID_MAIN_MENU_SHOW = "chat_home_menu_pv";
    public static final String EVENT_ID_MAIN_MENU_ITEM_CLICK = "chat_home_menu_item_click";
    public static final String EVENT_ID_MAIN_USER_ICON_CLICK = "chat_home_menu_user_click";
    public static final String EVENT_ID_MAIN_USER_EDIT_CLICK = "chat_home_menu_edit_click";


    /**
     * Keys with the texts action, value and from; from equals EVENT_KEY_FROM in the other two
     * OnEvent classes.
     */
    public static final String EVENT_KEY_ACTION = "action";
    public static final String EVENT_KEY_VALUE = "value";
    public static final String EVENT_KEY_FROM = "from";
    /**
     * The key text matches the complete_profile_ prefix of the four step values declared after the
     * start id below.
     */
    public static final String EVENT_KEY_COMPLETE_PROFILE_TYPE = "complete_profile_type";


    /**
     * These are user property names, not event ids. They cover the date of the last notification,
     * the first and last open dates, and running totals.
     */
    public static final String USER_PROPERTY_LAST_NOTIFICATION_DATE = "last_notification_date";
    public static final String USER_PROPERTY_FIRST_OPEN_DATE = "first_open_date";
    public static final String USER_PROPERTY_LAST_OPEN_DATE = "last_open_date";
    public static final String USER_PROPERTY_TOTAL_SUPER_LIKE_NUM = "total_super_like_num";
    /**
     * Holds total_liked_num, while USER_PROPERTY_TOTAL_LIKE_NUM holds total_send_like_num, so
     * match reports by the string, not by the field name.
     */
    public static final String USER_PROPERTY_TOTAL_LIKED_NUM = "total_liked_num";
    /**
     * The text is total_dislike_num, with no d after dislike.
     */
    public static final String USER_PROPERTY_TOTAL_DISLIKED_NUM = "total_dislike_num";
    public static final String USER_PROPERTY_TOTAL_LIKE_NUM = "total_send_like_num";
    public static final String USER_PROPERTY_TOTAL_REWIND_NUM = "total_rewind_num";
    public static final String USER_PROPERTY_TOTAL_MATCHED_NUM = "total_matched_num";

    /**
     * Counterparts for the previous date. Their texts end in _last_date, for example
     * like_num_last_date, while the totals above begin with total_.
     */
    public static final String USER_PROPERTY_PRE_DATE_LIKE_NUM = "like_num_last_date";
    public static final String USER_PROPERTY_PRE_DATE_DISLIKE_NUM = "dislike_num_last_date";
    public static final String USER_PROPERTY_PRE_DATE_MATCHED_NUM = "matched_num_last_date";


    /**
     * Key text to; no value strings are declared beside it.
     */
    public static final String EVENT_KEY_TO = "to";

    /**
     * Keys from_page and reason. The three values declared after reason are third_part, our and
     * user_cancel.
     */
    public static final String EVENT_KEY_FROM_PAGE = "from_page";
    public static final String EVENT_KEY_REASON = "reason";

    /**
     * The text is third_part.
     */
    public static final String EVENT_VALUE_BY_OTHER = "third_part";
    public static final String EVENT_VALUE_BY_OUR = "our";
    /**
     * The text is user_cancel, distinct from EVENT_VALUE_CANCEL, which is just cancel.
     */
    public static final String EVENT_VALUE_BY_USER = "user_cancel";


    //特佳信息的页码
    /**
     * 补充开始
     */
    public static final String EVENT_ID_COMPLETE_PROFILE_START = "event_id_complete_profile_start";
    /**
     * Step values birthday, gender, avatar and all share one prefix. The start and end ids around
     * them begin with event_id_, unlike the other event ids in these classes.
     */
    public static final String EVENT_VALUE_COMPLETE_PROFILE_BIRTHDAY = "complete_profile_birthday";
    public static final String EVENT_VALUE_COMPLETE_PROFILE_GENDER = "complete_profile_gender";
    public static final String EVENT_VALUE_COMPLETE_PROFILE_AVATAR = "complete_profile_avatar";
    public static final String EVENT_VALUE_COMPLETE_PROFILE_ALL = "complete_profile_all";

    /**
     * 补充结束
     */
    public static final String EVENT_ID_COMPLETE_PROFILE_END = "event_id_complete_profile_end";


    /**
     * Five feedback keys numbered 1 to 5 in their text. A sixth needs a new constant, since
     * nothing here builds a key from an index.
     */
    public static final String EVENT_KEY_FEEDBACK_NAME_1 = "feedback_name1";
    public static final String EVENT_KEY_FEEDBACK_NAME_2 = "feedback_name2";
    public static final String EVENT_KEY_FEEDBACK_NAME_3 = "feedback_name3";
    public static final String EVENT_KEY_FEEDBACK_NAME_4 = "feedback_name4";
    public static final String EVENT_KEY_FEEDBACK_NAME_5 = "feedback_name5";

}
