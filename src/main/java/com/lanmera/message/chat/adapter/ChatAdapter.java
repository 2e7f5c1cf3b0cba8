/*
 * Feeds a RecyclerView with chat rows held in a list of ChatItem that the constructor stores by
 * reference, not as a copy. getItemViewType turns each item's type, and for message items its
 * message's type, into a view type. createChatViewHolder builds the matching view for that number,
 * and bindChatViewHolder fills it for a position. The three methods must agree on the same
 * numbers, because binding picks which holder field to use by view type alone.
 */
package com.lanmera.message.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanmera.chat.ChatItem;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.message.chat.view.ChatViewHolder;
import com.lanmera.message.chat.view.PersonalInfoCardView;
import com.lanmera.message.chat.view.message.EventHintMessageView;
import com.lanmera.message.chat.view.message.ImageMessageView;
import com.lanmera.message.chat.view.message.TextMessageView;
import com.lanmera.migo.R;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter {
    private List<ChatItem> items;
    private Context context;
    /**
     * Opponent id given to the personal info card when it is created, and again as a string when
     * it is bound.
     */
    private long opponentId;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns ChatViewHolder instances.
        bindChatViewHolder((ChatViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChatViewHolder(parent, viewType);
    }

    public ChatAdapter(Context context, List<ChatItem> chatItems, long opponentId) {
        items = chatItems;
        this.context = context;
        this.opponentId = opponentId;
    }

    /**
     * View type 2 inflates a plain TextView, and 3 and 4 inflate FrameLayouts that hold a hint
     * text. Types 7, 8, 9 and 11 build custom views in code. Any other type, including 1, 5, 6 and
     * -1 from getItemViewType, gets the empty time layout, which bindChatViewHolder leaves
     * untouched.
     */
    public ChatViewHolder createChatViewHolder(ViewGroup parent, int viewType) {
        ChatViewHolder holder;

        if (viewType == 2) {
            // Inflated with the parent but not attached, so the parent's layout params apply while
            // the RecyclerView adds the view itself.
            TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.chat_time_hint_text, parent, false);
            holder = new ChatViewHolder(view);
        } else if (viewType == 3) {
            FrameLayout view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.chat_event_hint_text, parent, false);
            holder = new ChatViewHolder(view);
        } else if (viewType == 4) {
            FrameLayout view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.chat_event_hint_text_icon, parent, false);
            holder = new ChatViewHolder(view);
        } else if (viewType == 7) {
            PersonalInfoCardView view = new PersonalInfoCardView(context);
            // The card learns the opponent id at creation, and binding then asks it to load that
            // friend.
            view.setOpponentId(opponentId);
            holder = new ChatViewHolder(view);
        } else if (viewType == 8) {
            TextMessageView textMessageView = new TextMessageView(context);
            holder = new ChatViewHolder(textMessageView);
        } else if (viewType == 9) {
            ImageMessageView imageMessageView = new ImageMessageView(context);
            holder = new ChatViewHolder(imageMessageView);
        } else if (viewType == 11) {
            EventHintMessageView view = new EventHintMessageView(context);
            holder = new ChatViewHolder(view);
        } else {
            TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.chat_time_empty, parent, false);
            holder = new ChatViewHolder(view);
        }

        return holder;
    }

    /**
     * Uses only the holder field set by its constructor: hintText for 2, 3 and 4, opponentView for
     * 7, and messageView for 8, 9 and 11. Any other view type gets nothing bound.
     */
    public void bindChatViewHolder(ChatViewHolder holder, int position) {
        ChatItem item = items.get(position);

        if (holder.getItemViewType() == 7) {
            holder.opponentView.loadFriendInfo(String.valueOf(opponentId));
        } else if (holder.getItemViewType() == 2) {
            holder.hintText.setText(item.text);
        } else if (holder.getItemViewType() == 3) {
            holder.hintText.setText(item.text);
        } else if (holder.getItemViewType() == 4) {
            holder.hintText.setText(item.text);
        } else if (holder.getItemViewType() == 8 || holder.getItemViewType() == 9
                || holder.getItemViewType() == 11) {
            holder.messageView.bindMessage(item.message);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An item of type 8 carrying an image message (type 3) gives 9. Items of type 9 share view
        // type 3 with event hints. An item of type 8 with no message or an unlisted message type
        // falls through to -1.
        ChatItem item = items.get(position);
        BaseImMessage imMessage;

        if (item.type == 8) {
            imMessage = item.message;
            if (imMessage != null) {
                if (imMessage.getType() == 1) { // text
                    return 8;
                } else if (imMessage.getType() == 3) { // image
                    return 9;
                } else if (imMessage.getType() == 6 || imMessage.getType() == 5) { // event
                    return 11;
                }
            }
        } else if (item.type == 1) {
            return 1;
        } else if (item.type == 2) {
            return 2;
        } else if (item.type == 3) {
            return 3;
        } else if (item.type == 4) {
            return 4;
        } else if (item.type == 5) {
            return 5;
        } else if (item.type == 6) {
            return 6;
        } else if (item.type == 7) {
            return 7;
        } else if (item.type == 9) {
            return 3;
        }

        return -1;
    }
}
