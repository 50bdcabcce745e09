package com.melnetor.selfie.giftbox;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.melnetor.selfie.R;
import com.melnetor.util.LogUtil;

/**
 * Stands in for the ad SDK's gift box: the box shows, and a tap would show an interstitial ad;
 * here it only logs. onDestory hides the box.
 */
public class InterstitialGiftBox {
    private ImageView mBox;

    public InterstitialGiftBox(Activity activity, ImageView box) {
        mBox = box;
        mBox.setImageResource(R.drawable.collage_gift_box);
        mBox.setVisibility(View.VISIBLE);
        mBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("InterstitialGiftBox", "show interstitial ad");
            }
        });
    }

    public void onDestory() {
        mBox.setOnClickListener(null);
        mBox.setVisibility(View.GONE);
    }
}
