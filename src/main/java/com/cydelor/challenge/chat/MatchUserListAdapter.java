/*
 * Shows the like counter followed by the matches in one horizontal RecyclerView, with each adapter
 * position one ahead of its mData index. Binding maps position 0 to the counter and position p to
 * mData.get(p - 1), and clicks undo the shift before they reach the listener. The like count is
 * held apart from the list, and changing it rebinds only the first row.
 */
package com.cydelor.challenge.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.OnItemClickListener;
import com.cydelor.challenge.server.model.MatchUser;

import java.util.List;

/**
 * The horizontal list of new matches. Its first entry is the number of users who liked the user,
 * reported to the click listener as position -1; the matches follow from position 0. The
 * placeholder row (uid ChatListFragment.MATCH_USER_NO_USER) asks for more matches.
 */
public class MatchUserListAdapter extends RecyclerView.Adapter<MatchUserListAdapter.Holder> {
    private final Context mContext;
    private List<MatchUser> mData;
    /**
     * Shown in the first row through text_liked_num.
     */
    private long mLikeNum;
    private OnItemClickListener mListener;

    public MatchUserListAdapter(Context context, List<MatchUser> data) {
        mContext = context;
        mData = data;
    }

    public void setData(List<MatchUser> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setLikeNum(long likeNum) {
        mLikeNum = likeNum;
        // Only row 0 depends on the count, so only row 0 is rebound.
        notifyItemChanged(0);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        // One more than the matches, for the counter row: 3 matches give 4 rows, and an empty list
        // still shows the counter.
        return mData.size() + 1;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_match_user, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Shifts back to an mData index: tapping row 2 reports 1, and the counter row
                    // reports -1.
                    mListener.onClick(holder.getAdapterPosition() - 1);
                }
            }
        });
        MatchUser user = position == 0 ? null : mData.get(position - 1);
        // Rows are reused, so the new mark is hidden for the counter and for users not just added.
        holder.tvNew.setVisibility(user != null && user.hasJustBeenAdd ? View.VISIBLE : View.GONE);
        if (user == null) {
            holder.tvName.setText(mContext.getString(R.string.text_liked_num, mLikeNum));
            holder.ivHead.setImageResource(R.drawable.sc_tips_dialog_like_me);
        } else if (ChatListFragment.MATCH_USER_NO_USER.equals(user.uid)) {
            holder.tvName.setText(R.string.text_more_match);
            // Cleared so a reused row does not keep a previous avatar.
            holder.ivHead.setImageDrawable(null);
        } else {
            holder.tvName.setText(user.userName);
            Glide.with(mContext).load(user.headImg).into(holder.ivHead);
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView ivHead;
        final TextView tvName;
        final TextView tvNew;

        Holder(View itemView) {
            super(itemView);
            ivHead = (ImageView) itemView.findViewById(R.id.iv_match_head);
            tvName = (TextView) itemView.findViewById(R.id.tv_match_name);
            tvNew = (TextView) itemView.findViewById(R.id.tv_match_new);
        }
    }
}
