/*
 * Binds each MatchUser of the chat list to a row showing the name, an avatar loaded with Glide, a
 * pin mark, the last message with its time, and an unread mark. A touch listener records where
 * each press went down, so a long press can report that point. Taps and long presses reach their
 * listeners with the row's current adapter position, and setData swaps the whole list and redraws
 * every row.
 */
package com.cydelor.challenge.chat;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.OnItemClickListener;
import com.cydelor.challenge.base.OnItemLongClickListener;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.utils.CacheUtil;

import java.util.List;

/**
 * The vertical list of chats: each partner with the last message, its time, an unread mark and a
 * pin mark.
 */
public class ChatUserListAdapter extends RecyclerView.Adapter<ChatUserListAdapter.Holder> {
    /**
     * Held as given, not copied, and getItemCount needs it to be non-null.
     */
    private List<MatchUser> mData;
    private OnItemClickListener mListener;
    private OnItemLongClickListener mLongListener;
    /**
     * Raw screen coordinates of the last press on any row, shared by all rows; they are set on
     * ACTION_DOWN before a long press fires.
     */
    private float mDownX;
    private float mDownY;

    public ChatUserListAdapter(List<MatchUser> data) {
        mData = data;
    }

    public void setData(List<MatchUser> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mLongListener = listener;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_user, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        MatchUser user = mData.get(position);
        MatchUser.LastMessage recent = user.recentMsg;
        holder.tvName.setText(user.userName);
        Glide.with(holder.itemView.getContext()).load(user.headImg).into(holder.ivHead);
        // isTop 1 shows the pin mark, and any other value hides it.
        holder.tvTop.setVisibility(user.isTop == 1 ? View.VISIBLE : View.GONE);
        // Rows are reused, so both branches set every view to clear what a previous user left.
        if (recent == null) {
            holder.tvMessage.setText("");
            holder.tvTime.setText("");
        } else {
            // msgType 4 shows the photo label and 6 the voice label instead of the body; every
            // other type shows msg as it is.
            holder.tvMessage.setText(recent.msgType == 4 ? holder.itemView.getContext().getString(R.string.chat_photo)
                    : recent.msgType == 6 ? holder.itemView.getContext().getString(R.string.chat_voice) : recent.msg);
            // A createTime of 0 or less leaves the time blank.
            holder.tvTime.setText(recent.createTime > 0 ? CacheUtil.getTimeDes(holder.itemView.getContext(), recent.createTime) : "");
        }
        // The unread mark shows only for an unread message the partner sent, where fuid equals the
        // row's uid, so the user's own unread messages mark nothing.
        holder.tvUnread.setVisibility(recent != null && recent.isRead == ChatMessageModel.MESSAGE_READ_TYPE_UNREAD
                && user.uid.equals(recent.fuid) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read at click time, not taken from binding, so it follows
                    // any moves since the row was bound.
                    mListener.onClick(holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                }
                // Returning false leaves the event to the click and long-click handling.
                return false;
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mLongListener != null) {
                    mLongListener.onClick(holder.getAdapterPosition(), mDownX, mDownY);
                }
                // Returning true consumes the long press, so a tap is not also delivered.
                return true;
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView ivHead;
        final TextView tvName;
        final TextView tvMessage;
        final TextView tvTime;
        final TextView tvUnread;
        final TextView tvTop;

        Holder(View itemView) {
            super(itemView);
            ivHead = (ImageView) itemView.findViewById(R.id.iv_chat_user_head);
            tvName = (TextView) itemView.findViewById(R.id.tv_chat_user_name);
            tvMessage = (TextView) itemView.findViewById(R.id.tv_chat_user_message);
            tvTime = (TextView) itemView.findViewById(R.id.tv_chat_user_time);
            tvUnread = (TextView) itemView.findViewById(R.id.tv_chat_user_unread);
            tvTop = (TextView) itemView.findViewById(R.id.tv_chat_user_top);
        }
    }
}
