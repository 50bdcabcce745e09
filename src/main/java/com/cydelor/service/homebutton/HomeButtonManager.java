/*
 * Supplies home screen button entries from two sources: a server skin config saved to one file,
 * and Firebase Remote Config values saved to another. getHomeButtonInfoJson reads both files at
 * once and sends copies plus a thumbnail readiness flag to the update listener. It also starts a
 * Firebase fetch whose callback rebuilds and saves the Firebase entries, then calls
 * delayUpdateFromServer. New values only reach the files; the returned entries come from what the
 * files already held.
 */
package com.cydelor.service.homebutton;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.service.BaseButtonInfo;
import com.cydelor.service.BaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Home button manager
 */
public class HomeButtonManager extends BaseManager {

    /**
     * File receiving the entries saved from the server config in refreshFromServer.
     */
    public static final String SAVE_FILE_NAME = "homeButtonFile";//Storage file name 存储文件名
    /**
     * File receiving the entries built from Firebase Remote Config in the fetch callback.
     */
    public static final String SAVE_FILE_NAME_FIREBASE = "homeButtonFireBase";//Storage file name 存储文件名
    private static String TAG = "HomeButtonManager";
    public static final String KEY_HOME_BUTTON_CONFIG_DATA = "homeButtonConfigDataKey";
    //Default status group
    //默认状态组
    private String[] mStatusGoup = new String[]{
            HomeButtonService.HOME_CONFIG_CAMERA_ENTRY,
            HomeButtonService.HOME_CONFIG_COLLAGE_ENTRY,
            HomeButtonService.HOME_CONFIG_GALLERY_ENTRY,
            HomeButtonService.HOME_CONFIG_RECOMMEND_ENTRY,
            HomeButtonService.HOME_BTN_MAKEUP,
            HomeButtonService.HOME_CONFIG_SHOP_ENTRY,

            HomeButtonService.HOME_CONFIG_VALENTINE_MAINPAGE,
            HomeButtonService.HOME_CONFIG_VALENTINE_CAMERAPAGE,
    };

    /**
     * Placeholders built once by the constructor, one per id in mStatusGoup and in the same order.
     */
    public ArrayList<HomeButtonInfo> defBtnInfos = new ArrayList<HomeButtonInfo>();

    /**
     * Entries from the last successful Firebase fetch; replaced as a whole, never merged, and
     * empty until a fetch succeeds.
     */
    public ArrayList<HomeButtonInfo> firebaseBtnInfos = new ArrayList<HomeButtonInfo>();



    public HomeButtonManager() {
        super(KEY_HOME_BUTTON_CONFIG_DATA, SAVE_FILE_NAME);
        initDefButtons();
    }

    /**
     * Each placeholder holds only a slot id and a type; no thumb, text or link is set.
     */
    private void initDefButtons() {
        int length = mStatusGoup.length;
        for (int i = 0; i < length; i++) {
            HomeButtonInfo defInfo = new HomeButtonInfo();
            defInfo.mHomeStatus = mStatusGoup[i];
            if (mStatusGoup[i].equals(HomeButtonService.HOME_CONFIG_CHALLENGE_ENTRY)) {
                defInfo.mType = "1";
            } else {
                defInfo.mType = "0";
            }
            defBtnInfos.add(defInfo);
        }
    }

    /**
     * Get HomeButton info from server
     * 从服务器更新
     * @param context
     */
    @Override
    protected void refreshFromServer(Context context) {
        HomeButtonService service = new HomeButtonService(context);
        HomeButtonConfig data = service.getHomeButtonConfig();
        // When the response reports success, its info array replaces the saved server file;
        // otherwise the previous file stays and only an error is logged.
        if (data != null && data.isSuccess()) {
            saveButtonInfos(context, SAVE_FILE_NAME, data.getInfo());
        } else {
            Log.e(TAG, "getHomeButtonConfig response failed");
        }
    }

    /**
     * 获取热启动首页json保存buttoninfo
     *
     * @param context
     * @return
     */
    public List<HomeButtonInfo> getHomeButtonInfoJson(final Context context) {
        // Runs before anything is read, letting the listener force the saved config file to be
        // removed first.
        clearLocalFileLogic(context);
        List<BaseButtonInfo> list = null;
        List<HomeButtonInfo> targetList = null;
        try {
            final FirebaseRemoteConfigUtil configUtil = FirebaseRemoteConfigUtil.getInstance();
            // The callback runs when the fetch task completes, apart from the file read below, so
            // the listener can get two getHomeBtnData calls: the file entries from this method and
            // a null list with a Firebase flag from the callback.
            configUtil.getRemoteConfigData(context, new FirebaseRemoteConfigUtil.RemoteConfigFetchCallBack() {
                @Override
                public void fetchCallBackResult(boolean isSuccess) {
                    if (isSuccess) {
                        // Builds eight entries in a fixed order. All six image buttons get a
                        // remote thumb, shop and recommend also get a name, recommend gets a link,
                        // and the two Valentine slots get only a type.
                        ArrayList<HomeButtonInfo> firebaseList = new ArrayList<HomeButtonInfo>();
                        HomeButtonInfo cameraInfo = new HomeButtonInfo();
                        cameraInfo.mHomeStatus = HomeButtonService.HOME_CONFIG_CAMERA_ENTRY;
                        cameraInfo.mThumbUrl = configUtil.getConfig(FirebaseConfigMode.CAMERA_BTN_THUMB);
                        firebaseList.add(cameraInfo);

                        HomeButtonInfo editorInfo = new HomeButtonInfo();
                        // The editor thumb is stored under the gallery slot id.
                        editorInfo.mHomeStatus = HomeButtonService.HOME_CONFIG_GALLERY_ENTRY;
                        editorInfo.mThumbUrl = configUtil.getConfig(FirebaseConfigMode.EDITOR_BTN_THUMB);
                        firebaseList.add(editorInfo);

                        HomeButtonInfo makeupInfo = new HomeButtonInfo();
                        makeupInfo.mHomeStatus = HomeButtonService.HOME_CONFIG_MAKEUP_ENTRY;
                        makeupInfo.mThumbUrl = configUtil.getConfig(FirebaseConfigMode.MAKEUP_BTN_THUMB);
                        firebaseList.add(makeupInfo);

                        HomeButtonInfo collageInfo = new HomeButtonInfo();
                        collageInfo.mHomeStatus = HomeButtonService.HOME_CONFIG_COLLAGE_ENTRY;
                        collageInfo.mThumbUrl = configUtil.getConfig(FirebaseConfigMode.COLLAGE_BTN_THUMB);
                        firebaseList.add(collageInfo);

                        HomeButtonInfo shopInfo = new HomeButtonInfo();
                        shopInfo.mHomeStatus = HomeButtonService.HOME_CONFIG_SHOP_ENTRY;
                        shopInfo.mThumbUrl = configUtil.getConfig(FirebaseConfigMode.SHOP_BTN_THUMB);
                        shopInfo.mText = configUtil.getConfig(FirebaseConfigMode.SHOP_BTN_NAME);
                        firebaseList.add(shopInfo);


                        HomeButtonInfo recommendInfo = new HomeButtonInfo();
                        recommendInfo.mHomeStatus = HomeButtonService.HOME_CONFIG_RECOMMEND_ENTRY;
                        recommendInfo.mThumbUrl = configUtil.getConfig(FirebaseConfigMode.RECOMMEND_BTN_THUMB);
                        recommendInfo.mText = configUtil.getConfig(FirebaseConfigMode.RECOMMEND_BTN_NAME);
                        recommendInfo.mDestUrl = configUtil.getConfig(FirebaseConfigMode.RECOMMEND_BTN_LINK);
                        firebaseList.add(recommendInfo);


                        HomeButtonInfo valentineHomeInfo = new HomeButtonInfo();
                        valentineHomeInfo.mHomeStatus = HomeButtonService.HOME_CONFIG_VALENTINE_MAINPAGE;
                        // The remote Valentine switch string becomes this slot's type.
                        valentineHomeInfo.mType = configUtil.getConfig(FirebaseConfigMode.VALENTINE_HOME_BTN_STATUS);
                        firebaseList.add(valentineHomeInfo);

                        HomeButtonInfo valentineCameraInfo = new HomeButtonInfo();
                        valentineCameraInfo.mHomeStatus = HomeButtonService.HOME_CONFIG_VALENTINE_CAMERAPAGE;
                        valentineCameraInfo.mType = configUtil.getConfig(FirebaseConfigMode.VALENTINE_CAMERA_BTN_STATUS);
                        firebaseList.add(valentineCameraInfo);

                        // Replaced only on success; a failed fetch keeps the last successful list.
                        firebaseBtnInfos = firebaseList;

                        if (firebaseBtnInfos.size() > 0) {
                            // The entries are copied into an array before the thread starts, so
                            // the save works on this fetch's entries even if a later callback
                            // replaces firebaseBtnInfos.
                            final HomeButtonInfo tmpInfos[] = new HomeButtonInfo[firebaseBtnInfos.size()];
                            for (int i = 0; i < tmpInfos.length; i++) {
                                tmpInfos[i] = firebaseBtnInfos.get(i);
                            }
                            // File writing runs on a new thread, so the callback does not wait for
                            // it.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    //update file；
                                    saveButtonInfos(context, SAVE_FILE_NAME_FIREBASE, tmpInfos);
                                }
                            }).start();
                        }
                    }
                    // Runs on both success and failure. After a failure it checks whatever
                    // firebaseBtnInfos held before, which is empty until a fetch succeeds, and an
                    // empty list leaves the flag true.
                    boolean readyFirebase = true;
                    for (int i = 0; i < firebaseBtnInfos.size(); i++) {
                        HomeButtonInfo info = firebaseBtnInfos.get(i);
                        HomeButtonInfo tmpInfo = new HomeButtonInfo();
                        tmpInfo.mThumbUrl = info.mThumbUrl;
                        // A thumb counts only when it is non-empty and not the literal "null";
                        // such a thumb that the listener reports as not downloaded makes the flag
                        // false, and with no listener the flag stays true.
                        if (info.mThumbUrl != null
                                && !TextUtils.isEmpty(info.mThumbUrl)
                                && !info.mThumbUrl.equalsIgnoreCase("null")) {

                            if (mUpdateListeren != null
                                    && !mUpdateListeren.hasDownloadedBmp(info.mThumbUrl)) {
                                readyFirebase = false;
                            }

                        }
                    }

                    if (mUpdateListeren != null) {
                        // Sends null instead of a list, so this call carries only the Firebase
                        // readiness flag.
                        mUpdateListeren.getHomeBtnData(null, readyFirebase);
                    }
                }
            });
            // Server entries come first, then the Firebase ones. Any exception here, a null first
            // list included, makes the method return null without calling delayUpdateFromServer.
            list = readButtonInfos(context, SAVE_FILE_NAME);
            list.addAll(readButtonInfos(context, SAVE_FILE_NAME_FIREBASE));
            // For example, two entries, one with thumb "null" and one whose image hasDownloadedBmp
            // confirms, leave ready true; a single undownloaded URL makes it false.
            boolean ready = true;
            if (list != null) {
                targetList = new ArrayList<>();

                int length = list.size();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        BaseButtonInfo info = list.get(i);
                        // Each entry is copied into a new HomeButtonInfo carrying thumb, text,
                        // status, type and link.
                        HomeButtonInfo tmpInfo = new HomeButtonInfo();
                        tmpInfo.mThumbUrl = info.mThumbUrl;
                        if (info.mThumbUrl != null
                                && !TextUtils.isEmpty(info.mThumbUrl)
                                && !info.mThumbUrl.equalsIgnoreCase("null")) {

                            if (mUpdateListeren != null
                                    && !mUpdateListeren.hasDownloadedBmp(info.mThumbUrl)) {
                                ready = false;
                            }

                        }
                        tmpInfo.mText = info.mText;
                        tmpInfo.mHomeStatus = info.mHomeStatus;
                        tmpInfo.mType = info.mType;
                        tmpInfo.mDestUrl = info.mDestUrl;
                        targetList.add(tmpInfo);
                    }
                    // The listener is notified only when at least one entry was read; an empty
                    // list is still returned, without notifying.
                    if (mUpdateListeren != null) {
                        mUpdateListeren.getHomeBtnData(targetList, ready);
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }


        // Reached only without an exception, after the listener already has the saved entries.
        delayUpdateFromServer(context);
        return targetList;
    }

    private void clearLocalFileLogic(Context context) {
        //Delete the local config file when the listener allows it
        //监听器允许时删除本地配置文件
        if(mUpdateListeren!=null && mUpdateListeren.canClearConfigFile("homebutton")){
            // Deletes "homeButtonFileconfig", the name formed from SAVE_FILE_NAME plus "config".
            context.deleteFile(SAVE_FILE_NAME + "config");//current local file
        }
    }

    /**
     * Returns the live list, not a copy, holding the last successful fetch at the time of the
     * call.
     */
    public ArrayList<HomeButtonInfo> getFirebaseBtnInfos() {
        return firebaseBtnInfos;
    }
}
