/*
 * Shows official messages in a list, fed both from the database and from live delivery. onCreate
 * builds the views, starts a background load of stored messages, registers with the dispatcher for
 * new ones, handles any pending push, and reports a page view. Database reads and writes run on
 * the manager's executor. Changes to the shared list and the adapter are moved onto the UI thread
 * with post or runOnUiThread. Every message shown, stored or live, is marked read and written
 * back. The listener is added in onCreate and removed in onDestroy.
 */
package com.lanmera.message.official.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lanmera.app.GlideHelper;
import com.lanmera.message.official.OfficialMessageDispatcher;
import com.lanmera.message.official.OfficialMessageListener;
import com.lanmera.message.official.OfficialMessageManager;
import com.lanmera.message.official.adapter.OfficialMessageAdapter;
import com.lanmera.message.official.model.OfficialMessage;
import com.lanmera.message.official.model.OfficialMessageBase;
import com.lanmera.migo.R;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.ui.activity.PushMessageActivity;
import com.lanmera.util.image.GlideOptions;

import java.util.ArrayList;
import java.util.List;

public class OfficialMessageActivity extends PushMessageActivity implements View.OnClickListener, OfficialMessageListener {
    private ImageView backImageView;
    private ImageView avatarImageView;
    private RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter at creation. Every add must happen on the UI thread and
     * be followed by notifyDataSetChanged so the adapter sees it.
     */
    private List<OfficialMessageBase> messages;
    private OfficialMessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_official_message);
        initViews();
        // Runs after initViews because the load callback uses recyclerView, messages and adapter.
        loadOfficialMessages();
        // Registered after the views exist, because onMessageReceived writes into the same list
        // and adapter.
        OfficialMessageDispatcher.getInstance().addListener(this);
        handlePushMessage();

        PageViewReport pageViewReport = new PageViewReport();
        pageViewReport.setUrl("官方信息页");
        pageViewReport.setState("READY");

        StatisticReporter.report(pageViewReport);
    }

    private void initViews() {
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(this);
        avatarImageView = (ImageView) findViewById(R.id.avatar_image_view);

        // The header avatar is always the launcher icon, loaded through the app's Glide manager
        // with the shared default options.
        GlideHelper
                .getXgameManager(getApplicationContext())
                .load(R.drawable.ic_launcher)
                .apply(GlideOptions.defaultRequestOptions())
                .into(avatarImageView);

        recyclerView = (RecyclerView) findViewById(R.id.message_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Created before the adapter so the adapter and this activity hold the same list instance.
        messages = new ArrayList<>();
        adapter = new OfficialMessageAdapter(getApplicationContext(), messages);
        recyclerView.setAdapter(adapter);
    }

    private void loadOfficialMessages() {
        OfficialMessageManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the manager's executor, so the database read stays off the UI thread.
                final List<OfficialMessage> messages = OfficialMessageManager.getMessageDao().getAllMessages();
                // Posted to the view's thread because the adapter and layout manager must only be
                // touched on the UI thread.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        OfficialMessageActivity.this.messages.addAll(messages);
                        adapter.notifyDataSetChanged();
                        // Scrolls to the newest entry, the last index of the loaded batch.
                        recyclerView.getLayoutManager().scrollToPosition(messages.size() - 1);
                    }
                });
                // Every loaded message counts as read once the page is shown
                for (OfficialMessage message : messages) {
                    message.read = OfficialMessageBase.MESSAGE_STATUS_READ;
                }
                // Writes the read-marked records back through the DAO on the same executor thread,
                // after the UI update has been queued.
                OfficialMessageManager.getMessageDao().insertAll(messages);
            }
        });
    }

    @Override
    protected List<String> getExcludedPages() {
        List<String> excludedPages = new ArrayList<>();
        excludedPages.add("official_message");
        return excludedPages;
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled, and it just closes the screen. Any other clicked id
        // falls through without effect.
        switch (view.getId()) {
            case R.id.back_image_view:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in onCreate so the dispatcher stops calling into a destroyed
        // activity.
        OfficialMessageDispatcher.getInstance().removeListener(this);
    }

    @Override
    public void onMessageReceived(OfficialMessage message) {
        // Null deliveries are ignored, so nothing is added, marked or stored.
        if (message != null) {
            // The dispatcher calls from the IM thread, so the list changes on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messages.add(message);
                    adapter.notifyDataSetChanged();
                    recyclerView.getLayoutManager().scrollToPosition(messages.size() - 1);
                }
            });
            // The message is already visible on this open page, so it is marked read right away
            // and then persisted with update on the executor.
            message.read = OfficialMessageBase.MESSAGE_STATUS_READ;

            OfficialMessageManager.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    OfficialMessageManager.getMessageDao().update(message);
                }
            });
        }
    }
}
