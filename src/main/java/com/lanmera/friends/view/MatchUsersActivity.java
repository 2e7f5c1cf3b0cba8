/*
 * Loads the user's recent match opponents from the message service and shows, in a three-column
 * grid, those with no chat message stored locally. onCreate sets up the views and adapter before
 * starting the request, and reports a page view. The response callback filters the list on a
 * background thread and posts the result to the adapter on the UI thread. The back button reports
 * a click and then finishes the activity.
 */
package com.lanmera.friends.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.base.ServiceLocator;
import com.lanmera.base.api.Pack;
import com.lanmera.common.api.ApiCallback;
import com.lanmera.friends.adapter.MatchUserAdapter;
import com.lanmera.im.ImMsgDaoHelper;
import com.lanmera.message.model.OpponentList;
import com.lanmera.migo.R;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows recently matched opponents in a three-column grid, leaving out those the user already
 * has chat messages with.
 */
public class MatchUsersActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImage;
    private RecyclerView userRecycler;

    private MatchUserAdapter userAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_users);

        // The adapter has to exist before the request starts so the callback can hand results to
        // it.
        onUploadFailed();
        loadOpponents();
        // The page view is reported once per onCreate, with state READY.
        PageViewReport report = new PageViewReport();
        report.setUrl("最近匹配人页面");
        report.setState("READY");
        StatisticReporter.reportPageView(report);
    }

    private void onUploadFailed() {
        backImage = (ImageView) findViewById(R.id.back_image_view);
        backImage.setOnClickListener(this);

        userRecycler = (RecyclerView) findViewById(R.id.match_user_recycler_view);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        userRecycler.setLayoutManager(manager);
        // Starts with no data; setNewData fills it when the filtered list is ready.
        userAdapter = new MatchUserAdapter(this, null);
        userRecycler.setAdapter(userAdapter);
    }

    private void loadOpponents() {
        ServiceLocator.getMessageService()
                .getMatchOpponents()
                .enqueue(new OpponentsCallback(this));
    }

    /**
     * Static, so it holds no implicit activity reference; the activity is fetched through
     * getActivity whenever it is needed, and null is treated as gone.
     */
    static class OpponentsCallback extends ApiCallback<Pack<OpponentList>> {

        OpponentsCallback(MatchUsersActivity presenter) {
            super(presenter);
        }

        @Override
        public void onSuccess(Pack<OpponentList> result) {
            handleOpponents(result);
        }

        public void handleOpponents(final Pack<OpponentList> result) {
            // The base success handling runs first, before any of the empty checks can return.
            super.onSuccess(result);
            if (result == null || result.data == null) {
                return;
            }

            final List<User> userInfos = result.data.userInfos;

            // A null or empty response leaves the grid unchanged.
            if (userInfos == null || userInfos.size() == 0) {
                return;
            }

            // The chat store is queried once per user off the main thread. A new single-thread
            // executor is made per response.
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    final List<User> list = new ArrayList<>();
                    for (User item : userInfos) {
                        if (item == null) {
                            continue;
                        }

                        // Checked for each user so the loop stops early once the activity is gone.
                        final Activity activity = getActivity();
                        if (activity == null) {
                            break;
                        }

                        // A stored message between the current user and this opponent, with both
                        // ids given as strings, means the two have chatted.
                        boolean result = ImMsgDaoHelper.getMessage(activity.getApplicationContext(),
                                String.valueOf(AccountManager.getInstance().getUserId()),
                                String.valueOf(item.getId())) != null;
                        // Only users with no stored chat message are listed.
                        if (result == false) {
                            list.add(item);
                        }
                    }

                    // If the activity is gone by the end of the loop, the filtered list is
                    // dropped.
                    final MatchUsersActivity host = (MatchUsersActivity) getActivity();
                    if (host != null) {
                        // Adapter updates are posted to the UI thread because this runnable runs
                        // on the executor's thread.
                        host.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                host.userAdapter.setNewData(list);
                            }
                        });
                    }

                }
            });
            // shutdown lets the submitted task finish and then ends the executor's thread; it does
            // not wait for the task.
            executor.shutdown();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; other ids are ignored.
        switch (v.getId()) {
            case R.id.back_image_view:
                trackBackClick();
                finish();
                break;
            default:
                break;
        }
    }

    private void trackBackClick() {
        // Reports the back-button click; event type and page id are not set on this builder.
        ReachReport.Builder report = new ReachReport.Builder();
        report.withPageName("最近匹配人页面返回按钮")
                .withExtra1("最近匹配人页面")
                .withElementType("btn")
                .withTitle("跳转链接")
                .withExtra2("左上角");
        StatisticReporter.reportReach(report.build());
    }
}
