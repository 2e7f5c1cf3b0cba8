/*
 * Keeps the message-centre rows in the adapter's own mutable list and draws each row.
 * refreshSessions, upsertSession, removeSessionsNotIn and clearGroupSessions edit that list in
 * place. Adds and replacements are re-sorted newest first before a single notify. Rows count as
 * the same when isSameRow matches: types 1 and 2 also need the same otherUserId. Avatars and
 * friend names load asynchronously. Each holder's itemView is tagged with its session, so late
 * results are dropped when the holder shows another row.
 */
package com.lanmera.message.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanmera.app.GlideHelper;
import com.lanmera.common.util.DensityUtils;
import com.lanmera.common.util.ThreadUtils;
import com.lanmera.friends.callback.FriendCallback;
import com.lanmera.friends.manager.FriendManager;
import com.lanmera.friends.model.Friend;
import com.lanmera.home.model.MessageSession;
import com.lanmera.im.listener2.ContactService;
import com.lanmera.migo.R;
import com.lanmera.util.GroupAvatarView;
import com.lanmera.util.TimeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rows of the message centre, newest first: friend sessions (type 1), matched users (2), the
 * strangers group (50), friend requests (60) and official messages (70). Types 50, 60 and 70 have
 * one row each; types 1 and 2 one row per user.
 */
public class MessageAdapter extends BaseQuickAdapter<MessageSession, BaseViewHolder> {

    /**
     * Sorts by descending createTime: a row at 200 comes before one at 100. Long.compare avoids
     * the overflow that subtracting two longs could cause.
     */
    private static final Comparator<MessageSession> NEWEST_FIRST = new Comparator<MessageSession>() {
        @Override
        public int compare(MessageSession a, MessageSession b) {
            return Long.compare(b.createTime, a.createTime);
        }
    };

    /**
     * Used for avatar loading, relative times and dp conversion.
     */
    private final Context context;
    /**
     * Composed avatars of the strangers row, keyed by their joined urls.
     */
    private final Map<String, Bitmap> avatarCache = new HashMap<>();

    /**
     * recyclerView is the list the rows go into; the caller sets this adapter on it.
     */
    public MessageAdapter(Context context, RecyclerView recyclerView, int layoutResId) {
        // Starts from an empty ArrayList so getData() can be edited in place through iterators,
        // set and add.
        super(layoutResId, new ArrayList<MessageSession>());
        this.context = context;
    }

    /**
     * Drops the friend sessions of users who are no longer friends.
     */
    public void removeSessionsNotIn(Set<String> friendIds) {
        // Ids are compared as strings of otherUserId, so 42 matches "42". A null set removes every
        // type-1 row. Other types are never touched, and removal keeps the order, so no re-sort is
        // needed.
        boolean changed = false;
        Iterator<MessageSession> iterator = getData().iterator();
        while (iterator.hasNext()) {
            MessageSession session = iterator.next();
            if (session.messageType == 1
                    && (friendIds == null || !friendIds.contains(String.valueOf(session.otherUserId)))) {
                iterator.remove();
                changed = true;
            }
        }
        if (changed) {
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces every row of messageType with sessions.
     */
    public void refreshSessions(int messageType, List<MessageSession> sessions) {
        // Clears the type first, so a user missing from sessions loses their row. Sessions must
        // not be null.
        Iterator<MessageSession> iterator = getData().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().messageType == messageType) {
                iterator.remove();
            }
        }
        for (MessageSession session : sessions) {
            // Entries of other types are ignored. Duplicates within sessions collapse through
            // replaceOrAdd, the later one winning; for types 50, 60 and 70 only the last entry
            // stays.
            if (session.messageType == messageType) {
                replaceOrAdd(session);
            }
        }
        sortAndNotify();
    }

    /**
     * Adds the session, or replaces the row it stands for.
     */
    public void upsertSession(MessageSession session) {
        replaceOrAdd(session);
        sortAndNotify();
    }

    /**
     * The row the template stands for (same type, and same user for types 1 and 2), or null.
     */
    public MessageSession findSession(MessageSession template) {
        // Returns the stored instance, not the template, so callers can read its current fields.
        for (MessageSession session : getData()) {
            if (isSameRow(session, template)) {
                return session;
            }
        }
        return null;
    }

    /**
     * Removes the strangers row.
     */
    public void clearGroupSessions() {
        // Removes every type-50 row. Its composed bitmaps stay in avatarCache until
        // clearAvatarCache runs.
        Iterator<MessageSession> iterator = getData().iterator();
        boolean changed = false;
        while (iterator.hasNext()) {
            if (iterator.next().messageType == 50) {
                iterator.remove();
                changed = true;
            }
        }
        if (changed) {
            notifyDataSetChanged();
        }
    }

    public void clearAvatarCache() {
        avatarCache.clear();
    }

    /**
     * A replacement keeps the old row's index only until the caller sorts. It does not notify;
     * both callers sort and notify afterwards.
     */
    private void replaceOrAdd(MessageSession session) {
        List<MessageSession> data = getData();
        for (int i = 0; i < data.size(); i++) {
            if (isSameRow(data.get(i), session)) {
                data.set(i, session);
                return;
            }
        }
        data.add(session);
    }

    private void sortAndNotify() {
        Collections.sort(getData(), NEWEST_FIRST);
        notifyDataSetChanged();
    }

    /**
     * Example: type 1 users 7 and 8 are different rows, while two type-60 sessions always match,
     * whatever their user ids.
     */
    private static boolean isSameRow(MessageSession a, MessageSession b) {
        if (a.messageType != b.messageType) {
            return false;
        }
        return (a.messageType != 1 && a.messageType != 2) || a.otherUserId == b.otherUserId;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MessageSession session) {
        // The tag is what the async callbacks below compare by identity before touching this
        // holder.
        helper.itemView.setTag(session);
        ImageView avatarView = helper.getView(R.id.iv_msg_avatar);
        ImageView onlineView = helper.getView(R.id.iv_msg_online);

        // A createTime of zero or below shows no time.
        helper.setText(R.id.tv_msg_time, session.createTime > 0
                ? TimeFormatter.formatRelativeTime(context, session.createTime) : "");
        View countView = helper.getView(R.id.tv_msg_count);
        if (session.newCount > 0) {
            // 5 shows "5" and 150 shows "99+"; zero or a negative count hides the badge.
            helper.setText(R.id.tv_msg_count, session.newCount > 99 ? "99+" : String.valueOf(session.newCount));
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setVisibility(View.GONE);
        }

        CharSequence subTitle = session.subTitle;
        // Falls back to a summary of the last IM message only when there is no subtitle.
        if (TextUtils.isEmpty(subTitle) && session.lastImMessage != null) {
            subTitle = MessageListHelper.buildSummary(session.lastImMessage);
        }
        helper.setText(R.id.tv_msg_content, subTitle == null ? "" : subTitle);
        helper.setText(R.id.tv_msg_title, session.title == null ? "" : session.title);
        // Hidden by default because holders are reused; only type 1 shows it again.
        onlineView.setVisibility(View.GONE);

        switch (session.messageType) {
            case 1:
                bindFriendSession(helper, session, avatarView, onlineView);
                break;
            case 50:
                bindGroupAvatar(helper, session, avatarView);
                break;
            case 60:
                avatarView.setImageResource(R.drawable.icon_msg_friend_request);
                break;
            case 70:
                avatarView.setImageResource(R.drawable.ic_launcher);
                break;
            // Type 2 and any other type use the session's own avatarUrl.
            default:
                loadAvatar(session.avatarUrl, avatarView);
                break;
        }
    }

    private void bindFriendSession(final BaseViewHolder helper, final MessageSession session,
                                   final ImageView avatarView, ImageView onlineView) {
        // Online states are keyed by the user id as a string. A missing entry counts as offline.
        ContactService.OnlineStateEntry state =
                ContactService.getInstance().onlineStates.get(String.valueOf(session.otherUserId));
        session.isOnline = state != null && state.isOnline();
        onlineView.setImageResource(session.isOnline ? R.drawable.online_state : R.drawable.unonline_state);
        onlineView.setVisibility(View.VISIBLE);

        // Shows the avatar already on the session at once; the friend lookup below may replace it.
        loadAvatar(session.avatarUrl, avatarView);
        FriendManager.getInstance().loadFriend(String.valueOf(session.otherUserId), new FriendCallback() {
            @Override
            public void onFriendLoaded(Friend friend) {
                if (friend == null) {
                    return;
                }
                // Writes the friend's name and avatar into the session itself, so later binds of
                // this row show them without another lookup.
                session.title = friend.getNickname();
                session.avatarUrl = friend.getAvatar();
                // The holder may show another row by now.
                if (helper.itemView.getTag() == session) {
                    helper.setText(R.id.tv_msg_title, session.title == null ? "" : session.title);
                    loadAvatar(session.avatarUrl, avatarView);
                }
            }

            // Unknown friends keep whatever title and avatar the session already had.
            @Override
            public void onFriendNotFound() {
            }
        });
    }

    private void loadAvatar(String url, ImageView avatarView) {
        // Empty or null urls show the default drawable directly instead of going through Glide.
        if (TextUtils.isEmpty(url)) {
            avatarView.setImageResource(R.drawable.default_avatar);
        } else {
            GlideHelper.getXgameManager(context).load(url)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(avatarView);
        }
    }

    private void bindGroupAvatar(final BaseViewHolder helper, final MessageSession session,
                                 final ImageView avatarView) {
        final List<String> urls = session.getAvatarList();
        if (urls == null || urls.isEmpty()) {
            avatarView.setImageResource(R.drawable.default_avatar);
            return;
        }
        // The key depends on order: ["a","b"] gives "a,b", while ["b","a"] is composed and cached
        // separately.
        final String key = TextUtils.join(",", urls);
        Bitmap cached = avatarCache.get(key);
        if (cached != null) {
            avatarView.setImageBitmap(cached);
            return;
        }
        // The default stays visible while the composed bitmap is built.
        avatarView.setImageResource(R.drawable.default_avatar);
        float radius = DensityUtils.dpToPx(context, 24f);
        // Receives a copy of the url list together with a 24dp radius.
        new GroupAvatarView(context, radius, urls.size()).loadGroupAvatars(new ArrayList<>(urls),
                new GroupAvatarView.OnBitmapReadyListener() {
                    @Override
                    public void onBitmapReady(final Bitmap bitmap) {
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // The bitmap is cached even when the row has scrolled away, so the
                                // next bind of that row uses it. The map is only written here on
                                // the main thread.
                                avatarCache.put(key, bitmap);
                                // The holder may show another row by now.
                                if (helper.itemView.getTag() == session) {
                                    avatarView.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                });
    }
}
