/*
 * Stand-in for the ad SDK's view binder: the view a native ad renders into and the ids of its
 * parts there.
 */
package com.cydelor.ad.nativead;

import android.app.Activity;
import android.view.View;

public class ViewBinder {
    public final View mainView;
    public Activity activity;
    public int titleId;
    public int textId;
    public int iconImageId;
    public int mainLayoutId;
    public int callToActionId;
    public int privacyInfoLayoutId;

    private ViewBinder(View mainView) {
        this.mainView = mainView;
    }

    public static class Builder {
        private final ViewBinder mBinder;

        public Builder(View mainView) {
            mBinder = new ViewBinder(mainView);
        }

        public Builder setActivity(Activity activity) {
            mBinder.activity = activity;
            return this;
        }

        public Builder titleId(int id) {
            mBinder.titleId = id;
            return this;
        }

        public Builder textId(int id) {
            mBinder.textId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            mBinder.iconImageId = id;
            return this;
        }

        public Builder mainLayoutId(int id) {
            mBinder.mainLayoutId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            mBinder.callToActionId = id;
            return this;
        }

        public Builder privacyInfoLayoutId(int id) {
            mBinder.privacyInfoLayoutId = id;
            return this;
        }

        public ViewBinder build() {
            return mBinder;
        }
    }
}
