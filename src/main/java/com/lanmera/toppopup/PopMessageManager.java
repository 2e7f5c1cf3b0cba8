/*
 * Decides which incoming push event becomes a top-of-screen popup. Events of the four supported
 * types are accepted only while the push switch is on. They are stored one per type, so a newer
 * event replaces an older one of the same type. Each attempt drains the map, keeps only the newest
 * entry and shows it through TopMessagePopup on the UI thread, but only if the current activity is
 * a resumed, tracking BaseActivity that tracks that type. A failed attempt starts a retry loop on
 * a private HandlerThread that fires every 500 ms until a tick finds the map empty. Each shown
 * popup is reported as a page view.
 */
package com.lanmera.toppopup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.gson.Gson;
import com.lanmera.app.XgameApplication;
import com.lanmera.common.util.GsonHelper;
import com.lanmera.common.util.Logger;
import com.lanmera.setting.SwitchSettings;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.toppopup.model.BaseTopMessage;
import com.lanmera.toppopup.model.ChatTopMessage;
import com.lanmera.toppopup.model.FriendInviteTopMessage;
import com.lanmera.toppopup.model.PushEvent;
import com.lanmera.toppopup.model.TopMessage;
import com.lanmera.toppopup.view.TopMessagePopup;
import com.lanmera.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PopMessageManager {

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches Holder, and JVM class
     * initialisation makes that happen once.
     */
    static class Holder {
        public static final PopMessageManager INSTANCE = new PopMessageManager();
    }

    private static class QueuedMessage {
        /**
         * Used both to pick the newest entry and to expire game invitations 30 s after they were
         * queued.
         */
        public long timestamp; //放入队列时间
        public PushEvent event;

        public QueuedMessage(PushEvent event) {
            this.event = event;
            this.timestamp = System.currentTimeMillis();
        }
    }

    private static final String TAG = "PopMessageManager";
    private static final String EVENT_INVITE = "game_invitation";
    /**
     * Filled only in the constructor and only read after that; events whose type is not listed are
     * rejected by enqueue.
     */
    private List<String> supportedTypes = new ArrayList<>();//推送消息支持列表

    private HandlerThread thread;
    private Handler handler;
    private static final int MSG_SHOW_NEXT = 1;

    /**
     * Keyed by event type. The map is read and written both from enqueue's caller thread and from
     * the handler thread.
     */
    private ConcurrentHashMap<String, QueuedMessage> pendingMessages;

    private PopMessageManager() {
        pendingMessages = new ConcurrentHashMap<>(6);
        thread = new HandlerThread("PopMessageManagerThread");
        // The thread is started before initHandler, because getLooper needs a running thread to
        // return its looper.
        thread.start();
        initSupportedTypes();
        initHandler();
    }

    public static PopMessageManager getInstance() {
        return Holder.INSTANCE;
    }

    private void initSupportedTypes() {
        supportedTypes.add(EVENT_INVITE); //new chat
        supportedTypes.add("friend_state_verify");//收到好友请求
        supportedTypes.add("official_message");
        supportedTypes.add("obtain_new_award");//获得新的奖励
    }

    /**
     * Drops the pending entry for this type and returns true only if one was queued.
     */
    public boolean remove(String type) {
        return pendingMessages.remove(type) != null;
    }

    private void initHandler() {
        handler = new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Keeps polling while anything is queued. The message is re-posted even after a
                // successful show, so the loop stops only on a tick that finds the map empty.
                if (msg.what == MSG_SHOW_NEXT) {
                    if (pendingMessages.size() > 0) {
                        showNext();
                        // Clearing first ensures that at most one retry is ever waiting.
                        handler.removeMessages(MSG_SHOW_NEXT);
                        handler.sendEmptyMessageDelayed(MSG_SHOW_NEXT, 500L);
                    }
                }
                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
        });
    }

    /**
     * 加入待显示队列,并尝试展示显示队列中的一条
     *
     * @param event 被加入队列的事件
     * @return true 有消息正在被展示 false 否
     */
    public boolean enqueue(PushEvent event) {
        if (event == null) {
            Logger.warn(TAG, "handle message found event is null!");
            return false;
        }

        if (!supportedTypes.contains(event.getType())) {
            Logger.warn(TAG, "support event type list not contain type =" + event.getType());
            return false;
        }

        Context context = XgameApplication.getAppContext();

        if (!SwitchSettings.getPushSwitch(context)) {
            return false;
        }

        // Replaces any pending event of the same type, and the timestamp restarts from now.
        pendingMessages.put(event.getType(), new QueuedMessage(event));
        boolean result = showNext();
        if (!result) {
            // Only one retry is kept scheduled no matter how many failed enqueues arrive.
            handler.removeMessages(MSG_SHOW_NEXT);
            handler.sendEmptyMessageDelayed(MSG_SHOW_NEXT, 500L);//延迟500毫秒再次尝试显示
        }
        return result;
    }

    /**
     * Returns the queued message with the newest timestamp and removes every entry it walks. Entries
     * replaced or added during the walk stay queued. Game invitations
     * queued 30 s (30,000 ms) or more are dropped. On equal timestamps, the entry visited first
     * wins. Returns null if nothing usable is left.
     */
    private QueuedMessage pollLatest() {
        QueuedMessage latest = null;
        Iterator<Map.Entry<String, QueuedMessage>> it = pendingMessages.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, QueuedMessage> entry = it.next();
            // Atomic two-argument remove. It fails when another thread replaced or removed the
            // entry after the iterator saw it, and that entry is then left for a later poll.
            if (!pendingMessages.remove(entry.getKey(), entry.getValue())) {
                continue;
            }
            //消息已经过期
            if (EVENT_INVITE.equals(entry.getKey())) {
                QueuedMessage queued = entry.getValue();
                long diff = System.currentTimeMillis() - queued.timestamp;
                // For example, an invite queued at t and polled at t+30000 gives a diff of 30000,
                // so it is dropped silently.
                if (diff >= 1000 * 30) {
                    continue;
                }
            }
            QueuedMessage queued = entry.getValue();
            latest = latest == null ? queued : (latest.timestamp >= queued.timestamp ? latest : queued);
        }
        //只保留最新的一条，其余消息直接丢弃
        return latest;
    }

    /**
     * @return true 待展示消息正在被显示 false 否
     */
    private boolean showNext() {
        Activity activity = XgameApplication.getCurrentActivity();
        if (activity == null) {
            return false;
        }

        if (!(activity instanceof BaseActivity)) {
            Logger.error(TAG, "activity " + activity.getClass().getSimpleName() + " should extend BaseActivity!");
            return false;
        }

        final BaseActivity baseActivity = (BaseActivity) activity;

        if (!baseActivity.isTrackingEnabled()) {
            return false;
        }

        // From here on, every other queued entry has already been discarded. Only this one can be
        // put back.
        final QueuedMessage queued = pollLatest();
        if (queued == null) {
            return false;
        }

        if (!baseActivity.isPageTracked(queued.event.getType())) {
            // Put back with its original timestamp, so an invite's 30 s expiry still counts from
            // the first enqueue.
            pendingMessages.put(queued.event.getType(), queued);
            return false;
        }

        if (!baseActivity.isResumed()) {
            pendingMessages.put(queued.event.getType(), queued);
            return false;
        }

        final PushEvent msg = queued.event;
        final TopMessage message = createMessage(msg.getType(), msg.getContent());
        ((BaseTopMessage) message).setMsgId(msg.getId());

        final TopMessagePopup popup = new TopMessagePopup(baseActivity);

        // The popup is shown and reported on the UI thread, while this method may run on the
        // handler thread.
        baseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                popup.show(message);
                PopMessageManager.this.reportShow(msg.getType(), message.getSenderId(),
                        msg.getId());
            }
        });

        // True means only that the show was posted. TopMessagePopup.show can still return without
        // displaying anything.
        return true;
    }

    /**
     * Maps a push type to a reporting code. Any other type, such as "official_message", falls back
     * to 3.
     */
    public int getInfoType(String type) {
//        聊天消息=1
//        添加好友请求=2
//        系统通知=3
//        游戏奖励=4
        int infoType = 3;
        switch (type) {
            case "game_invitation":
                infoType = 1;
                break;
            case "friend_state_verify":
                infoType = 2;
                break;
            case "obtain_new_award":
                infoType = 4;
                break;
        }
        return infoType;
    }

    private void reportShow(String type, String sendId, String msgId) {
        PageViewReport report = new PageViewReport("首页信息通知弹窗");
        Map<String, String> map = new ArrayMap<>();
        map.put("info_type", String.valueOf(getInfoType(type)));
        // An empty or null sender is replaced by a fixed default name.
        map.put("sender_id", TextUtils.isEmpty(sendId) ? "Migo" : sendId);
        map.put("msg_id", msgId);
        report.setExtras(map);
        StatisticReporter.report(report);
    }

    /**
     * The push type picks the Gson target class. "official_message" and "obtain_new_award" use the
     * plain BaseTopMessage.
     */
    TopMessage createMessage(String type, String content) {
        TopMessage message = null;
        Gson gson = GsonHelper.getGson();
        switch (type) {
            case "game_invitation":
                message = gson.fromJson(content, ChatTopMessage.class);
                break;
            case "friend_state_verify":
                message = gson.fromJson(content, FriendInviteTopMessage.class);
                break;
            default:
                message = gson.fromJson(content, BaseTopMessage.class);
        }

        return message;
    }
}
