/*
 * Fills the strangers screen from two sources on each reload. Stored chat sessions with
 * non-friends become type-1 rows. Opponents cached by MessageListActivity become type-2 rows
 * unless that user already has a chat. Reloads run on every onResume and, while the screen is
 * resumed, on every IM message passed to accept. The adapter is updated on the UI thread.
 */
package com.lanmera.message.list;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.common.util.GsonHelper;
import com.lanmera.common.util.Logger;
import com.lanmera.common.util.SharedPrefs;
import com.lanmera.friends.manager.FriendManager;
import com.lanmera.home.model.MessageSession;
import com.lanmera.im.ImMsgDaoHelper;
import com.lanmera.im.protocol.callback.MessageItem;
import com.lanmera.im.protocol.callback.MessageItemCallback;
import com.lanmera.im.protocol.message.MessageFilter;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.message.chat.view.ChatActivity;
import com.lanmera.message.chat.view.ChatMessageDispatcher;
import com.lanmera.migo.R;
import com.lanmera.router.core.Router;
import com.lanmera.ui.activity.ToolbarActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The strangers of the message centre (xgame://migo.com/stranger_list): stored chat sessions with
 * users who are not friends, and the recently matched opponents the message centre cached, newest
 * first. A row opens the chat; new messages reload the list while it is shown.
 */
public class StrangerMessageListActivity extends ToolbarActivity implements MessageFilter {
    private static final String TAG = "StrangerMessageList";

    private MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stranger_message_list);
        setTitleRes(R.string.message_list_stranger_title);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.stranger_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Rows use the message-centre item layout.
        adapter = new MessageAdapter(this, recyclerView, R.layout.home_layout_msg_item);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter1, View view, int position) {
                // Guards against a position outside the current list. Rows of both types open the
                // chat with otherUserId.
                if (position >= 0 && position < adapter.getData().size()) {
                    Router.open(ChatActivity.buildChatUrl(adapter.getData().get(position).otherUserId));
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, always under the same "all_messages" key.
        // The reload that follows picks up messages that arrived while the screen was paused.
        ChatMessageDispatcher.getInstance().registerHandler("all_messages", this);
        reload();
    }

    @Override
    protected void onPause() {
        ChatMessageDispatcher.getInstance().unregisterHandler("all_messages");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the composed stranger avatars held by the adapter.
        adapter.clearAvatarCache();
    }

    @Override
    public boolean accept(BaseImMessage message) {
        // Every incoming message triggers a full reload instead of patching one row. The method
        // returns false for every message.
        reload();
        return false;
    }

    private void reload() {
        // Read before the query and captured as final for the callback.
        final List<User> opponents = loadCachedOpponents();
        // Passes the user's own id as a string and the current friend ids to the stranger-session
        // query.
        ImMsgDaoHelper.queryStrangerSessions(this, String.valueOf(AccountManager.getInstance().getUserId()),
                FriendManager.getInstance().getFriendIds(), new MessageItemCallback() {
                    @Override
                    public void onItemsLoaded(List<MessageItem> items) {
                        final List<MessageSession> chats = new ArrayList<>();
                        Set<Long> chatUserIds = new HashSet<>();
                        for (MessageItem item : items) {
                            // Items with an empty key or no message produce no row.
                            if (!TextUtils.isEmpty(item.getKey()) && item.getMessage() != null) {
                                MessageSession session = MessageListHelper.fromImSession(item);
                                chats.add(session);
                                // Collected so that cached opponents already chatted with are
                                // skipped below.
                                chatUserIds.add(session.otherUserId);
                            }
                        }
                        // A matched opponent already chatted with is shown once, as the chat.
                        final List<MessageSession> matched = new ArrayList<>();
                        for (User user : opponents) {
                            // Example: a chat with user 42 plus a cached opponent 42 gives only
                            // the chat row.
                            if (!chatUserIds.contains(user.getUserId())) {
                                matched.add(MessageListHelper.fromUser(user));
                            }
                        }
                        // Adapter edits and notifications happen on the UI thread, since the
                        // adapter drives the RecyclerView.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each call replaces one type and re-sorts. After both calls the
                                // two types are merged newest first.
                                adapter.refreshSessions(1, chats);
                                adapter.refreshSessions(2, matched);
                            }
                        });
                    }
                });
    }

    /**
     * The opponents MessageListActivity cached from record/matchOpponents; empty when none.
     */
    private List<User> loadCachedOpponents() {
        // The default is empty, so a missing key yields an empty list.
        String content = SharedPrefs.getString(this, MessageListActivity.KEY_STRANGER_CACHE, "");
        if (!TextUtils.isEmpty(content)) {
            try {
                // A parse failure is caught and logged below. A JSON null gives null, which falls
                // through to the empty list.
                List<User> users = GsonHelper.getInstance().fromJson(content, new TypeToken<List<User>>() {
                }.getType());
                if (users != null) {
                    return users;
                }
            } catch (RuntimeException e) {
                Logger.warn(TAG, "unreadable opponent cache");
            }
        }
        // A fresh empty list, so reload can iterate without null checks.
        return new ArrayList<>();
    }
}
