/*
 * Panel fragment that the chat page shows and hides through the FragmentManager it is given.
 * setFragmentManager, setOnClickListener and setMatcherInfo must all be called before show:
 * onCreateView reads the partner and context, and the unmatch button calls the listener. The
 * panel's back button and onBackClick both remove the panel at once.
 */
package com.cydelor.challenge.userprofile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseFragment;
import com.cydelor.challenge.server.model.MatchUser;

/**
 * The chat partner's profile, shown over the chat page: head image, name and unmatch.
 */
public class ChatPageProfileFragment extends BaseFragment {
    private FragmentManager mFragmentManager;
    private OnClickListener mListener;
    private Context mContext;
    private MatchUser mMatcher;

    public void setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public void setMatcherInfo(Context context, MatchUser matcher) {
        mContext = context;
        mMatcher = matcher;
    }

    /**
     * Shows the panel in the container containerId.
     */
    public void show(int containerId) {
        // A panel already shown is left alone, so a second show neither re-adds nor moves it.
        if (!isAdded()) {
            // Committed immediately and allowed after state is saved, so the panel is in place
            // when show returns.
            mFragmentManager.beginTransaction().replace(containerId, this).commitNowAllowingStateLoss();
        }
    }

    /**
     * Closes the panel; false when it was not shown.
     */
    public boolean onBackClick() {
        if (!isAdded()) {
            return false;
        }
        mFragmentManager.beginTransaction().remove(this).commitNowAllowingStateLoss();
        // True tells the caller the back press was used to close the panel.
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_profile, container, false);
        ((TextView) root.findViewById(R.id.tv_profile_name)).setText(mMatcher.userName);
        // Loads headImg as stored, not the resized list url from MatchUser.getHeadImageUrl.
        Glide.with(mContext).load(mMatcher.headImg).into((ImageView) root.findViewById(R.id.iv_profile_head));
        root.findViewById(R.id.tv_profile_unmatch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener decides what unmatch does; the panel itself stays open.
                mListener.onUnMatchClick();
            }
        });
        root.findViewById(R.id.tv_profile_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is not needed here; the panel is known to be shown.
                onBackClick();
            }
        });
        return root;
    }

    public interface OnClickListener {
        void onUnMatchClick();
    }
}
