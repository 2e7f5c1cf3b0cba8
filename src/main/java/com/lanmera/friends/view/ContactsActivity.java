/*
 * Shows the user's friends as an alphabetical list with letter sections, a header that opens the
 * invite page, and a side letter bar that jumps to a section. It observes a FriendsViewModel's
 * friend list. Each successful result is copied, sorted into letter and friend rows on a
 * background thread, and swapped into the adapter on the UI thread together with sectionPositions.
 * onCreate and swipe-to-refresh request a reload, and each result or error stops the spinner.
 * Online-state updates redraw the rows, and a blacklist change removes that friend and rebuilds
 * the list.
 */
package com.lanmera.friends.view;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.google.common.collect.Maps;
import com.lanmera.app.GlideHelper;
import com.lanmera.common.util.Logger;
import com.lanmera.common.util.NetworkUtils;
import com.lanmera.common.util.ThreadUtils;
import com.lanmera.common.util.ToastUtils;
import com.lanmera.friends.model.Friend;
import com.lanmera.friends.model.FriendListResponse;
import com.lanmera.friends.viewmodel.FriendsViewModel;
import com.lanmera.friends.viewmodel.Resource;
import com.lanmera.im.listener2.ContactService;
import com.lanmera.im.presence.OnlineStatesListener;
import com.lanmera.message.chat.view.ChatActivity;
import com.lanmera.migo.R;
import com.lanmera.router.core.Router;
import com.lanmera.setting.listener.BlacklistManager;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.ui.activity.ToolbarActivity;
import com.lanmera.ui.view.AlphabetNavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Contacts, entry for friends.
 */
public class ContactsActivity extends ToolbarActivity implements Observer<Resource<FriendListResponse>>,
        OnlineStatesListener, BlacklistManager.BlacklistListener {

    private RecyclerView contactsList;
    private ContactsAdapter adapter;

    private SwipeRefreshLayout refreshLayout;

    private AlphabetNavigationView alphabetNavigation;
    private TextView letterHintView;

    private LinearLayoutManager layoutManager;

    private FriendsViewModel viewModel;

    /**
     * Set when a letter tap targets a row below the visible range. The next onScrolled call aligns
     * that row to the top and clears the flag.
     */
    private boolean pendingScroll = false;
    /**
     * Adapter position of the targeted row, with the header counted.
     */
    private int scrollTargetPosition;

    /**
     * Maps a section letter to the data index of its letter item, header not counted; replaced on
     * the UI thread together with the adapter data.
     */
    private Map<Character, Integer> sectionPositions = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contacts);

        // Must come before refreshFriends, which calls viewModel.loadFriends.
        onUploadFailed();

        setupNavigation();

        // Relies on both viewModel and refreshLayout, set up by the two calls above.
        refreshFriends();

        ContactService.getInstance().setIntervalMinutes(1);
        // Registering here makes onStatesLoaded redraw the list; this listener and the blacklist
        // one are removed in onDestroy.
        ContactService.getInstance().addListener(this);
        //屏蔽好友Listener
        BlacklistManager.getInstance().registerListener(this);
    }

    @Override
    protected PageViewReport getStatisticPage() {
        return new PageViewReport("通讯录");
    }

    private void onUploadFailed() {
        // ViewModelProviders scopes the view model to this activity. observe delivers onChanged on
        // the main thread only while the activity is at least started.
        viewModel = ViewModelProviders.of(this).get(FriendsViewModel.class);

        viewModel.getFriendList().observe(this, this);
    }

    private void setupToolbar() {
        setTitleRes(R.string.my_friends);
    }

    private void setupNavigation() {
        setupToolbar();

        // List.
        letterHintView = (TextView) findViewById(R.id.tv_letter);
        contactsList = (RecyclerView) findViewById(R.id.rv_contacts);

        layoutManager = new LinearLayoutManager(this);
        contactsList.setLayoutManager(layoutManager);

        adapter = new ContactsAdapter(this);

        // Header.
        View headerView = LayoutInflater.from(this).inflate(R.layout.contacts_header_layout, null);

        // Opens the invite search route, then records the click.
        headerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Handle click event
                Router.open("sampleapp://app.example/invite#search");

                trackAddFriendClick();
            }
        });

        // The header comes before every data row, which is why selectLetter adds
        // getHeaderLayoutCount to a section's data index.
        adapter.setHeaderView(headerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                // position is used directly as an index into the adapter data.
                ContactsItem contactsItem = (ContactsItem) adapter.getData().get(position);
                Logger.debug("ContactsActivity", " " + position + ", " + contactsItem.getItemType());

                Friend friend = contactsItem.friend;

                // Letter items have no friend, so a tap on one does nothing.
                if (friend != null) {
                    // The online state is looked up only to report the click. The chat opens
                    // without waiting for it.
                    ContactService.getInstance().queryOnlineState(friend.getAccountId(), new ContactService.ActivityStateListener(ContactsActivity.this) {
                        @Override
                        public void handleStateChange(String senderId, boolean isOnline) {
                            trackFriendClick(senderId, isOnline);
                        }
                    });

                    if (contactsItem.getItemType() == ContactsItem.FRIEND) {
                        // The account id is parsed as a long to build the chat URL.
                        Router.open(ChatActivity.buildChatUrl(Long.valueOf(friend.getAccountId())));
                    }
                }
            }
        });

        contactsList.setAdapter(adapter);

        contactsList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (pendingScroll) {
                    pendingScroll = false;
                    // Example: target 12 and first visible 9 give child index 3. Scrolling by that
                    // child's top offset lifts row 12 to the top.
                    int n = scrollTargetPosition - layoutManager.findFirstVisibleItemPosition();
                    // If the target is not among the laid-out children, the alignment is skipped
                    // and the flag stays cleared.
                    if (0 <= n && n < contactsList.getChildCount()) {
                        int top = contactsList.getChildAt(n).getTop();
                        contactsList.scrollBy(0, top);
                    }
                }
            }
        });

        // Navigation.
        alphabetNavigation = (AlphabetNavigationView) findViewById(R.id.alphabet_navigation);
        alphabetNavigation.setNavigationListener(new AlphabetNavigationView.NavigationListener() {

            @Override
            public void selectLetter(Character letter) {
                Logger.debug("ContactsActivity", "on " + letter + ", index " + sectionPositions.get(letter));

                letterHintView.setVisibility(View.VISIBLE);
                letterHintView.setText(String.valueOf(letter));

                // A letter with no section shows the hint but does not scroll.
                if (sectionPositions.get(letter) != null) {
                    // Example: section 'C' at data index 5 with one header row gives adapter
                    // position 6.
                    scrollTargetPosition = sectionPositions.get(letter) + adapter.getHeaderLayoutCount();

                    int firstVisible = layoutManager.findFirstVisibleItemPosition();
                    int lastVisible = layoutManager.findLastVisibleItemPosition();
                    // At or above the top, scrollToPosition alone puts the row at the top edge.
                    if (scrollTargetPosition <= firstVisible) {
                        contactsList.scrollToPosition(scrollTargetPosition);
                    } else if (scrollTargetPosition <= lastVisible) {
                        // Already on screen: the child index is the target minus the first visible
                        // position, and scrolling by that child's top moves it to the top.
                        int top = contactsList.getChildAt(scrollTargetPosition - firstVisible).getTop();
                        contactsList.scrollBy(0, top);
                    } else {
                        // Below the screen, scrollToPosition only brings the row into view near
                        // the bottom. pendingScroll lets onScrolled finish the alignment once the
                        // new layout exists.
                        contactsList.scrollToPosition(scrollTargetPosition);
                        pendingScroll = true;
                    }
                }
            }

            @Override
            public void clearSelection() {
                // Called when the letter bar is released, so the big letter hint disappears.
                letterHintView.setVisibility(View.GONE);
            }
        });

        // Swipe refresh layout.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshFriends();
            }
        });

        refreshLayout.setDistanceToTriggerSync(30);
        refreshLayout.setEnabled(true);
    }

    /**
     * Reports a friend row tap; the online flag is sent as "1" or "0".
     */
    private void trackFriendClick(String senderId, boolean isOnline) {
        Map<String, String> extras = Maps.newHashMap();
        extras.put("sender_id", String.valueOf(senderId));
        extras.put("is_online", String.valueOf(isOnline ? 1 : 0));

        StatisticReporter.report(new ReachReport.Builder()
                .withPageName("通讯录好友按钮")
                .withExtra1("通讯录")
                .withElementType("btn")
                .withTitle("跳转链接")
                .withExtra2("通讯录")
                .withExtras(extras)
                .build());
    }

    private void refreshFriends() {
        // Without a connection, the spinner is stopped and a toast shown; no load is started.
        if (NetworkUtils.isConnected(ContactsActivity.this)) {
            if (!viewModel.loadFriends()) {
                // A refused load would otherwise leave the spinner running, since no result would
                // arrive to stop it.
                refreshLayout.setRefreshing(false);
            }
        } else {
            refreshLayout.setRefreshing(false);

            ToastUtils.show(ContactsActivity.this, R.string.chat_hint_no_network, false);
        }
    }

    @Override
    public void onChanged(Resource<FriendListResponse> resource) {
        if (resource == null || resource.status == Resource.Status.ERROR) {
            showNetworkError();
        } else if (resource.status == Resource.Status.SUCCESS) {
            showFriends(resource.data.friends);
        }
    }

    /**
     * TreeMaps sort sections by letter and friends by nickname then account id, and each letter's
     * index goes into sectionPositions. Runs on a background thread via showFriends.
     */
    private List<ContactsItem> buildSections(List<Friend> friends, Map<Character, Integer> sectionPositions) {
        // Example: friends "bob" (id 7), "Alice" (id 3) and "9lives" (id 4) give rows A, Alice, B,
        // bob, #, 9lives, with positions A=0, B=2, #=4.
        List<ContactsItem> result = new ArrayList<>();

        TreeMap<Character, TreeMap<String, Friend>> sectionFriends = new TreeMap<>();
        for (Friend f : friends) {
            Character sectionLetter = getSectionLetter(f.getNickname());
            TreeMap<String, Friend> list = sectionFriends.get(sectionLetter);
            if (list == null) {
                list = new TreeMap<>();
                sectionFriends.put(sectionLetter, list);
            }

            // Concatenating nickname and account id keeps two friends with the same nickname as
            // separate entries, ordered by id text.
            String key = f.getNickname() + f.getAccountId();
            list.put(key, f);
        }

        Character currentLetter = Character.MIN_VALUE;
        for (Character c : sectionFriends.keySet()) {
            // '#' sorts before 'A' in char order, so it is skipped here and appended after all
            // letters below.
            if (c != '#') {
                if (c != currentLetter) {
                    // The index is taken before the letter row is added, so it points at the
                    // letter row itself.
                    sectionPositions.put(c, result.size());
                    result.add(new ContactsItem(c));
                    currentLetter = c;
                }

                for (Friend f : sectionFriends.get(c).values()) {
                    result.add(new ContactsItem(f));
                }
            }
        }

        if (sectionFriends.get('#') != null) {
            sectionPositions.put('#', result.size());
            result.add(new ContactsItem('#'));

            for (Friend f : sectionFriends.get('#').values()) {
                result.add(new ContactsItem(f));
            }
        }

        return result;
    }

    private char getSectionLetter(String name) {
        char letter = '#';
        // TextUtils.isEmpty also covers null, so a missing nickname goes to '#'.
        if (!TextUtils.isEmpty(name)) {
            letter = name.charAt(0);

            if (letter >= 'A' && letter <= 'Z') {
                // Do nothing.
            } else if (letter >= 'a' && letter <= 'z') {
                // Lowercase ASCII is folded into the same section; for example 'k' becomes 'K'.
                letter = (char) (letter - 'a' + 'A');
            } else {
                // Digits, punctuation and any non-Latin first character all go to '#'.
                letter = '#';
            }
        }

        return letter;
    }

    public void showFriends(final List<Friend> friends) {
        refreshLayout.setRefreshing(false);
        // The copy keeps the background work independent of the caller's list, which
        // onBlackChanged edits in place.
        final List<Friend> snapshot = new ArrayList<>(friends);

        ThreadUtils.runInBackground(new Runnable() {

            @Override
            public void run() {
                final Map<Character, Integer> positions = new HashMap<>();
                final List<ContactsItem> items = buildSections(snapshot, positions);
                ThreadUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        adapter.setNewData(items);
                        // Swapped together on the UI thread, so selectLetter always looks up
                        // positions that match the data the adapter shows.
                        sectionPositions = positions;
                    }
                });
            }
        });
    }

    /**
     * Stops the spinner and shows a toast. The rows already shown stay as they are.
     */
    public void showNetworkError() {
        refreshLayout.setRefreshing(false);

        ToastUtils.show(ContactsActivity.this, R.string.net_error_text, false);
    }


    /**
     * Two view types, letter item and friend row, chosen by getItemType and bound by the holder's
     * view type.
     */
    private static class ContactsAdapter extends BaseQuickAdapter<ContactsItem, BaseViewHolder> {

        private Activity activity;

        ContactsAdapter(Activity activity) {
            // Starts with no data; rows arrive through setNewData in showFriends.
            super(null);

            this.activity = activity;

            setMultiTypeDelegate(new MultiTypeDelegate<ContactsItem>() {

                @Override
                protected int getItemType(ContactsItem contactsItem) {
                    return resolveItemType(contactsItem);
                }

                protected int resolveItemType(ContactsItem item) {
                    return item.getItemType();
                }
            });

            // Links each item type to its row layout, and the view type passed to bindItem is one
            // of these.
            getMultiTypeDelegate()
                    .registerItemType(ContactsItem.LETTER, R.layout.contacts_letter_item)
                    .registerItemType(ContactsItem.FRIEND, R.layout.contacts_item);
        }

        @Override
        protected void convert(BaseViewHolder helper, ContactsItem item) {
            bindItem(helper, item);
        }

        protected void bindItem(BaseViewHolder helper, ContactsItem item) {
            // Switches on the holder's view type, which comes from the item's getItemType through
            // the delegate.
            switch (helper.getItemViewType()) {

                case ContactsItem.LETTER:
                    helper.setText(R.id.tv_letter, String.valueOf(item.letter));
                    break;

                case ContactsItem.FRIEND:
                    helper.setText(R.id.tv_name, item.friend.getNickname());

                    final ImageView avatar = helper.getView(R.id.iv_avatar);

                    GlideHelper.with(avatar)
                            .load(item.friend.getAvatar())
                            .circleCrop()
                            .placeholder(R.drawable.default_avatar)
                            .into(avatar);

                    // IsOnline
                    final ImageView onlineState = helper.getView(R.id.img_user_online_state);
                    // The tag records which friend this recycled view now shows, for the check in
                    // loadOnlineState.
                    onlineState.setTag(item.friend.getAccountId());
                    loadOnlineState(onlineState, item.friend.getAccountId());

                    break;

                default:
                    break;
            }

        }

        private void loadOnlineState(final ImageView onlineState, final String currentId) {
            // The answer may arrive after the view has been rebound, so the tag check in the
            // listener drops answers for other ids.
            ContactService.getInstance().queryOnlineState(currentId, new ContactService.ActivityStateListener(activity) {

                @Override
                public void handleStateChange(String senderId, boolean isOnline) {
                    // The view may have been rebound to another friend meanwhile.
                    if (!String.valueOf(onlineState.getTag()).equals(senderId)) {
                        return;
                    }

                    if (isOnline) {
                        onlineState.setImageResource(R.drawable.online_state);
                    } else {
                        onlineState.setImageResource(R.drawable.unonline_state);
                    }
                }
            });
        }
    }

    /**
     * A list row that holds either a section letter or a friend.
     */
    private static class ContactsItem {

        public static final int LETTER = 1;
        public static final int FRIEND = 2;

        char letter;
        Friend friend;

        ContactsItem(char letter) {
            this.letter = letter;
            friend = null;
        }

        ContactsItem(Friend friend) {
            this.letter = 0;
            this.friend = friend;
        }

        /**
         * A friend takes precedence; a non-zero letter gives LETTER, and 0 is returned when
         * neither is set.
         */
        public int getItemType() {
            int type = 0;

            if (friend != null) {
                type = FRIEND;
            } else if (letter != 0) {
                type = LETTER;
            }

            return type;
        }
    }

    private void trackAddFriendClick() {
        ReachReport.Builder builder = new ReachReport.Builder();
        // Click report for the header row, with an empty page id and title and no extras.
        builder.withEventType("CLICK")
                .withPageId("")
                .withPageName("通讯录添加好友栏")
                .withElementType("btn")
                .withExtra1("通讯录")
                .withExtra2("顶部")
                .withTitle("")
                .withExtras(null);
        StatisticReporter.report(builder.build());
    }

    @Override
    public void onStatesLoaded(Map<String, Boolean> map) {
        // Rebinding every row runs loadOnlineState again for each friend on screen.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBlackChanged(String userId) {
        if (viewModel != null && viewModel.getFriendList() != null && viewModel.getFriendList().getValue() != null
                && viewModel.getFriendList().getValue().data != null && viewModel.getFriendList().getValue().data.friends != null) {
            List<Friend> friends = viewModel.getFriendList().getValue().data.friends;
            if (!friends.isEmpty()) {
                boolean needUpdateRecyclerView = false;
                for (Iterator<Friend> iterator = friends.iterator(); iterator.hasNext(); ) {
                    Friend f = iterator.next();
                    if (f.getAccountId().equals(userId)) {
                        iterator.remove();
                        needUpdateRecyclerView = true;
                        break;
                    }
                }

                if (needUpdateRecyclerView) {
                    // showFriends copies the edited list again before sorting it.
                    showFriends(friends);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the two listeners registered in onCreate.
        ContactService.getInstance().removeListener(this);

        BlacklistManager.getInstance().unregisterListener(this);
    }
}
