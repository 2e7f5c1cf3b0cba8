/*
 * Lets the user send an invite through Facebook, WhatsApp, SMS or another channel and reports the
 * share to statistics. A click records the channel, asks the activity-scoped InviteViewModel to
 * load invite info for that channel key, and marks a share as pending. The observer then waits for
 * a SUCCESS resource and hands its data to ShareManager together with a ShareCallback. The
 * callback reports an invite click when sharing starts and a share event when it succeeds, both
 * labelled by the page type passed to newInstance. Errors only show a toast.
 */
package com.lanmera.friends.view;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lanmera.championship.share.ShareChannel;
import com.lanmera.championship.share.ShareContent;
import com.lanmera.championship.share.ShareManager;
import com.lanmera.common.util.NetworkUtils;
import com.lanmera.common.util.ToastUtils;
import com.lanmera.friends.viewmodel.InviteViewModel;
import com.lanmera.friends.viewmodel.Resource;
import com.lanmera.invite.model.InviteInfo;
import com.lanmera.migo.R;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.ReachReport;

import java.util.HashMap;
import java.util.Map;

public class InviteFragment extends Fragment implements Observer<Resource<InviteInfo>> {

    @BindView(R.id.invite_facebook) View mInviteFacebook;
    @BindView(R.id.invite_whatsapp) View mInviteWhatsapp;
    @BindView(R.id.invite_sms) View mInviteSms;
    @BindView(R.id.invite_others) View mInviteOthers;

    private Unbinder unbinder;
    private InviteViewModel inviteViewModel;

    private String currentPage;
    /**
     * Last clicked channel, read by onChanged when the loaded info arrives; it stays OTHERS until
     * a click sets it.
     */
    private ShareChannel shareChannel = ShareChannel.OTHERS;
    /**
     * Set by a click in this instance, so a success already held by the live data does not share.
     */
    private boolean sharePending;

    /**
     * Stores the host activity's type under CURRENT_PAGE; "search", "friends" and any other value
     * are mapped to page names later by the report methods.
     */
    public static InviteFragment newInstance(String fragmentType) {
        InviteFragment fragment = new InviteFragment();

        Bundle args = new Bundle();
        args.putString("CURRENT_PAGE", fragmentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            currentPage = getArguments().getString("CURRENT_PAGE");
        }
        // A missing argument becomes an empty string, so the equals call in dispatchInvite and the
        // string switch in trackShareResult never get null; an empty value is reported as the
        // second-level invite page.
        currentPage = currentPage == null ? "" : currentPage;
        if (getActivity() != null) {
            FragmentActivity activity = getActivity();
            // Scoped to the activity, so this is the same InviteViewModel instance that
            // InviteActivity observes for its loading indicator.
            inviteViewModel = ViewModelProviders.of(activity).get(InviteViewModel.class);
            // Observed with the fragment's lifecycle, so updates stop once the fragment is
            // destroyed.
            inviteViewModel.getInviteInfo().observe(this, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.invite_layout, container, false);

        unbinder = ButterKnife.bind(this, root);

        return root;
    }

    @Override
    public void onDestroyView() {
        // Clears the bound views and their click listeners; a second unbind call throws
        // IllegalStateException.
        unbinder.unbind();

        super.onDestroyView();
    }

    @OnClick({R.id.invite_facebook, R.id.invite_whatsapp, R.id.invite_sms, R.id.invite_others})
    public void onClick(View view) {
        // Clicks that arrive before onActivityCreated has created the view model are ignored.
        if (getActivity() == null || inviteViewModel == null) {
            return;
        }

        // Offline, nothing is loaded and no share is marked pending.
        if (!NetworkUtils.isConnected(getActivity())) {
            ToastUtils.show(getActivity(), R.string.chat_hint_no_network, false);
            return;
        }

        // The channel is stored before the load so onChanged shares through the button that was
        // clicked; each case passes its lowercase channel key to loadInviteInfo.
        switch (view.getId()) {
            case R.id.invite_facebook:
                shareChannel = ShareChannel.FACEBOOK;
                inviteViewModel.loadInviteInfo("facebook");
                break;
            case R.id.invite_sms:
                shareChannel = ShareChannel.SMS;
                inviteViewModel.loadInviteInfo("sms");
                break;
            case R.id.invite_whatsapp:
                shareChannel = ShareChannel.WHATSAPP;
                inviteViewModel.loadInviteInfo("whatsapp");
                break;
            default:
                shareChannel = ShareChannel.OTHERS;
                inviteViewModel.loadInviteInfo("others");
                break;
        }
        // Marks that the next SUCCESS seen by onChanged should start a share.
        sharePending = true;

    }

    @Override
    public void onChanged(Resource<InviteInfo> resource) {
        // A null or ERROR resource shows a toast and leaves sharePending as it was.
        if (resource == null || resource.status == Resource.Status.ERROR) {
            showNetworkError();
            return;
        }

        // LOADING is ignored here; the flag is cleared before sharing so a repeated SUCCESS from
        // the same load does not share twice.
        if (resource.status == Resource.Status.SUCCESS && sharePending) {
            sharePending = false;
            sendInvite(shareChannel, resource.data);
        }
    }

    private void sendInvite(ShareChannel shareChannel, InviteInfo model) {
        // The share text is passed for both text parameters of ShareContent, and the callback
        // keeps the model so it can read the invite code.
        ShareManager.getInstance()
                .setActivity(getActivity())
                .setContent(new ShareContent(model.getShareUrl(), model.getShareText(), model.getShareText()))
                .setListener(new ShareCallback(model))
                .share(shareChannel);
    }

    private void trackShareResult(String fragmentType, ShareChannel shareChannel) {
        String currentPage = "";
        // For example "friends" selects the play-with-friends entry label, while "", "others" or
        // any unknown value uses the second-level invite page label.
        switch (fragmentType) {
            case "search":
                currentPage = "添加好友页";
                break;
            case "friends":
                currentPage = "好友约战二级入口";
                break;
            case "others":
            default:
                currentPage = "邀请好友二级页";
                break;
        }

        String params = "others";
        // The channel becomes the remark value; SMS is reported as "msg", not "sms".
        switch (shareChannel) {
            case FACEBOOK:
                params = "facebook";
                break;
            case SMS:
                params = "msg";
                break;
            case WHATSAPP:
                params = "whatsapp";
                break;
            case OTHERS:
            default:
                params = "others";

        }

        final Map<String, String> map = new HashMap<>(1);
        map.put("remark", params);
        map.put("type", "2");

        // Sent as a ShareOutside event carrying the page label plus the remark and type fields.
        StatisticReporter.reportEvent("ShareOutside", currentPage, "分享事件", "分享成功", map, null);
    }

    private void showNetworkError() {
        ToastUtils.show(getActivity(), R.string.net_error_text);
    }

    /**
     * Inner class, so its callbacks read the fragment's currentPage at the moment they fire.
     */
    private class ShareCallback implements ShareManager.ShareListener {

        InviteInfo model;

        public ShareCallback(InviteInfo model) {
            this.model = model;
        }

        @Override
        public void onShareStart(ShareChannel channel) {
            // The start of sharing is reported as an invite click carrying the invite code.
            dispatchInvite(currentPage, channel, this.model.getInviteCode());
        }

        @Override
        public void onShareSuccess(ShareChannel channel) {
            trackShareResult(currentPage, channel);
        }

        /**
         * Failure and close are not reported.
         */
        @Override
        public void onShareFailure(ShareChannel channel) {
        }

        @Override
        public void onClose() {

        }
    }

    /**
     * Uses the same page mapping as trackShareResult but via equals; the chosen label is passed as
     * both name and key.
     */
    private void dispatchInvite(String currentPage, ShareChannel channel, String inviteCode) {
        if (currentPage.equals("search")) {
            trackInviteClick("添加好友页", "添加好友页", channel, inviteCode);
        } else if (currentPage.equals("friends")) {
            trackInviteClick("好友约战二级入口", "好友约战二级入口", channel, inviteCode);
        } else {
            trackInviteClick("邀请好友二级页", "邀请好友二级页", channel, inviteCode);
        }
    }

    private void trackInviteClick(String currentName, String currentKey, ShareChannel channel, String inviteCode) {

        String pageId = "others";
        String pageName = "其他邀请按钮";

        // Each channel sets its id and button name, with SMS again mapped to "msg"; any other
        // value keeps the others defaults.
        switch (channel) {
            case FACEBOOK:
                pageId = "facebook";
                pageName = "facebook邀请按钮";
                break;
            case SMS:
                pageId = "msg";
                pageName = "msg邀请按钮";
                break;
            case WHATSAPP:
                pageId = "whatsapp";
                pageName = "whatsapp邀请按钮";
                break;
            case OTHERS:
                pageId = "others";
                pageName = "其他邀请按钮";
                break;
            default:
                break;
        }


        ReachReport.Builder builder = new ReachReport.Builder();
        // The invite code travels as the report title.
        builder.withEventType("CLICK")
                .withPageId(pageId)
                .withPageName(pageName)
                .withElementType("btn")
                .withExtra1(currentName)
                .withExtra2(currentKey)
                .withTitle(inviteCode)
                .withExtras(null);

        StatisticReporter.reportReach(builder.build());
    }
}
