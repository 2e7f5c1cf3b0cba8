package com.lanmera.message.list;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanmera.account.AccountManager;
import com.lanmera.account.model.User;
import com.lanmera.app.EmojiInitializer;
import com.lanmera.app.XgameApplication;
import com.lanmera.base.ServiceLocator;
import com.lanmera.base.api.Pack;
import com.lanmera.common.api.ApiCallback;
import com.lanmera.common.util.GsonHelper;
import com.lanmera.common.util.Logger;
import com.lanmera.common.util.SharedPrefs;
import com.lanmera.friends.callback.FriendCallback;
import com.lanmera.friends.manager.FriendManager;
import com.lanmera.friends.model.Friend;
import com.lanmera.friends.model.FriendSummary;
import com.lanmera.home.model.MessageSession;
import com.lanmera.im.ImMsgDaoHelper;
import com.lanmera.im.listener2.ContactService;
import com.lanmera.im.presence.OnlineStatesListener;
import com.lanmera.im.protocol.callback.MessageItem;
import com.lanmera.im.protocol.callback.MessageItemCallback;
import com.lanmera.im.protocol.message.MessageFilter;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.im.protocol.message.type.FriendMessage;
import com.lanmera.router.core.Router;
import com.lanmera.message.chat.view.ChatActivity;
import com.lanmera.message.chat.view.ChatMessageDispatcher;
import com.lanmera.message.model.OpponentList;
import com.lanmera.message.official.OfficialMessageManager;
import com.lanmera.message.official.model.OfficialMessage;
import com.lanmera.migo.R;
import com.lanmera.setting.listener.BlacklistManager;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.ui.activity.ToolbarActivity;
import com.lanmera.ui.activity.invite.view.LazyViewStub;
import com.lanmera.ui.activity.invite.view.RefreshLoadEvents;
import com.lanmera.ui.activity.invite.view.RefreshLoadHelper;
import com.lanmera.ui.activity.invite.view.RefreshLoadLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageListActivity extends ToolbarActivity implements OnlineStatesListener, MessageFilter {
	private static final String TAG = "MessageListActivity";
	
	static final String KEY_STRANGER_CACHE = "com.lanmera.cache.match.opponents";
	
	private static final String KEY_REQUEST_FRIEND_NUM = "KEY_REQUEST_FRIEND_NUM";
	
	@BindView(R.id.add_friend_layout)
	LinearLayout addFriendLayout;
	@BindView(R.id.add_btn)
	Button addBtn;	
	
	private RecyclerView recyclerView;

	private RefreshLoadHelper refreshHelper;

	private MessageAdapter adapter;

	/**
	 * The volatile flags are written from loader callbacks and the executor thread, and read in
	 * setupToolbar on the UI thread.
	 */
	private volatile boolean imSessionsLoaded;

	private volatile boolean matchLoaded;

	private volatile boolean friendRequestsLoaded;
	
	private volatile boolean officialLoaded;

	private boolean scrollToTop;
	
	private int lastFriendRequestNum = -1; // 记录最后一次好友请求数

	/**
	 * The alert view is inflated lazily, so its click listener is attached on inflation rather
	 * than in initViews.
	 */
	private LazyViewStub.InflateListener alertViewBinder = new LazyViewStub.InflateListener() {
		@Override
		public void onInflated(View view, Object requestState) {
			view.setOnClickListener(clickListener);
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.add_btn) {
				openInviteSearch();
				trackInviteFriendClick();
			} else if (view.getId() == R.id.alert_layout) {
				// Tapping the alert view starts a full reload with the refresh indicator shown.
				reload(true, false);
			}else {
				Logger.log(TAG, "view click: " + view);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// The first resume after onCreate shows the refresh indicator and scrolls to the top.
		// Later resumes reload without scrolling.
		reload(scrollToTop, false);

		PageViewReport pageView = new PageViewReport();
		pageView.setUrl("消息列表");
		pageView.setState("READY");
		// Registered in onResume and removed in onPause, so incoming messages refresh the list
		// only while it is in the foreground.
		ChatMessageDispatcher.getInstance().registerHandler("all_messages", this);
		StatisticReporter.reportPageView(pageView);

		// 请求获取数据
		BlacklistManager.getInstance().loadBlackList(4, null);
	}

	@Override
	protected void onPause() {
		ChatMessageDispatcher.getInstance().unregisterHandler("all_messages");
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		ButterKnife.bind(this);

		scrollToTop = true;

		initViews();

		setTitleRes(R.string.chat_list);

		// The listener added here is removed in onDestroy.
		ContactService.getInstance().setIntervalMinutes(1);
		ContactService.getInstance().addListener(this);
	}

	/**
	 * This is true only when all four sources (friend requests, match opponents, IM sessions,
	 * official messages) have reported, whether they succeeded or failed.
	 */
	private boolean onUploadFailed() {
		return friendRequestsLoaded && matchLoaded && imSessionsLoaded && officialLoaded;
	}

	/**
	 * Every loader calls this when it finishes, from any thread, so the work is posted to the UI
	 * thread. Nothing happens until the last of the four sources has reported. At that point the
	 * refresh indicator stops and the add-friend layout is shown only if the list is empty.
	 */
	private void setupToolbar() {
		runOnUiThread(new Runnable() { @Override public void run() {
			if (onUploadFailed() && adapter != null) {
				setAddFriendVisible(adapter.getData().size() == 0);
				refreshHelper.setRefreshing(false);

				// scrollToTop is set in onCreate and cleared here, so the jump to the first row
				// happens once, after the first complete load.
				if (scrollToTop) {
					if (recyclerView != null) {
						recyclerView.smoothScrollToPosition(0);
					}

					scrollToTop = false;
				}
			}
		} });
	}

	private void setupNavigation() {
		final Set<String> friendIds = FriendManager.getInstance().getFriendIds();
		adapter.removeSessionsNotIn(friendIds);
		ImMsgDaoHelper.queryFriendSessions(this, 
				String.valueOf(AccountManager.getInstance().getUserId()), 
				friendIds, new MessageItemCallback() {
					@Override public void onItemsLoaded(final List<MessageItem> items) {
						imSessionsLoaded = true;
						
						if (items != null && items.size() > 0) {
							final List<MessageSession> sessions = new ArrayList<>();
							for (MessageItem item : items) {
								if (!TextUtils.isEmpty(item.getKey())) {
									sessions.add(MessageListHelper.fromImSession(item));
								}
							}

							runOnUiThread(new Runnable() { @Override public void run() {
								adapter.refreshSessions(1, sessions);
								setupToolbar();
							} });
						} else {
							setupToolbar();
						}
					}
				});
	}

	private void loadFriendRequests() {
		com.lanmera.friends.FriendManager.getInstance().loadFriendNews(new FriendRequestCallback(this));
	}

	class FriendRequestCallback extends ApiCallback {
		
		FriendRequestCallback(MessageListActivity activity2) {
			super(activity2);
		}

		@Override public void onSuccess(Object result) {
			handleFriendRequests((Pack<FriendSummary>) result);
		}

		@Override public void onFailure(Object result) {
			handleFriendRequestFailure((Pack<FriendSummary>) result);
		}

		public void handleFriendRequests(Pack<FriendSummary> pack) {
			super.onSuccess(pack);
			
			final MessageListActivity activity = (MessageListActivity) getActivity();

			activity.friendRequestsLoaded = true;

			if (pack == null || pack.data == null) {
				activity.setupToolbar();
				return;
			}

			FriendSummary summary = pack.data;

			// The stored count acts as the baseline of requests already seen. It only moves down
			// here, when the server total is at or below it. It moves up only when the request row
			// is opened.
			int kRequestNum = SharedPrefs.getInt(activity, KEY_REQUEST_FRIEND_NUM, 0);
			if(summary != null && summary.friendCount <= kRequestNum) {
				SharedPrefs.putInt(activity, KEY_REQUEST_FRIEND_NUM, summary.friendCount);
			}

			try {
				final int totalNum = summary.friendCount;
				long lastUpdateTime = summary.lastUpdateTime;
				Friend friend = summary.friendInfo;
				String nickname = "";
				if (friend != null) {
					nickname = friend.getNickname();
				}

				// A lastUpdateTime of 0 adds no friend-request row. The source is still reported
				// as done.
				if (lastUpdateTime == 0) {
					activity.setupToolbar();
				} else {
					final int kOldTotalNum = SharedPrefs.getInt(activity, KEY_REQUEST_FRIEND_NUM, 0);
					final MessageSession session = new MessageSession();
					session.createTime = lastUpdateTime;
					// Type 60 is the type the item click handler routes to openFriendRequests.
					session.messageType = 60;
					session.title = activity.getString(R.string.friend_requests);
					session.subTitle = TextUtils.isEmpty(nickname) ? activity.getString(R.string.no_friend_request) : String.format(activity.getString(R.string.request_friend), nickname);
					// The badge shows requests beyond the stored baseline. For example, stored 3
					// and server 5 give 2. Server 2 with stored 3 first lowers the baseline to 2
					// and then gives 0.
					int newNum = totalNum > kOldTotalNum ? totalNum - kOldTotalNum : 0;
					// This total is remembered so that openFriendRequests can store it as the new
					// baseline when the row is opened.
					lastFriendRequestNum = totalNum;
					session.newCount = newNum;
					activity.runOnUiThread(new Runnable() { @Override public void run() {
						activity.adapter.upsertSession(session);

						activity.setupToolbar();
					} });

					activity.trackFriendRequestExpose(newNum);
				}
			} catch (Exception e) {
				activity.setupToolbar();
			}
		}

		public void handleFriendRequestFailure(Pack<FriendSummary> pack) {
			super.onFailure(pack);
			
			((MessageListActivity) getActivity()).friendRequestsLoaded = true;

			((MessageListActivity) getActivity()).setupToolbar();
		}
	}

	private void trackFriendRequestExpose(int newCount) {
		Map<String, String> map = com.google.common.collect.Maps.newHashMap();
		map.put("unread_num", String.valueOf(newCount));
		StatisticReporter.reportExpose(new ReachReport.Builder().withEventType("EXPOSE").withPageName("消息列表好友请求按钮").withExtra1("消息列表").withElementType("btn").withTitle("跳转链接").withExtra2("信息列表").withExtras(map).build());
	}

	private static void trackStrangerExpose(int newCount) {
		Map<String, String> map = com.google.common.collect.Maps.newHashMap();
		map.put("unread_num", String.valueOf(newCount));
		StatisticReporter.reportExpose(new ReachReport.Builder().withEventType("EXPOSE").withPageName("消息列表陌生人消息按钮").withExtra1("消息列表").withElementType("btn").withTitle("跳转链接").withExtra2("信息列表").withExtras(map).build());
	}

	private void loadMatchOpponents() {
		ServiceLocator.getMessageService().getMatchOpponents()
				.enqueue(new MatchOpponentsCallback(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.message_list_menu, menu);
		return true;
	}

	@Override
	protected boolean handleMenuItem(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_friend_contact) {
			openContacts();
			trackContactsClick();
			return true;
		} else {
			return super.handleMenuItem(item);
		}
	}

	private void trackContactsClick() {
		StatisticReporter.reportClick(new ReachReport.Builder().withPageName("消息列表好友列表按钮").withExtra1("消息列表").withElementType("btn").withTitle("跳转链接").withExtra2("右上角").build());
	}

	private void initViews() {
		RefreshLoadLayout refreshLayout = (RefreshLoadLayout) findViewById(R.id.refresh_load_layout);
		recyclerView = (RecyclerView) findViewById(R.id.grid_recycler_view);

		LinearLayoutManager gridLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.setItemAnimator(null);

		refreshHelper = new RefreshLoadHelper(refreshLayout, recyclerView);
		refreshHelper.setRefreshListener(new RefreshLoadEvents.RefreshLoadListener() {
			@Override public void onRefresh() {
				reload(true, false);
			}

			@Override public void onLoadMore() {

			}
		});

		ViewStub alertStub = (ViewStub) findViewById(R.id.vs_alert_layout);
		new LazyViewStub(alertStub).setTargetView(recyclerView).setInflateListener(alertViewBinder);

		addBtn.setOnClickListener(clickListener);

		initAdapter();
	}

	private void loadOfficialMessages() {
		OfficialMessageManager.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// The flag is set before the check, so both the empty branch and the data branch
				// still reach setupToolbar as done.
				officialLoaded = true;
				
				// The official row is added or updated only while there are new official messages.
				// Otherwise the source just reports done.
				if (OfficialMessageManager.getMessageDao().getUnreadCount() != 0) {// 当前有未读消息，显示
					List<OfficialMessage> dataList = OfficialMessageManager.getMessageDao().getLatestMessages();
					if (dataList == null || dataList.size() == 0) {
						setupToolbar();
					} else {
						final MessageSession session = MessageListHelper.fromOfficialMessage(dataList.get(0));
						dataList.clear();
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter.upsertSession(session);
								
								setupToolbar();
							}
						});
						
						// 获取未读消息数
						int unreadCount = OfficialMessageManager.getMessageDao().getUnreadCount();
						trackOfficialExpose(unreadCount);
					}
				} else {
					setupToolbar();
				}
			}
		});
	}

	private void trackOfficialExpose(int unreadNum) {
		Map<String, String> dataMap = new HashMap<>(8);
		dataMap.put("unread_num", String.valueOf(unreadNum));

		StatisticReporter.reportExpose(new ReachReport.Builder().withEventType("EXPOSE").withPageName("消息列表官方消息展示").withExtra1("消息列表").withElementType("btn").withTitle("跳转链接").withExtra2("信息列表").withExtras(dataMap).build());
	}

	private void openInviteSearch() {
		Router.open("xgame://migo.com/invite#search");
	}

	private void openContacts() {
		Router.open("xgame://migo.com/contacts");
	}

	private void initAdapter() {
		if (adapter == null) {
			adapter = new MessageAdapter(this, recyclerView,
					R.layout.home_layout_msg_item);

			adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(BaseQuickAdapter adapter1, View view, int position) {
					// This guard ignores clicks on positions past the end of the adapter data.
					if (position <= adapter.getData().size() - 1) {
						MessageSession session = adapter.getData().get(position);
						
						// Type codes: 1 is a chat session, 50 the stranger group, 60 friend
						// requests, 70 official messages. Other types do nothing on click.
						switch (session.messageType) {
						case 1:
							openSessionChat(session);
							break;

						case 60:
							openFriendRequests();
							break;

						case 50:
							openStrangerList(session.newCount);
							break;
							
						case 70:
							openOfficialMessages(session.newCount);
							break;

						}
					}
				}
			});

			recyclerView.setAdapter(adapter);
		}
	}

	private void openSessionChat(MessageSession session) {
		Router.open(ChatActivity.buildChatUrl(session.otherUserId));
		trackPlayerChatClick(session.otherUserId, session.isOnline);
	}

	private void trackPlayerChatClick(long userId, boolean isOnline) {
		Map<String, String> dataMap = com.google.common.collect.Maps.newHashMap();
		dataMap.put("sender_id", String.valueOf(userId));
		dataMap.put("is_online", String.valueOf(isOnline ? 1 : 0));
		
		StatisticReporter.reportClick(newStatEvent("消息列表玩家消息对话框").withExtras(dataMap).build());
	}

	private void openFriendRequests() {
		Router.open("xgame://migo.com/message/friend_request");
		int count = 0;
		List<MessageSession> sessionList = adapter.getData();
		if (sessionList.size() > 0) {
			int index = 0;
			for (MessageSession session : sessionList) {
				// Opening the row clears its badge. The baseline is persisted only when there were
				// unseen requests, so the next load computes new requests from this total.
				if (session != null && session.messageType == 60) {
					count = session.newCount;
					if (count > 0) {
						SharedPrefs.putInt(this, KEY_REQUEST_FRIEND_NUM, lastFriendRequestNum);
					}
					
					session.newCount = 0;
					adapter.notifyItemChanged(index);
					
					break;
				}
				index++;
			}
		}

		trackFriendRequestClick(count);
	}
	
	private void trackFriendRequestClick(int unreadNum) {
		Map<String, String> dataMap = new HashMap<>(8);
		dataMap.put("unread_num", String.valueOf(unreadNum));
		
		StatisticReporter.reportClick(newStatEvent("消息列表好友请求按钮").withExtras(dataMap).build());
	}

	private void openStrangerList(int unreadNum) {
		Router.open("xgame://migo.com/stranger_list?count=" + unreadNum);
		trackStrangerClick(unreadNum);
	}
	
	private void trackStrangerClick(int unreadNum) {
		Map<String, String> dataMap = new HashMap<>(8);
		dataMap.put("unread_num", String.valueOf(unreadNum));

		StatisticReporter.reportClick(newStatEvent("消息列表陌生人消息按钮").withExtras(dataMap).build());
	}
	
	private void openOfficialMessages(int unreadNum) {
		Router.open("xgame://migo.com/message/official");
		trackOfficialClick(unreadNum);
	}
	
	private void trackOfficialClick(int unreadNum) {
		Map<String, String> dataMap = new HashMap<>(8);
		dataMap.put("unread_num", String.valueOf(unreadNum));

		StatisticReporter.reportClick(newStatEvent("消息列表官方消息点击").withExtras(dataMap).build());
	}

	private void setAddFriendVisible(boolean visible) {
		if (visible) {
			addFriendLayout.setVisibility(View.VISIBLE);
			trackInviteFriendExpose();
		} else {
			addFriendLayout.setVisibility(View.GONE);
		}
	}

	private void trackInviteFriendClick() {
		StatisticReporter.reportClick(newStatEvent("消息列表邀请好友按钮").build());
	}

	private void trackInviteFriendExpose() {
		StatisticReporter.reportExpose(new ReachReport.Builder().withEventType("EXPOSE").withPageName("消息列表邀请好友按钮").withExtra1("消息列表").withElementType("btn").withTitle("跳转链接").withExtra2("信息列表").build());
	}

	private ReachReport.Builder newStatEvent(String action) {
		return new ReachReport.Builder().withPageName(action).withExtra1("消息列表").withElementType("btn").withTitle("跳转链接").withExtra2("信息列表");
	}
	
	@Override
	public void onStatesLoaded(Map<String, Boolean> states) {
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean accept(final BaseImMessage message) {
		String userId = message.getSenderId();
		final boolean newMessage = !(message instanceof FriendMessage);

		// The dispatcher calls from the IM thread; the list is reloaded on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				reload(false, newMessage);
			}
		});

		// For a sender outside the friend set, the stranger row (type 50) is also updated in
		// place, ahead of the reload.
		if (!FriendManager.getInstance().isFriend(userId)) {
			log("onNewMessage send userId is %s,and is not Friend",
					message.getSenderId());
			// 接收IM消息的时候如果不是好友发过来的，刷新界面
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateStrangerMessage(message);
				}
			});
		}

		return false;
	}

	private void updateStrangerMessage(final BaseImMessage message1) {
		FriendManager.getInstance().loadFriend(message1.getSenderId(),
				new FriendCallback() {
					@Override public void onFriendLoaded(Friend friend) {
						log("updateStrangerImMessage,onSuccess! friend info is %s", friend.toString());
						final CharSequence summary = MessageListHelper.buildSummary(message1);

						// The lookup uses a template session that has only messageType 50 set, to
						// find the single stranger row.
						MessageSession match = new MessageSession();
						match.messageType = 50;
						final MessageSession matchSession = adapter
								.findSession(match);
						if (matchSession != null) {
							matchSession.lastImMessage = message1;
							
							// The sender's avatar is moved to the front only if it is not already
							// in the list, which prevents duplicate avatars.
							if (!matchSession.getAvatarList().contains(friend.getAvatar())) {
								matchSession.getAvatarList().add(0, friend.getAvatar());
							}
							
							matchSession.createTime = message1.getCreateTime();
							// Every message from a non-friend adds one to the stranger row's
							// badge.
							matchSession.newCount = matchSession.newCount + 1;

							// When the summary is empty, the subtitle is built from the raw
							// summary once emoji support is ready. The row is updated from that
							// callback.
							if (!TextUtils.isEmpty(summary)) {
								matchSession.subTitle = friend.getNickname() + ":"
										+ summary;
								
								adapter.upsertSession(matchSession);
								setupToolbar();
							} else {
								EmojiInitializer.install(new EmojiInitializer.EmojiLoadCallback() { @Override public void onEmojiReady(android.support.text.emoji.EmojiCompat emojiCompat) {
									CharSequence subTitle = emojiCompat.process(message1.getSummary());
									matchSession.subTitle = friend.getNickname()
											+ ":" + subTitle;
									
									adapter.upsertSession(matchSession);
									setupToolbar();
								} });
							}
						} else {
							MessageSession session2 = new MessageSession();
							session2.otherUserId = Long.valueOf(message1.getSenderId());
							session2.messageType = 50;
							session2.lastImMessage = message1;
							session2.title = XgameApplication.getInstance().getString(
									R.string.message_list_stranger_title);
							
							session2.subTitle = friend.getNickname() + ":"
									+ summary;

							List<String> avatars = new ArrayList<>();
							avatars.add(friend.getAvatar());
							session2.setAvatarList(avatars);
							session2.newCount = session2.newCount + 1;
							session2.createTime = message1.getCreateTime();
							
							adapter.upsertSession(session2);
							setupToolbar();
						}
					}

					@Override public void onFriendNotFound() {
						log("updateStrangerImMessage onFail!");
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ContactService.getInstance().removeListener(this);

		if (adapter != null) {
			adapter.clearAvatarCache();
		}
	}

	/**
	 * Each reload clears the four "loaded" flags, and every source sets its own flag when it
	 * reports. When newMessage is true, the friend-request, match and official flags start out
	 * true, so only the IM sessions are queried again and the list can settle after that single
	 * query.
	 */
	private void reload(boolean showRefreshing, boolean newMessage) {
		friendRequestsLoaded = newMessage;
		imSessionsLoaded = false;
		matchLoaded = newMessage;
		officialLoaded = newMessage;

		refreshHelper.setRefreshing(showRefreshing);

		if (!newMessage) {
			loadFriendRequests();
			loadMatchOpponents();
			loadOfficialMessages();
		}

		setupNavigation();
	}

	static void log(String format, Object... args) {
		Logger.log(TAG, String.format(format, args));
	}

	static class MatchOpponentsCallback extends ApiCallback {
		
		MatchOpponentsCallback(MessageListActivity activity2) {
			super(activity2);
		}

		@Override public void onSuccess(Object result) {
			handleMatchOpponents((Pack<OpponentList>) result);
		}

		@Override public void onFailure(Object result) {
			handleMatchFailure((Pack<OpponentList>) result);
		}
		
		private void cacheOpponents(List<User> opponents) {
			// An empty or null result leaves the previously cached opponents in place.
			if (opponents == null || opponents.isEmpty()) {
				return;
			}
			
			String content = GsonHelper.getInstance().toJson(opponents);
			SharedPrefs.putString(getActivity(), KEY_STRANGER_CACHE, content);
			
			log("cache content is %s", content);
		}

		public void handleMatchOpponents(Pack<OpponentList> pack) {
			super.onSuccess(pack);
			
			((MessageListActivity) getActivity()).matchLoaded = true;
			final List<User> opponents = pack.data != null ? pack.data.userInfos : null;
			if (opponents != null && opponents.size() > 0) {
				for (User u : opponents) {
					log("match user id %s,nickname is %s", u.getUserId(), u.getNickname());
				}
			}
			
			cacheOpponents(opponents);
			
			ImMsgDaoHelper.queryStrangerSessions(getActivity(), String.valueOf(AccountManager.getInstance().getUserId()),
					FriendManager.getInstance().getFriendIds(), new MessageItemCallback() {
				@Override public void onItemsLoaded(List<MessageItem> items) {
					final MessageSession session = buildOpponentSession(opponents, items);
					// With no opponents and no stranger sessions, any existing group rows are
					// cleared so that an outdated stranger row does not remain.
					final MessageListActivity host = (MessageListActivity) getActivity();
					if (session == null) {
						// The activity may already be gone when the query returns, so UI work is
						// done only while getActivity() is non-null.
						if (host != null) {
							host.runOnUiThread(new Runnable() { @Override public void run() {
								host.adapter.clearGroupSessions();
								host.setupToolbar();
							} });
						}

						return;
					}

					if (host != null) {
						trackStrangerExpose(session.newCount);
						
						host.runOnUiThread(new Runnable() { @Override public void run() {
							host.adapter.upsertSession(session);
							host.setupToolbar();
						} });
					}
				}
			});
		}

		public void handleMatchFailure(Pack<OpponentList> pack) {
			super.onFailure(pack);
			
			((MessageListActivity) getActivity()).matchLoaded = true;
			((MessageListActivity) getActivity()).setupToolbar();
		}

		/**
		 * Merges matched opponents and stranger IM sessions into one type-50 row. At each step it
		 * takes whichever head is newer (matchTime against updateTime). If each list is ordered
		 * newest first, the avatars therefore come out newest first. Returns null only when both
		 * lists are null or empty.
		 */
		public static MessageSession buildOpponentSession(List<User> opponents, List<MessageItem> messages) {
			MessageSession session = null;
			if ((opponents == null || opponents.isEmpty()) && (messages == null || messages.isEmpty())) {
				return session;
			}
			
			session = new MessageSession();
			
			List<String> avatars = new ArrayList<>();
			long oldest = -1;
			int totalNewCount = 0;
			session.messageType = 50;
			session.title = XgameApplication.getInstance().getString(R.string.message_list_stranger_title);
			
			int i = 0, j = 0;
			Map<String, Long> visited = new ArrayMap<>();
			while (opponents != null && opponents.size() > 0 && i < opponents.size() && messages != null && messages.size() > 0 && j < messages.size()) {
				User user = opponents.get(i);
				MessageItem item = messages.get(j);
				if (user.getMatchTime() > item.getMessageTime()) {// 匹配的数据的时间比较新，选取使用匹配数据
					String userId = String.valueOf(user.getUserId());
					// visited maps a user id to the time already taken for that user. A later
					// entry for the same user with an older time is skipped, so that user gets no
					// second avatar.
					Long lastOldTime = visited.get(userId);// 比较最后一条数据应该留给谁
					if (lastOldTime != null && lastOldTime > user.getMatchTime()) {
						++i;
						continue;
					}
					
					avatars.add(user.getHeadimgurl());
					
					// oldest stays -1 until the first entry is accepted. It then holds that
					// entry's time, which becomes the row's createTime. If every entry is skipped,
					// createTime remains -1.
					if (oldest < 0) {
						oldest = user.getMatchTime();
						// A matched opponent sets the subtitle only when it is the first entry
						// accepted. IM entries fill the subtitle only if it is still empty.
						session.subTitle = MessageListHelper.buildSubTitle(user);
					}
					
					visited.put(userId, user.getMatchTime());
					++i;
				} else {// IM消息数据比较新，选取使用IM数据
					Long lastOldTime = visited.get(item.getKey());// 比较最后一条数据应该留给谁
					if (lastOldTime != null && lastOldTime > item.getMessageTime()) {
						++j;
						continue;
					}
					
					Friend friend = FriendManager.getInstance().getFriend(item.getKey());
					// IM entries for which getFriend gives null are skipped. They add no avatar
					// and no unread count.
					if (friend == null) {
						++j;
						continue;
					}
					
					visited.put(item.getKey(), item.getMessageTime());
					
					avatars.add(friend.getAvatar());
					
					if (TextUtils.isEmpty(session.subTitle)) {
						session.subTitle = MessageListHelper.buildSummary(item.getMessage());
					}
					
					if (oldest < 0) {
						oldest = item.getMessage().getCreateTime();
					}
					
					// Only IM entries add to the unread total. Matched opponents add an avatar but
					// no count.
					totalNewCount += item.getPosition();
					++j;
				}
			}
			
			while (opponents != null && opponents.size() > 0 && i < opponents.size()) {
				User user = opponents.get(i);
				String oppoId = String.valueOf(user.getUserId());
				Long lastOldTime = visited.get(oppoId);// 比较最后一条数据应该留给谁
				if (lastOldTime != null && lastOldTime > user.getMatchTime()) {
					++i;
					continue;
				}
				
				visited.put(oppoId, user.getMatchTime());
				avatars.add(user.getHeadimgurl());
				
				if (oldest < 0) {
					oldest = user.getMatchTime();
					session.subTitle = MessageListHelper.buildSubTitle(user);
				}
				++i;
			}
			
			while (messages != null && messages.size() > 0 && j < messages.size()) {
				MessageItem item = messages.get(j);
				Long lastOldTime = visited.get(item.getKey());// 比较最后一条数据应该留给谁
				if (lastOldTime != null && lastOldTime > item.getMessageTime()) {
					++j;
					continue;
				}
				
				Friend friend = FriendManager.getInstance().getFriend(item.getKey());
				if (friend == null) {
					++j;
					continue;
				}
				
				visited.put(item.getKey(), item.getMessageTime());
				
				avatars.add(friend.getAvatar());
				
				if (TextUtils.isEmpty(session.subTitle)) {
					session.subTitle = MessageListHelper.buildSummary(item.getMessage());
				}
				
				if (oldest < 0) {
					oldest = item.getMessage().getCreateTime();
				}
				
				totalNewCount += item.getPosition();
				++j;
			}
			
			visited.clear();
			
			session.createTime = oldest;
			session.newCount = totalNewCount;
			session.setAvatarList(avatars);

			return session;
		}
	}

}
