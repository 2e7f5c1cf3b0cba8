/*
 * Shows incoming friend requests in a RecyclerView. onCreate wires the views and an empty adapter,
 * then asks com.lanmera.friends.FriendManager for the invited list through a nested
 * RequestsCallback and reports a page view. On success the callback writes the returned friends
 * into this activity's adapter. The back icon finishes the activity.
 */
package com.lanmera.friends.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lanmera.base.api.Pack;
import com.lanmera.common.api.ApiCallback;
import com.lanmera.friends.FriendManager;
import com.lanmera.friends.adapter.FriendRequestAdapter;
import com.lanmera.friends.model.FriendList;
import com.lanmera.migo.R;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class FriendRequestsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImageView;

    private RecyclerView requestList;

    private FriendRequestAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_friend_requests);

        // Must come before loadRequests, because the callback writes into the adapter created
        // here.
        onUploadFailed();

        loadRequests();

        // Page view reported with the state "READY".
        PageViewReport report = new PageViewReport();
        report.setUrl("好友申请页");
        report.setState("READY");
        StatisticReporter.report(report);
    }

    @Override
    protected List<String> getExcludedPages() {
        List<String> list = new ArrayList<>();
        list.add("friend_state_verify");

        return list;
    }

    private void onUploadFailed() {
        requestList = (RecyclerView) findViewById(R.id.friend_request_recycler_view);
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(this);

        // Starts with no rows, to be filled when the request list arrives.
        adapter = new FriendRequestAdapter(null);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        requestList.setLayoutManager(layoutManager);

        requestList.setAdapter(adapter);
    }

    private void loadRequests() {
        FriendManager.getInstance().loadFriendInvitedList(new RequestsCallback(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Static, so it holds the activity only through whatever ApiCallback keeps for it.
     */
    static class RequestsCallback extends ApiCallback {

        RequestsCallback(FriendRequestsActivity contactsActivity) {
            super(contactsActivity);
        }

        @Override
        public void onSuccess(Object pack) {
            // Casts the untyped payload to a Pack before handling it.
            onRequestsLoaded((Pack) pack);
        }

        public void onRequestsLoaded(Pack<FriendList> pack) {
            // Cascade.
            super.onSuccess(pack);

            // A null pack or data leaves the adapter as it was.
            if (pack != null && pack.data != null) {
                ((FriendRequestsActivity) getActivity()).adapter.setNewData(pack.data.friends);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only calls the base class; nothing here is released.
        super.onDestroy();
    }
}
