/*
 * Binds a list of ChatMessageModel rows to three layouts: time markers, the say-hello card, and
 * messages. Every message, sent or received, shares one view type, and onBindViewHolder picks the
 * side, content and state line from the model. Taps go out through OnListListener to open
 * profiles, enlarge a photo or retry a failed send, so a listener must be set before rows are
 * shown. Both setData and setUserStatus redraw the whole list.
 */
package com.cydelor.challenge.push.im.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydelor.challenge.R;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.common.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The rows of a chat: time markers, the say-hello card, and the messages, received ones on the
 * left and sent ones on the right with their state.
 */
public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.Holder> {
    private final Context mContext;
    /**
     * The caller's list is used as given. Changing it needs a notify call, which setData does.
     */
    private List<ChatMessageModel> mData;
    private OnListListener mListener;
    /**
     * Set when the partner no longer likes the user (likeState 2): the say-hello card says so.
     */
    private boolean mIsUnliked;

    public ChatListAdapter(Context context, List<ChatMessageModel> data) {
        mContext = context;
        mData = data;
    }

    public void setData(List<ChatMessageModel> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setUserStatus(boolean isUnliked) {
        mIsUnliked = isUnliked;
        notifyDataSetChanged();
    }

    public void setOnOPenPageListener(OnListListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Everything other than time and intro maps to one message view type, so sent and received
        // rows recycle the same holders. The side is decided at bind.
        int type = mData.get(position).type;
        return type == ChatMessageModel.MESSAGE_TYPE_TIME || type == ChatMessageModel.MESSAGE_TYPE_INTRODUCE
                ? type : ChatMessageModel.MESSAGE_TYPE_RECEIVE;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == ChatMessageModel.MESSAGE_TYPE_TIME ? R.layout.item_chat_time
                : viewType == ChatMessageModel.MESSAGE_TYPE_INTRODUCE ? R.layout.item_chat_intro
                : R.layout.item_chat_message;
        return new Holder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final ChatMessageModel item = mData.get(position);
        // The body is set first for every type. Time rows show only this text and stop here.
        holder.tvBody.setText(item.body);
        if (item.type == ChatMessageModel.MESSAGE_TYPE_TIME) {
            return;
        }
        View.OnClickListener openOther = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.openOtherPage();
            }
        };
        if (item.type == ChatMessageModel.MESSAGE_TYPE_INTRODUCE) {
            Glide.with(mContext).load(item.bigPhoto).into(holder.ivPhoto);
            holder.ivPhoto.setOnClickListener(openOther);
            // On the intro card, tvState is the note that is shown only while the partner has
            // unliked.
            holder.tvState.setVisibility(mIsUnliked ? View.VISIBLE : View.GONE);
            return;
        }
        boolean send = item.isSendMessage();
        ImageView head = send ? holder.ivHeadRight : holder.ivHeadLeft;
        // Both head views are set each time because recycled holders may come from the other side.
        holder.ivHeadLeft.setVisibility(send ? View.GONE : View.VISIBLE);
        holder.ivHeadRight.setVisibility(send ? View.VISIBLE : View.GONE);
        Glide.with(mContext).load(item.imageUrl).into(head);
        head.setOnClickListener(send ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.openMyPage();
            }
        } : openOther);

        // msgType 4 rows show an image in place of text. msgType 6 rows show a voice length read
        // from the body.
        holder.ivPhoto.setVisibility(item.msgType == 4 ? View.VISIBLE : View.GONE);
        if (item.msgType == 4) {
            // A sent photo shows its local copy; a received one its url.
            final String url = StringUtils.isEmpty(item.bigPhoto) ? item.body : item.bigPhoto;
            holder.tvBody.setText("");
            Glide.with(mContext).load(url).into(holder.ivPhoto);
            holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.openBigPhoto(url);
                }
            });
        } else if (item.msgType == 6) {
            String length = "";
            try {
                // The body is JSON. A body of {"length":"5"} gives "5", while a missing key or bad
                // JSON leaves "".
                length = new JSONObject(item.body).optString("length");
            } catch (JSONException e) {
                // no length to show
            }
            holder.tvBody.setText(mContext.getString(R.string.chat_voice_length, length));
        }

        // The state line and its click listener are reset on every bind, so a recycled row does
        // not keep an old retry handler.
        holder.tvState.setVisibility(View.VISIBLE);
        holder.tvState.setOnClickListener(null);
        if (item.type == ChatMessageModel.MESSAGE_TYPE_SEND_ING) {
            holder.tvState.setText(R.string.chat_state_sending);
        } else if (item.type == ChatMessageModel.MESSAGE_TYPE_SEND_FAIL) {
            holder.tvState.setText(R.string.chat_state_failed);
            holder.tvState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.retrySend(item);
                }
            });
        } else if (item.type == ChatMessageModel.MESSAGE_TYPE_NOT_FRIENDS) {
            holder.tvState.setText(R.string.chat_state_not_friends);
        } else {
            holder.tvState.setVisibility(View.GONE);
        }
    }

    /**
     * All five views are looked up in every layout. A view missing from a layout is null, and
     * binding touches only the views that exist for that row's type.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvBody;
        final TextView tvState;
        final ImageView ivPhoto;
        final ImageView ivHeadLeft;
        final ImageView ivHeadRight;

        Holder(View itemView) {
            super(itemView);
            tvBody = (TextView) itemView.findViewById(R.id.tv_chat_body);
            tvState = (TextView) itemView.findViewById(R.id.tv_chat_state);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_chat_photo);
            ivHeadLeft = (ImageView) itemView.findViewById(R.id.iv_chat_head_left);
            ivHeadRight = (ImageView) itemView.findViewById(R.id.iv_chat_head_right);
        }
    }
}
