/*
 * Runs a one-to-one chat screen with the user whose id arrives in the launching intent, mixing
 * text and image messages with game invitations ("battles") in one scrolling list.
 * ChatBattleHelper delivers history, live messages and battle changes through the registered
 * GameChatCallback, and those feed the shared messages list that backs ChatAdapter. A row of input
 * panels (game picker, keyboard, emoji panel, quick replies) is switched by setInputMode. The
 * friend header is refreshed on every onResume through FriendLoadCallback. Send results are
 * counted by SendMessageCallback and flushed as one summary report in onPause.
 */
package com.lanmera.message.chat.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.text.emoji.EmojiCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.collect.Maps;
import com.lanmera.account.AccountManager;
import com.lanmera.app.EmojiInitializer;
import com.lanmera.app.GlideHelper;
import com.lanmera.base.GameItemCache;
import com.lanmera.chat.ChatItem;
import com.lanmera.chat.db.GameBattle;
import com.lanmera.common.api.ApiCallback;
import com.lanmera.common.util.BitmapUtils;
import com.lanmera.common.util.Logger;
import com.lanmera.common.util.NetworkUtils;
import com.lanmera.friends.callback.ActivityFriendCallback;
import com.lanmera.friends.callback.FriendCallback;
import com.lanmera.friends.manager.FriendManager;
import com.lanmera.friends.model.Friend;
import com.lanmera.friends.model.FriendRelation;
import com.lanmera.game.battle.BattleUtils;
import com.lanmera.game.model.Player;
import com.lanmera.im.ImManager;
import com.lanmera.im.listener2.ContactService;
import com.lanmera.im.presence.OnlineStatesListener;
import com.lanmera.im.protocol.message.MessageStatusListener;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.im.protocol.message.type.FriendMessage;
import com.lanmera.im.protocol.message.type.ImageMessage;
import com.lanmera.im.protocol.message.type.TextMessage;
import com.lanmera.message.chat.ChatBattleHelper;
import com.lanmera.message.chat.adapter.ChatAdapter;
import com.lanmera.message.chat.listener.GameChatCallback;
import com.lanmera.message.chat.listener.GameInviteListener;
import com.lanmera.message.chat.view.message.EmotionContainer;
import com.lanmera.message.chat.view.message.QuickResponseView;
import com.lanmera.migo.R;
import com.lanmera.router.core.Router;
import com.lanmera.statistic.StatisticReporter;
import com.lanmera.statistic.event.PageViewReport;
import com.lanmera.statistic.event.ReachReport;
import com.lanmera.toppopup.PopMessageManager;
import com.lanmera.ui.activity.PushMessageActivity;
import com.lanmera.uri.UrlUtils;
import com.lanmera.util.BirthdayUtils;
import com.lanmera.util.dialog.RemoveOrReportDialog;
import com.lanmera.util.image.GlideOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers itself with ContactService for online states and with the game picker for invitation
 * actions, so both listener interfaces are driven from outside this class.
 */
public class ChatActivity extends PushMessageActivity
        implements OnlineStatesListener, GameInviteListener {
    /**
     * Current input panel as last set by setInputMode: 0 game picker, 1 emoji panel, 2 soft
     * keyboard, 3 quick replies. The emoji toggle reads it to flip between 1 and 2.
     */
    private int inputMode = 0;

    private int gender;         // 性别
    private int age;            // 年龄
    private boolean isFriend;   // 是否好友
    private String avatar;      //头像地址
    /**
     * Set by startGame before the game lookup; onDestroy skips clearing the battle session once it
     * is true, even when the game was not found.
     */
    private boolean gameStarted;// 游戏是否已经开始
    /**
     * One-shot flag: FriendLoadCallback runs on every resume, but reportPageReady clears this so
     * the page-ready event is sent once per activity instance.
     */
    private boolean needsPageReport;    // 是否需要通报页面打开结果
    private GamePickerView gamePicker;
    private String constellation; // 星座
    /**
     * Filled from fetchFriend on each resume and used for the relation state behind the add-friend
     * button; otherFriend below comes from a separate loadFriend call and is only read for the
     * robot check in sendMessage.
     */
    private Friend friend;
    /**
     * 消息列表相关
     */
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView messageList;
    /**
     * Backs ChatAdapter directly, so every add, set or in-place change here must be followed by
     * the matching adapter notify call. Index 0 holds the type 7 hint item added in
     * initMessageList, and history is inserted after it.
     */
    private ArrayList<ChatItem> messages;
    private RecyclerView.Adapter messageAdapter;

    /**
     * -1 means no partner: onCreate finishes when it stays -1, and onDestroy then skips every
     * cleanup keyed by this id. applyFriendInfo may overwrite it with the account id of the loaded
     * friend.
     */
    private long otherId = -1;
    /**
     * Smallest non-zero creation time seen so far among messages and battles, 0 while nothing has
     * arrived; loadMessages passes it to fetchMessages so a pull-to-refresh asks for items older
     * than what is shown.
     */
    private long earliestTime;      // 最早消息的时间
    /**
     * Blocks a second invite while one is in flight; cleared when a battle status change or an
     * error refresh comes back through the battle callback.
     */
    private boolean sendingInProgress;
    /**
     * When true, sendGameInvite only appends a notice row, and onDestroy keeps the battle session
     * instead of clearing it.
     */
    private boolean tempSessionClosed;  // 临时会话是否已关闭

    // 顶部视图
    private TextView nickNameView;
    private TextView addFriendView;
    private ImageView backImageView;
    private ImageView avatarImageView;  // 头像视图
    private ImageView onlineStateView;  // 在线状态标识
    private ImageView quickResponseToggle;  // 快速回复开关
    private ImageView emotionToggle;
    private EmotionContainer emotionContainer; // 表情容器
    private View sendContentView;
    private View selectImageView;
    private ImageView addIcon;
    private View addLayout;
    private View splitLine;
    private EditText chatEditText;
    private QuickResponseView quickResponseView;
    private TextView chatMenuView;

    // 游戏邀请回调
    private GameChatCallback battleListener;

    // 其他信息
    private String nickname;
    private String latitude;        // 纬度
    private String longitude;       // 经度
    private Friend otherFriend;

    /**
     * 统计相关
     */
    private int textSuccessCount;
    private int imageSuccessCount;
    private int textFailCount;
    private int imageFailCount;
    private long resumeTime;
    private int otherOnlineState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Sets the polling interval on the shared ContactService and adds this activity as a
        // listener; the listener is removed in onDestroy, which also runs when the early finish
        // below is taken.
        ContactService.getInstance().setIntervalMinutes(2);
        ContactService.getInstance().addListener(this);
        // 聊天消息
        messages = new ArrayList<>();
        gamePicker = (GamePickerView) findViewById(R.id.game_picker_view);
        gamePicker.setGameInviteListener(this);
        needsPageReport = true;
        // The push extra is tried first and "otherId" only as a fallback; Long.valueOf accepts
        // only a decimal number and throws NumberFormatException for other text.
        String otherIdValue = getIntent().getStringExtra("otherIdFromPush");
        if (!BirthdayUtils.isNullString(otherIdValue)) {
            otherId = Long.valueOf(otherIdValue);
        }

        // 也试着从其他的键值里获取
        if (otherId == -1) {
            String otherIdValue2 = getIntent().getStringExtra("otherId");
            if (!BirthdayUtils.isNullString(otherIdValue2)) {
                otherId = Long.valueOf(otherIdValue2);
            }
        }

        // otherId无效
        if (otherId == -1) {
            // Calling finish inside onCreate makes Android go straight to onDestroy, so no views
            // or battle listeners are created for an invalid id.
            finish();
            return;
        }

        // 加载UI视图
        initViews();
        fetchOtherFriend(String.valueOf(otherId));
        loadMessages();
        handlePushMessage();
    }

    // 加载对方的好友数据
    private void fetchOtherFriend(String otherId) {
        // Not finding the friend leaves otherFriend null, which sendMessage treats as a normal,
        // non-robot partner.
        FriendManager.getInstance().loadFriend(otherId, new FriendCallback() {
            @Override
            public void onFriendLoaded(Friend friend) {
                otherFriend = friend;
            }

            @Override
            public void onFriendNotFound() { }
        });
    }

    /**
     * 注册游戏邀请监听器
     */
    private void registerBattleListener() {
        // Bridges ChatBattleHelper events into this screen: battle changes go to handleBattle or
        // replaceBattleItem, plain messages to addOrUpdateMessage, and game lists to the picker.
        battleListener = new GameChatCallback() {
            @Override
            public void onBattleStatusChanged(GameBattle battle, boolean history) {
                // Battles take part in paging too, so their creation time can move earliestTime
                // back before the next history fetch.
                updateEarliestTime(battle.createTime);
                sendingInProgress = false;
                handleBattle(battle, history);
            }

            @Override
            public void onBattleUpdate(GameBattle battle) {
                // An updated battle replaces its existing row in place instead of adding a new
                // one, and the picker's inviting card is refreshed and reset.
                replaceBattleItem(battle);
                gamePicker.updateInviting(battle);
                gamePicker.resetInvitingState();
            }

            @Override
            public void onBattleRemoved(GameBattle battle) {
                replaceBattleItem(battle);

                gamePicker.updateInviting(battle);
                gamePicker.resetInvitingState();

                // A removed battle is first shown in its final state and then launched. startGame
                // finishes this activity when the game is found.
                startGame(battle);
            }

            @Override
            public void onRefresh() {
                // An error from the helper also ends any pending invite so the user can try again.
                sendingInProgress = false;
                doNothing();
                Toast.makeText(ChatActivity.this,
                        R.string.chat_hint_error_common, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onGamesLoaded(ArrayList<GameItemCache.CachedGame> games) {
                gamePicker.setGames(games);
            }

            /**
             * 加载其他类型的消息
             *
             * @param message 等待加载的消息
             * @param history 是否是历史消息
             */
            @Override
            public void onMessageReceived(BaseImMessage message, boolean history) {
                addOrUpdateMessage(message, history);
            }
        };
        // Keyed by otherId; onDestroy unregisters with the same id and callback instance.
        ChatBattleHelper.getInstance().registerCallback(otherId, battleListener);
    }

    private void doNothing() { }

    /**
     * Sends the page-ready event only on the first call, carrying whether the partner is a friend
     * at that moment; mic_open is always reported as 0.
     */
    private void reportPageReady() {
        if (needsPageReport) {
            needsPageReport = false;
            PageViewReport viewReport = new PageViewReport();
            viewReport.setUrl("好友信息页面");
            viewReport.setState("READY");
            Map<String, String> extras = new ArrayMap<>(8);
            extras.put("other_id", String.valueOf(otherId));
            extras.put("is_friend", String.valueOf(isFriend ? 1 : 0));
            extras.put("mic_open", String.valueOf(0));
            viewReport.setExtras(extras);
            StatisticReporter.reportPageView(viewReport);
        }
    }

    /**
     * Runs on every onResume, so the header, add-friend button and relation state are refreshed
     * each time the screen returns to the foreground.
     */
    private void loadFriend(long friendId) {
        FriendManager.getInstance().fetchFriend(String.valueOf(friendId), new FriendLoadCallback(this));
    }

    // 初始化好友状态及相关信息
    private void applyFriendInfo(Friend friend) {
        // Copies the loaded friend into fields that startGame and the reports later read; otherId
        // is parsed from the friend's account id, so a non-numeric account id throws here.
        this.friend = friend;
        otherId = Long.valueOf(friend.getAccountId());
        nickname = friend.getNickname();
        age = friend.getAge();
        gender = friend.getGender();
        avatar = friend.getAvatar();
        constellation = friend.getConstellation();
        isFriend = friend.isFriend();
        latitude = friend.getLatitude();
        longitude = friend.getLongitude();
    }

    /**
     * Exposure event for the add-friend button; remark is the state FriendLoadCallback shows
     * ("adding", "add" or "accept").
     */
    private void reportAddFriendExpose(String remark){

        Map<String, String> params = new HashMap<>(8);

        params.put("remark", remark);
        params.put("other_id", String.valueOf(otherId));

        ReachReport reachReport = new ReachReport.Builder()
                .withEventType("EXPOSE")
                .withPageName("好友信息页面加好友按钮")
                .withExtra1("好友信息页面")
                .withElementType("btn")
                .withTitle("跳转链接")
                .withExtra2("左上角")
                .withExtras(params)
                .build();

        StatisticReporter.reportExpose(reachReport);
    }

    /**
     * Click counterpart of the exposure report; no event type is set and it goes through
     * reportReach, with remark "accept", "add" or "adding" from onAddFriendClick.
     */
    private void reportAddFriendClick(String remark){

        Map<String, String> params = new HashMap<>(8);

        params.put("other_id", String.valueOf(otherId));
        params.put("remark", remark);

        ReachReport reachReport = new ReachReport.Builder()
                .withPageName("好友信息页面加好友按钮")
                .withExtra1("好友信息页面")
                .withElementType("btn")
                .withTitle("跳转链接")
                .withExtra2("左上角")
                .withExtras(params)
                .build();

        StatisticReporter.reportReach(reachReport);
    }
    /**
     * Clears queued top popups for every type in getExcludedPages, so that list and this
     * cleanup stay in step.
     */
    private void unregisterGameInvitation() {
        // Reuses getExcludedPages so the popup types removed here are the same ones the base class
        // excludes.
        for (String type : getExcludedPages()) {
            PopMessageManager.getInstance().remove(type);
        }
    }

    @Override
    protected List<String> getExcludedPages() {
        // Builds a new list of four popup types on each call, so callers may modify it freely.
        List<String> types = new ArrayList<>();
        types.add("game_invitation");
        types.add("game_invitation_success");
        types.add("game_invitation_reject");
        types.add("game_invitation_cancel");
        return types;
    }

    /**
     * 初始化消息列表
     */
    private void initMessageList() {
        // The hint item at index 0 is what isFirstItemHint checks, which makes history inserts go
        // to index 1 and keeps this item first.
        ChatItem chatMotto = new ChatItem();
        chatMotto.type = 7;
        messages.add(chatMotto);
        reportProfileCardExpose();

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is stopped at once; older items arrive later through the
                // battle callback and are inserted above.
                refreshLayout.setRefreshing(false);
                loadMessages();
            }
        });

        messageList = (RecyclerView) findViewById(R.id.message_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        messageList.setLayoutManager(layoutManager);
        messageAdapter = new ChatAdapter(this, messages, otherId);
        messageList.setAdapter(messageAdapter);
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list folds the input area back to the game picker and hides the
                // keyboard; returning false lets the list still scroll.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setInputMode(0);
                }
                return false;
            }
        });
        messageList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top,
                                       int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The list gets shorter when the keyboard or a panel opens under adjustResize; the
                // scroll to the last row is posted 20 ms later so it runs after the new layout.
                if (bottom < oldBottom) {
                    messageList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (messages != null && messages.size() > 0) {
                                messageList.scrollToPosition(messages.size() - 1);
                            }
                        }
                    }, 20);
                }
            }
        });
    }

    private void initQuickResponse() {
        quickResponseView = (QuickResponseView) findViewById(R.id.quick_response_view);
        quickResponseView.setPhraseClickListener(new QuickResponseView.OnPhraseClickListener() {
            @Override
            public void onPhraseClick(String text) {
                // A quick-reply phrase is sent directly as a text message, leaving whatever the
                // user typed in the edit box untouched.
                if (!TextUtils.isEmpty(text)) {
                    TextMessage message = new TextMessage();
                    message.setReceiverId(String.valueOf(otherId));
                    message.setSenderId(String.valueOf(AccountManager.getInstance().getUserId()));
                    message.setText(text);
                    sendMessage(message);
                }
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        backImageView = (ImageView) findViewById(R.id.back_image_view);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        avatarImageView = (ImageView) findViewById(R.id.avatar_image_view);
        avatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locale.US keeps the %d digits ASCII; isFriend is passed as 1 or 0.
                String url = String.format(Locale.US, "app://chat.example/profile?userId=%s&isFriend=%d",
                        String.valueOf(otherId), isFriend ? 1 : 0);
                Router.open(url);
                reportAvatarClick();
            }
        });
        onlineStateView = (ImageView) findViewById(R.id.img_chat_user_online_state);
        quickResponseToggle = (ImageView) findViewById(R.id.show_quick_response_view);
        sendContentView = findViewById(R.id.send_content_view);
        selectImageView = findViewById(R.id.select_image_view);
        emotionToggle = (ImageView) findViewById(R.id.show_emotion_view);
        emotionContainer = (EmotionContainer) findViewById(R.id.emotion_layout);
        splitLine = findViewById(R.id.split_line);
        chatEditText = (EditText) findViewById(R.id.chat_edit_text);
        nickNameView = (TextView) findViewById(R.id.nick_name_text_view);
        addFriendView = (TextView) findViewById(R.id.add_friend_text_view);
        addLayout = findViewById(R.id.add_layout);
        addIcon = (ImageView) findViewById(R.id.iv_add);
        chatMenuView = (TextView) findViewById(R.id.txt_chat_menu);
        chatMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportMoreClick();
                showReportDialog(String.valueOf(otherId));
            }
        });

        emotionContainer.setOnItemClickListener(new EmotionContainer.EmotionClickListener() {
            @Override
            public void onEmotionSelected(final CharSequence emotion) {
                // Cursor and text are captured before EmojiInitializer.install, because the ready
                // callback may run later, and the emoji is inserted at the captured position.
                final int cursor = chatEditText.getSelectionStart();
                final Editable editable = chatEditText.getText();
                EmojiInitializer.install(new EmojiInitializer.EmojiLoadCallback() {
                    @Override
                    public void onEmojiReady(EmojiCompat emojiCompat) {
                        CharSequence text = emojiCompat.process(emotion);
                        editable.insert(cursor, text);
                    }
                });
            }

            @Override
            public void onDeleteClick() {

                // Sends a DEL key down and up to the edit box so deletion behaves like a hardware
                // backspace; MotionEvent.ACTION_DOWN and KeyEvent.ACTION_DOWN share the value 0,
                // so the first event is a key-down.
                int action = MotionEvent.ACTION_DOWN;
                int code = KeyEvent.KEYCODE_DEL;
                KeyEvent event = new KeyEvent(action, code);
                KeyEvent eventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                chatEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                chatEditText.onKeyUp(KeyEvent.KEYCODE_DEL, eventUp);
            }
        });

        quickResponseToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInputMode(3);
                reportQuickReplyClick();
            }
        });

        sendContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text is not sent, yet the send click is reported every time;
                // whitespace-only text cannot reach here because onTextChanged hides this button
                // for it.
                String text = chatEditText.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    TextMessage message = new TextMessage();
                    message.setReceiverId(String.valueOf(otherId));
                    message.setSenderId(String.valueOf(AccountManager.getInstance().getUserId()));
                    message.setText(text);
                    sendMessage(message);
                    chatEditText.setText("");
                }
                // 0：文字消息
                reportSendClick(0);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, focusing the box does not raise the keyboard by itself;
            // setInputMode(2) shows it explicitly, which lets the emoji mode keep focus without a
            // keyboard.
            chatEditText.setShowSoftInputOnFocus(false);
        }
        chatEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                // Decides which of the two mutually exclusive buttons shows: image picker for
                // empty or blank text, send otherwise. Only spaces and newlines count as blank, so
                // "  \n" shows the picker while a tab counts as content.
                if (TextUtils.isEmpty(text)) {
                    selectImageView.setVisibility(View.VISIBLE);
                    sendContentView.setVisibility(View.GONE);
                } else {
                    String content = text.toString();
                    if (!TextUtils.isEmpty(content.replace(" ", "").replace(
                            "\n", ""))) {
                        selectImageView.setVisibility(View.GONE);
                        sendContentView.setVisibility(View.VISIBLE);
                    } else {
                        selectImageView.setVisibility(View.VISIBLE);
                        sendContentView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        chatEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus in any way switches to keyboard mode; the click listener below
                // covers taps when the box already has focus and no focus change fires.
                if (hasFocus) {
                    setInputMode(2);
                }
            }
        });
        chatEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInputMode(2);
            }
        });
        emotionToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focus is requested first so the edit box keeps the cursor for emoji insertion;
                // from mode 1 it goes to 2, and from 0, 2 or 3 it goes to 1.
                chatEditText.requestFocus();
                if (inputMode == 1) {
                    setInputMode(2);
                } else {
                    setInputMode(1);
                }
            }
        });

        selectImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Request code 1111 is matched in onActivityResult; the input area folds back to
                // the game picker while the gallery is open.
                startActivityForResult(intent, 1111);
                setInputMode(0);
                // 1：图片消息
                reportSendClick(1);
            }
        });
        addFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddFriendClick();
            }
        });

        // Must run after all views above are bound; registerBattleListener uses gamePicker, and
        // initQuickResponse binds quickResponseView, which setInputMode needs before any listener
        // can call it.
        setupGamePicker();

        // 注册游戏绑定
        registerBattleListener();
        // 初始化消息列表
        initMessageList();
        initQuickResponse();
    }

    private void setInputMode(int inputMode) {
        // The focused view is read before any focus change so its window token can still be used
        // to hide the keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View currentFocus = getCurrentFocus();

        this.inputMode = inputMode;
        switch (inputMode) {
            // 显示游戏选择
            case 0:
                gamePicker.setVisibility(View.VISIBLE);
                quickResponseView.hide();
                quickResponseToggle.setVisibility(View.VISIBLE);
                emotionContainer.setVisibility(View.GONE);
                splitLine.setVisibility(View.GONE);
                // Keyboard hiding needs a focused view's token; with nothing focused the call is
                // skipped.
                if ((imm != null) && (currentFocus != null)) {
                    imm.hideSoftInputFromWindow(
                            currentFocus.getWindowToken(), 0);
                }
                chatEditText.clearFocus();
                chatEditText.setHint(getString(R.string.send_message_hint));
                emotionToggle.setImageResource(R.drawable.icon_emoji_message);
                break;

            // 显示软键盘
            case 2:
                // The keyboard is only requested when the edit box actually took focus; the hint
                // is reset in that same path.
                if (chatEditText.requestFocus()) {
                    if (imm != null) {
                        imm.showSoftInput(chatEditText, InputMethodManager.SHOW_IMPLICIT);
                        chatEditText.setHint(getString(R.string.send_message_hint));
                    }
                }
                quickResponseView.hide();
                quickResponseToggle.setVisibility(View.VISIBLE);
                emotionContainer.setVisibility(View.GONE);
                splitLine.setVisibility(View.GONE);
                gamePicker.setVisibility(View.GONE);
                emotionToggle.setImageResource(R.drawable.icon_emoji_message);
                // Scrolls to the newest row so it stays visible above the panel that just opened.
                if (messages != null && messages.size() > 0) {
                    scrollToPosition(messages.size() - 1);
                }
                break;

            // 显示表情
            case 1:
                quickResponseView.hide();
                quickResponseToggle.setVisibility(View.VISIBLE);
                emotionContainer.setVisibility(View.VISIBLE);
                splitLine.setVisibility(View.VISIBLE);
                gamePicker.setVisibility(View.GONE);
                // Focus stays in the edit box so emoji insertion has a cursor, while the keyboard
                // is hidden in favour of the emoji panel.
                chatEditText.requestFocus();
                chatEditText.setHint(getString(R.string.send_message_hint));
                if ((imm != null) && (currentFocus != null)) {
                    imm.hideSoftInputFromWindow(
                            currentFocus.getWindowToken(), 0);
                }
                emotionToggle.setImageResource(R.drawable.icon_keyboard_message);
                if (messages != null && messages.size() > 0) {
                    scrollToPosition(messages.size() - 1);
                }
                break;

            // 显示快速回复
            case 3:
                quickResponseView.show();
                quickResponseToggle.setVisibility(View.GONE);
                emotionContainer.setVisibility(View.GONE);
                splitLine.setVisibility(View.VISIBLE);
                gamePicker.setVisibility(View.GONE);
                chatEditText.clearFocus();
                // Quick-reply mode is the only one that changes the hint text; every other mode
                // restores send_message_hint.
                chatEditText.setHint(getString(R.string.enter_text_hint));
                if ((imm != null) && (currentFocus != null))
                    imm.hideSoftInputFromWindow(
                            currentFocus.getWindowToken(), 0);
                if (messages != null && messages.size() > 0) {
                    scrollToPosition(messages.size() - 1);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; a cancelled pick is ignored because it returns no data.
        switch (requestCode) {
            // 选择图片
            case 1111:
                if (data != null && data.getData() != null) {
                    // The content URI is turned into a path by BitmapUtils; an empty result is
                    // dropped inside sendImageMessage.
                    String photoPath = BitmapUtils.getImagePath(this, data.getData());
                    sendImageMessage(photoPath);
                }
                break;

            default:
        }
    }

    private void sendImageMessage(String path) {
        // The local file path is stored as the message URL; sending and display go through
        // sendMessage like text.
        if (!TextUtils.isEmpty(path)) {
            ImageMessage imageMessage = new ImageMessage();
            imageMessage.setReceiverId(String.valueOf(otherId));
            imageMessage.setSenderId(String.valueOf(AccountManager.getInstance().getUserId()));
            imageMessage.setUrl(path);
            sendMessage(imageMessage);
        }
    }

    /**
     * Uses the FriendManager from the friends package, not the one from the manager package
     * imported above.
     */
    private boolean isBlocked(String targetId) {
        return com.lanmera.friends.FriendManager.getInstance().isBlocked(targetId);
    }

    /**
     * Picks one of three sends. Blocked receiver: the message is marked failed, saved locally, and
     * a type 9 notice row follows it. Robot partner: marked as a virtual success and saved
     * locally. Otherwise the IM layer sends it and returns an id. Each path then records and shows
     * the message.
     */
    private void sendMessage(BaseImMessage message) {
        boolean isBlocked = isBlocked(message.getReceiverId());
        ChatItem item = null;
        boolean isRobot = otherFriend != null ? otherFriend.isRobot() : false;

        if (isBlocked) {
            BaseImMessage.buildSendFailMessage(message);
            item = new ChatItem();
            item.type = 9;
            item.text = getString(R.string.message_send_but_refuse);
            ImManager.getInstance().saveMessage(message, true);
            Logger.warn("ImManager", "your opponent in black list ,there is no need to send message!");
        } else if (isRobot) {
            BaseImMessage.buildRobotVirtualSuccessMessage(message);
            ImManager.getInstance().saveMessage(message, true);
            Logger.warn("ImManager", "your opponent is Robot ,there is no need to send message!");
        } else {
            // The returned id is set before the message is added so later status callbacks, which
            // call addOrUpdateMessage with the same id, update this row instead of adding a second
            // one.
            String id = ImManager.getInstance().summarize(message, new SendMessageCallback(this));

            message.setId(id);
        }

        // Recorded in the helper before display, which lets getLastTime see it when the next
        // message decides whether a time tip is needed.
        ChatBattleHelper.getInstance().recordMessage(message);
        addOrUpdateMessage(message, false);
        // The notice row is appended after the message row, so it always sits just under the
        // failed message.
        if (item != null) {
            messages.add(item);
            messageAdapter.notifyDataSetChanged();
        }
    }


    private void setupGamePicker() {
        gamePicker.adjustInviteButtonMargin(this);
    }

    private void updateFriendHeader(Friend friend) {
        // Failures and the loading state both show the default avatar.
        GlideHelper.getXgameManager(getApplicationContext())
                .load(friend.getAvatar())
                .error(R.drawable.default_avatar)
                .placeholder(R.drawable.default_avatar)
                .apply(GlideOptions.defaultRequestOptions())
                .into(avatarImageView);

        nickNameView.setText(friend.getNickname());
        // A first guess from isFriend; FriendLoadCallback then sets the layout from the exact
        // relation right after this returns.
        addLayout.setVisibility(friend.isFriend() ? View.GONE : View.VISIBLE);
        // Presence is fetched per partner; the result sets the online icon and otherOnlineState,
        // which the chat summary and failure reports send.
        ContactService.getInstance().queryOnlineState(String.valueOf(otherId), new ContactService.ActivityStateListener(this) {
            @Override
            public void handleStateChange(String uid, boolean isOnline) {
                if (isOnline) {
                    onlineStateView.setImageResource(R.drawable.online_state);
                } else {
                    onlineStateView.setImageResource(R.drawable.unonline_state);
                }
                otherOnlineState = isOnline ? 1 : 0;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Friend data is refetched and the chat timer restarted on every resume; adjustResize
        // makes the keyboard shrink the list, which the list's layout listener uses to scroll to
        // the bottom.
        loadFriend(otherId);
        resumeTime = System.currentTimeMillis();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping focus and switching to ADJUST_NOTHING keeps the keyboard from reappearing or
        // resizing the window while paused, before the period's counts are flushed.
        chatEditText.clearFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        reportChatSummary();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ContactService.getInstance().removeListener(this);
        // Only cleanup keyed by a valid partner id is done; the session is cleared only for a
        // non-friend chat where no game started and the temporary session is still open.
        if (otherId != -1) {
            ChatMessageDispatcher.getInstance().unregisterHandler(String.valueOf(otherId));
            if (!gameStarted && !isFriend && !tempSessionClosed) {
                ChatBattleHelper.getInstance().clearSession(otherId);
            }
            ChatBattleHelper.getInstance().unregisterCallback(otherId, battleListener);
        }
    }

    private void handleBattle(GameBattle battle, boolean history) {
        // Appends the battle row, then may show it as a live invitation card. A pending (status 4)
        // battle is shown unless it is history while a card is already visible, so older history
        // cannot replace a newer card; timed-out invitations are never shown.
        if (battle != null) {
            // 添加battle
            appendBattleItem(battle, history);

            // 出现未响应的游戏邀请就显示出来
            if (battle.status == 4) {
                if (!history || !gamePicker.isInvitingVisible()) {
                    if (!battle.isTimeOut()) {
                        gamePicker.showInviting(battle);
                    }
                }
            }
        }
    }

    /**
     * 计算消息插入的位置，如果是历史消息插入头部，否则插入尾部
     *
     * @return 消息插入的位置
     */
    private int getInsertPosition(boolean isHistory) {
        // History goes to the top, just below the hint row if present; live items go to the end.
        // Example: with the hint at index 0, history inserts at 1, and a live item in a 5-row list
        // goes to index 5.
        return isHistory ? (isFirstItemHint() ? 1 : 0) : messages.size();
    }

    /**
     * 检查第一项是否是提示
     *
     * @return 是(true) 否(false)
     */
    private boolean isFirstItemHint() {
        boolean hintItem = false;
        if (messages != null) {
            if (messages.size() != 0) {
                ChatItem item = messages.get(0);
                hintItem = item != null && item.type == 7;
            }
        }
        return hintItem;
    }

    private void updateEarliestTime(long time) {
        // 更新最早时间
        if (time != 0 && (earliestTime > time || earliestTime == 0)) {
            earliestTime = time;
        }
    }

    private void addOrUpdateMessage(BaseImMessage message, boolean isHistory) {
        if (message != null) {
            if (message instanceof FriendMessage) {
                // Friend requests in history are still added as rows but do not change the header,
                // so only live notices flip the add-friend button.
                if (!isHistory) {
                    // 只处理实时接收的好友请求通知
                    handleFriendMessage((FriendMessage) message);
                }
            }

            updateEarliestTime(message.getCreateTime());

            ChatItem itemDuplicated = null;
            // Rows are matched by message id; the first row with the same id is taken as the
            // existing copy.
            for (ChatItem item : messages) {
                if (item.message != null) {
                    if (item.message.getId().equals(message.getId())) {
                        itemDuplicated = item;
                        break;
                    }
                }
            }

            if (itemDuplicated != null) {
                // An existing row is updated in place, with no new row and no scrolling, which is
                // how a sent message later shows its failed or delivered state.
                itemDuplicated.message = message;
                itemDuplicated.time = message.getCreateTime();
                messageAdapter.notifyItemChanged(messages.indexOf(itemDuplicated));
            } else {
                // 添加新消息
                int insertPosition = getInsertPosition(isHistory);
                ChatItem item = new ChatItem(message);
                item.time = message.getCreateTime();

                // 插入时间提示
                long time = ChatBattleHelper.getInstance().getLastTime(message.getId());
                // A time tip is inserted when the gap since the helper's last time for this id is
                // above 180000. Example: last 1000, created 200000 gives a gap of 199000, so a tip
                // is added; last time 0 or -1 never adds one.
                boolean makeTips = time != -1 && time != 0
                        && message.getCreateTime() - time > 180000L;
                if (makeTips) {
                    ChatItem tips = new ChatItem(message.getCreateTime());
                    tips.type = 2;
                    tips.time = message.getCreateTime() - 1;
                    // Inserting the item and then the tip at the same index pushes the item down
                    // one place, so the tip ends up directly above it; its time is one less so it
                    // still sorts before the item.
                    messages.add(insertPosition, item);
                    messages.add(insertPosition, tips);
                    messageAdapter.notifyItemRangeInserted(insertPosition, 2);
                } else {
                    messages.add(insertPosition, item);
                    messageAdapter.notifyItemInserted(insertPosition);
                }

                // 历史消息在hasHistory()为false时不滚动到底部
                if (isHistory && !ChatBattleHelper.getInstance().hasHistory()) {
                    return;
                }

                scrollToPosition(messages.size() - 1);
            }
        }
    }

    private void scrollToPosition(int position) {
        messageList.scrollToPosition(position);
    }

    /**
     * Finds the first battle row with the same session id, skipping the tip rows of type 2 and 6
     * that also carry the battle, and swaps in a freshly built row. The tip above it is switched
     * between type 6 and 2 by whether the new row has text.
     */
    private void replaceBattleItem(GameBattle battle) {
        int cursor = 0;
        int total = messages.size();

        while (cursor < total) {
            ChatItem item = messages.get(cursor);
            if (item.battle != null
                    && item.battle.sessionId.equals(battle.sessionId)
                    && item.type != 2
                    && item.type != 6
                    ) {
                ChatItem newly = buildBattleItem(battle);

                // 检查上一个battle tips是否还有数据
                if (cursor > 0) {
                    ChatItem prev = messages.get(cursor - 1);
                    if (prev.type == 6 && newly != null) {
                        // A type 6 tip becomes type 2 when the rebuilt row has text; otherwise it
                        // stays type 6.
                        prev.type = TextUtils.isEmpty(newly.text) ? 6
                                : 2;
                        messageAdapter.notifyItemChanged(cursor - 1);
                    }
                }

                // 用新的item替换原来的
                item = newly;
                messages.set(cursor, item);
                messageAdapter.notifyItemChanged(cursor);
                // Scrolls to the replaced row so the status change is visible, then stops after
                // this first match.
                scrollToPosition(cursor);
                break;
            }
            cursor++;
        }
    }

    /**
     * 一个battle相当于一个消息
     *
     * @param battle 对战
     */
    private void appendBattleItem(GameBattle battle, boolean isHistory) {

        // A battle with status 7 hides the add-friend bar.
        if (7 == battle.status) {
            addLayout.setVisibility(View.GONE);
        }

        int insertPosition = getInsertPosition(isHistory);
        ChatItem item = buildBattleItem(battle);

        if (item != null) {
            // Time tips for battles are keyed by session id, whereas addOrUpdateMessage keys them
            // by message id; the same 180000 gap rule applies.
            long time = ChatBattleHelper.getInstance().getLastTime(battle.sessionId);
            boolean makeTips = time != -1 && time != 0
                    && (battle.createTime - time > 180000L);
            if (makeTips) {
                ChatItem tips = new ChatItem(battle.createTime);
                // A tip above a row without text gets type 6, else type 2; keeping the battle on
                // the tip is what lets replaceBattleItem skip it and update its type.
                tips.type = TextUtils.isEmpty(item.text) ? 6 : 2;
                tips.battle = battle;
                tips.time = battle.createTime - 1;
                messages.add(insertPosition, item);
                messages.add(insertPosition, tips);
                messageAdapter.notifyItemRangeInserted(insertPosition, 2);
            } else {
                messages.add(insertPosition, item);
                messageAdapter.notifyItemInserted(insertPosition);
            }

            // Battle rows scroll to the bottom only while the helper reports history remaining.
            if (ChatBattleHelper.getInstance().hasHistory()) {
                scrollToPosition(messages.size() - 1);
            }
        }
    }
    /**
     * 根据对战生成item内容
     *
     * @param battle 对战
     * @return 聊天的item
     */
    private ChatItem buildBattleItem(GameBattle battle) {
        // Returns null when the battle's game is not in GameItemCache, and callers then add
        // nothing. Otherwise the hint text is chosen from status and direction, and the row gets
        // the battle and its creation time.
        ChatItem item = null;
        GameItemCache.CachedGame game = GameItemCache.getInstance().getGame(String.valueOf(battle.gameId));
        if (game != null) {
            String gameName = game.title;
            String hint = "";
            boolean displayTime = false;
            switch (battle.status) {
                // Pending: a timed-out invite shows one of two result texts by direction; a live
                // invite shows the receive text only for direction 2, otherwise the hint stays
                // empty.
                case 4:
                    if (battle.isTimeOut()) {
                        if (battle.direction == 2) {
                            String at = nickname;
                            hint = String.format(getString(R.string.invite_result_1), at);
                        } else {
                            hint = getString(R.string.invite_result_2);
                        }
                        displayTime = true;
                    } else {
                        if (battle.direction == 2) {
                            String at = nickname;
                            displayTime = true;
                            hint = String.format(getString(R.string.invite_receive), at, gameName);
                        }
                    }
                    break;

                default:
                    hint = "";
                    break;

                case 8:       // 拒绝了
                    if (battle.direction == 2) {
                        hint = String.format(getString(R.string.decline_result_1), nickname);
                    } else {
                        hint = String.format(getString(R.string.decline_result_2), nickname);
                    }
                    displayTime = true;
                    break;

                case 5:     // （等待中）取消了
                    if (battle.direction == 2) {
                        String value = nickname;
                        hint = value + getString(R.string.cancel_result_1);
                        displayTime = true;
                    } else {
                        hint = getString(R.string.cancel_result_2);
                        displayTime = true;
                    }
                    break;
            }

            // A battle without hint text becomes a type 5 row; this covers unknown statuses and
            // live pending invites not in direction 2.
            if (TextUtils.isEmpty(hint)) {
                item = new ChatItem();
                item.type = 5;
            } else {
                item = new ChatItem(hint, displayTime);
            }

            item.battle = battle;
            item.time = battle.createTime;
        }
        return item;
    }

    /**
     * 将对战的状态置为取消
     *
     * @param battle 取消的对战
     */
    private void markBattleEnded(GameBattle battle) {
        // Only acts on a pending battle: it becomes status 5; a timed-out one is only redrawn,
        // while a live one is also marked cancelled in the helper and reported.
        if (battle != null) {
            if (battle.status == 4) {
                battle.status = 5;
                if (!battle.isTimeOut()) {
                    ChatBattleHelper.getInstance().markCancelled(battle);
                    reportCancelEvent(battle.gameId, otherId);
                }
                replaceBattleItem(battle);
            }
        }
    }

    /**
     * 用户拒绝，将对战的状态置为拒绝，并显示拒绝的提示
     *
     * @param battle 对战
     */
    private void declineBattle(GameBattle battle) {
        // Only a pending battle is declined: status 8 is stored in the helper, its row is redrawn
        // and the decline is reported.
        if (battle.status == 4) {
            battle.status = 8;
            ChatBattleHelper.getInstance().markDeclined(battle);
            replaceBattleItem(battle);
            reportDeclineEvent(battle.gameId, otherId);
        }
    }

    /**
     * 对战超时，将对战状态置回等待
     *
     * @param battle 对战
     */
    private void restoreBattle(GameBattle battle) {
        // Puts the battle back to pending whatever its current status and redraws its row.
        battle.status = 4;
        ChatBattleHelper.getInstance().markRestored(battle);
        replaceBattleItem(battle);
    }

    /**
     * 向对方发起对战
     *
     * @param gameId 游戏id
     */
    private void sendGameInvite(int gameId) {
        // 临时会话结束，无法发送消息
        if (tempSessionClosed) {
            // With the temporary session closed, no invite is sent; a notice row is appended and
            // scrolled into view.
            int position = messages.size();
            ChatItem item = new ChatItem(getString(R.string.chat_hint_temp_session_closed));
            messages.add(item);
            messageAdapter.notifyItemInserted(position);
            scrollToPosition(position);
        } else {
            if (!NetworkUtils.isConnected(this)) {
                Toast.makeText(this, R.string.chat_hint_no_network, Toast.LENGTH_SHORT).show();
                return;
            }

            // The flag stays set until a status change or error comes back through the battle
            // callback, so repeated picker taps send one invite.
            if (!sendingInProgress) {
                sendingInProgress = true;
                ChatBattleHelper.getInstance().sendInvite(otherId, gameId, isFriend);
                reportInviteEvent(gameId, otherId);
            }
        }
    }

    /**
     * 发起约战统计
     *
     * @param gameId 游戏id
     * @param otherId 好友id
     */
    private void reportInviteEvent(int gameId, long otherId) {
        // battle_type falls back to 7 when the game is not cached; any exception is caught so
        // reporting cannot break the invite flow. The following accept, decline, cancel and
        // timeout reports build the same data and differ only in the final event label.
        try {
            Map<String, String> reportData = Maps.newHashMap();
            reportData.put("game_id", Integer.toString(gameId));

            String battleType = String.valueOf(7);
            GameItemCache.CachedGame game = GameItemCache.getInstance().getGame(String.valueOf(gameId));
            reportData.put("battle_type", game != null ? String.valueOf(game.clientBattleType)
                    : battleType);

            reportData.put("other_id", Long.toString(otherId));

            StatisticReporter.reportEvent("FriendsBattle", "好友消息页", "好友约战",
                    "发起好友约战", reportData, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加入对战
     *
     * @param battle 对战
     */
    private void joinBattle(GameBattle battle) {
        // Marks the battle joined in the helper using the battle's own opponent id, which the
        // accept report also uses in place of otherId.
        ChatBattleHelper.getInstance().markJoined(battle.gameId, battle.sessionId, battle.opponentId);
        reportAcceptEvent(battle.gameId, battle.opponentId);
    }

    /**
     * 接收好友约战统计
     *
     * @param gameId 游戏id
     * @param otherId 好友id
     */
    private void reportAcceptEvent(int gameId, long otherId) {
        try {
            Map<String, String> reportData = Maps.newHashMap();
            reportData.put("game_id", Integer.toString(gameId));

            String battleType = String.valueOf(7);
            GameItemCache.CachedGame game = GameItemCache.getInstance().getGame(String.valueOf(gameId));
            reportData.put("battle_type", game != null ? String.valueOf(game.clientBattleType)
                    : battleType);

            reportData.put("other_id", Long.toString(otherId));

            StatisticReporter.reportEvent("FriendsBattle", "好友消息页", "好友约战",
                    "接受好友约战", reportData, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拒绝好友约战统计
     *
     * @param gameId 游戏id
     * @param otherId 好友id
     */
    private void reportDeclineEvent(int gameId, long otherId) {
        try {
            Map<String, String> reportData = Maps.newHashMap();
            reportData.put("game_id", Integer.toString(gameId));

            String battleType = String.valueOf(7);
            GameItemCache.CachedGame game = GameItemCache.getInstance().getGame(String.valueOf(gameId));
            reportData.put("battle_type", game != null ? String.valueOf(game.clientBattleType)
                    : battleType);

            reportData.put("other_id", Long.toString(otherId));

            StatisticReporter.reportEvent("FriendsBattle", "好友消息页", "好友约战",
                    "拒绝好友约战", reportData, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消好友约战统计
     *
     * @param gameId 游戏id
     * @param otherId 好友id
     */
    private void reportCancelEvent(int gameId, long otherId) {
        try {
            Map<String, String> reportData = Maps.newHashMap();
            reportData.put("game_id", Integer.toString(gameId));

            String battleType = String.valueOf(7);
            GameItemCache.CachedGame game = GameItemCache.getInstance().getGame(String.valueOf(gameId));
            reportData.put("battle_type", game != null ? String.valueOf(game.clientBattleType)
                    : battleType);

            reportData.put("other_id", Long.toString(otherId));

            StatisticReporter.reportEvent("FriendsBattle", "好友消息页", "好友约战",
                    "取消好友约战", reportData, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 好友约战超时统计
     *
     * @param gameId 游戏id
     * @param otherId 好友id
     */
    private void reportTimeoutEvent(int gameId, long otherId) {
        try {
            Map<String, String> reportData = Maps.newHashMap();
            reportData.put("game_id", Integer.toString(gameId));

            String battleType = String.valueOf(7);
            GameItemCache.CachedGame game = GameItemCache.getInstance().getGame(String.valueOf(gameId));
            reportData.put("battle_type", game != null ? String.valueOf(game.clientBattleType)
                    : battleType);

            reportData.put("other_id", Long.toString(otherId));

            StatisticReporter.reportEvent("FriendsBattle", "好友消息页", "好友约战",
                    "好友约战超时", reportData, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击消息发送
     *
     * @param type 文字消息 图片消息
     */
    private void reportSendClick(int type) {
        try {
            Map<String, String> reportData = Maps.newHashMap();
            reportData.put("other_id", Long.toString(otherId));
            // remark carries the send type: 0 for the text send button, 1 for the image picker.
            reportData.put("remark", Long.toString(type));

            ReachReport reachReport = new ReachReport.Builder()
                    .withPageName("好友信息页面信息发送按钮")
                    .withExtra1("好友信息页面")
                    .withElementType("btn")
                    .withTitle("跳转链接")
                    .withExtra2("好友信息页面")
                    .withExtras(reportData)
                    .build();

            StatisticReporter.reportReach(reachReport);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 快速回复按钮上报
     */
    private void reportQuickReplyClick() {
        try {
            // The only report here with an empty page id and title, and without other_id.
            ReachReport reachReport = new ReachReport.Builder()
                    .withEventType("CLICK")
                    .withPageId("")
                    .withPageName("好友信息页面快速回复按钮")
                    .withElementType("btn")
                    .withTitle("")
                    .withExtra1("好友信息页面")
                    .withExtra2("聊天栏")
                    .build();

            StatisticReporter.reportReach(reachReport);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 聊天汇总结果上报
    private void reportChatSummary() {
        try {
            Map<String, String> reportData = Maps.newHashMap();

            reportData.put("other_status", String.valueOf(otherOnlineState));
            // Duration in whole seconds since the last onResume, truncated; example 95400 ms gives
            // 95.
            reportData.put("chat_time", String.valueOf((System.currentTimeMillis() - resumeTime) / 1000));
            reportData.put("send_success", String.valueOf(imageSuccessCount + textSuccessCount));
            reportData.put("send_fail", String.valueOf(imageFailCount + textFailCount));
            reportData.put("text_success", String.valueOf(textSuccessCount));
            reportData.put("text_fail", String.valueOf(textFailCount));
            reportData.put("image_success", String.valueOf(imageSuccessCount));
            reportData.put("image_fail", String.valueOf(imageFailCount));
            reportData.put("other_id", Long.toString(otherId));

            StatisticReporter.reportEvent("ChatSummary", "好友消息页",
                    "IM事件", "聊天", reportData, null);

            // Counters are reset after a successful report so the next resumed period starts from
            // zero; if reporting throws they are kept.
            imageSuccessCount = imageFailCount = textSuccessCount = textFailCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportSendFailure(int type, int errorCode, String errorMsg) {
        // msg_type is 1 for images and 0 otherwise as computed by the caller; login_tx records
        // whether the IM layer is logged in at the time of the failure.
        try {
            Map<String, String> reportData = Maps.newHashMap();

            reportData.put("other_status", String.valueOf(otherOnlineState));
            reportData.put("other_id", Long.toString(otherId));
            reportData.put("msg_type", Integer.toString(type));
            reportData.put("login_tx", ImManager.getInstance().isLoggedIn() ? "1" : "0");
            reportData.put("error_code", String.valueOf(errorCode));
            reportData.put("error_msg", errorMsg);

            StatisticReporter.reportEvent("ChatFail", "好友消息页",
                    "IM事件", "消息发送失败事件", reportData, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onMessageTypeSent(int type) {
    }

    /**
     * 加载消息
     */
    private void loadMessages() {
        // Passes earliestTime, 0 on first load, so each call asks for items older than those
        // already shown; results come back through the battle callback.
        ChatBattleHelper.getInstance().fetchMessages(otherId, earliestTime);
    }

    /**
     * 开始游戏
     */
    private void startGame(GameBattle battle) {
        // Launches the game for a finished invitation. A game missing from the cache shows an
        // error, clears the pending battle and keeps the chat open; otherwise the partner fields
        // become the Player and the game starts, and the chat finishes after that branch.
        Logger.debug("ChatActivity", "startGame()");
        gameStarted = true;

        GameItemCache.CachedGame game = GameItemCache.getInstance().getGame(String.valueOf(battle.gameId));
        if (game == null) {
            Toast.makeText(this, R.string.chat_hint_error_common, Toast.LENGTH_SHORT).show();
            ChatBattleHelper.getInstance().clearPendingBattle();
        } else {
            // Player data comes from fields filled by applyFriendInfo, so before the friend loads
            // they hold their defaults.
            Player player = new Player()
                    .setAge(age)
                    .setGender(gender)
                    .setName(nickname)
                    .setUserId(otherId)
                    .setAvatar(avatar);

            Uri uri = Uri.parse(game.gameSchema);
            if (uri != null) {
                BattleUtils.startCocosGame(
                        this,
                        battle.gameId,
                        game.title,
                        game.gameOrient,
                        game.gameUrl,
                        game.jsSdkVersion,
                        battle.roomId,
                        battle.lianmaiRoomId,
                        battle.sessionId,
                        isFriend,
                        player
                );
            } else {
                Logger.debug("ChatActivity", "startGame() : gameProfile uri null");
            }

            // The activity finishes after this branch even when the schema could not be parsed and
            // no game was launched.
            finish();
        }
    }

    /**
     * 处理好友信息
     *
     * @param message 好友消息
     */

    private void handleFriendMessage(FriendMessage message) {
        // 对方请求加好友
        if (message.getDetailType() == FriendMessage.DETAIL_TYPE_VERIFY) {
            // A live request from the partner turns the button into "accept" and sets relative 2,
            // matching what onAddFriendClick checks; a pass hides the bar and sets relative 3.
            // Both reload the friends list.
            addFriendView.setText(R.string.accept_friend);
            addFriendView.setBackgroundResource(R.drawable.bg_green_corner);

            if (friend != null) {
                friend.setRelative(2);
            }
            FriendManager.getInstance().loadFriends();
        }
        // 已经被同意
        else if (message.getDetailType() == FriendMessage.DETAIL_TYPE_PASS) {
            addLayout.setVisibility(View.GONE);

            if (friend != null) {
                friend.setRelative(3);
            }
            FriendManager.getInstance().loadFriends();
        }
    }

    /**
     * 点击加好友按钮
     */
    private void onAddFriendClick() {
        // 向好友发送加好友请求
        if (friend != null) {
            // Nothing happens before the friend has loaded. Relative 2 accepts the partner's
            // request, a stranger gets a new request, and any other state only reports an "adding"
            // click.
            if (friend.getRelative() == 2) {
                // 只接收好友加请求
                com.lanmera.friends.FriendManager.getInstance().acceptFriend(friend.getAccountId(), new AcceptFriendCallback(this));
                reportAddFriendClick("accept");
            }else if(friend.isStranger()) {
                com.lanmera.friends.FriendManager.getInstance().addFriend(String.valueOf(otherId), 2, new AddFriendCallback(this));
                reportAddFriendClick("add");
            }else{
                reportAddFriendClick("adding");
            }
        }
    }

    /**
     * Holds the activity weakly so a pending IM send does not keep a destroyed chat alive; a
     * cleared reference drops the result.
     */
    static class SendMessageCallback implements MessageStatusListener {
        WeakReference<ChatActivity> activityRef;

        SendMessageCallback(ChatActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSendFailed(BaseImMessage message, int errorId, String errorMessage) {
            if (activityRef != null) {
                ChatActivity activity = activityRef.get();
                if (activity != null) {
                    // A failed message is passed back through addOrUpdateMessage, which finds the
                    // row by id and redraws it in its failed state.
                    activity.addOrUpdateMessage(message, false);

                    if (message instanceof ImageMessage) {
                        activity.imageFailCount++;
                    } else {
                        activity.textFailCount++;
                    }
                    // Message type 3 is reported as 1 (image) and every other type as 0.
                    activity.reportSendFailure(
                            message.getType() == 3 ? 1 : 0,
                            errorId, errorMessage);
                    Log.d("IMChat", "ERROR Code:" + errorId + ",msg:" + errorMessage);
                }
            }
        }

        @Override
        public void onStatusChanged(BaseImMessage message) {
            // 更新消息状态
            if (activityRef != null) {
                ChatActivity activity = activityRef.get();
                if (activity != null) {
                    // Each status change is counted as a success, split into image and text by
                    // message class.
                    activity.onMessageTypeSent(message.getType());
                    if (message instanceof ImageMessage) {
                        activity.imageSuccessCount++;
                    } else {
                        activity.textSuccessCount++;
                    }
                }
            }
        }
    }

    /**
     * Runs after the partner's request is accepted: hides the add-friend bar, sets relative 3 and
     * reloads the friends list; onSuccess casts the result to FriendRelation before delegating.
     */
    static class AcceptFriendCallback extends ApiCallback {
        AcceptFriendCallback(ChatActivity activity) {
            super(activity);
        }

        public void onAcceptFriendSuccess(FriendRelation relation) {
            super.onSuccess(relation);
            ChatActivity activity = (ChatActivity) getActivity();
            activity.addLayout.setVisibility(View.GONE);

            activity.friend.setRelative(3);
            FriendManager.getInstance().loadFriends();
        }

        @Override
        public void onSuccess(Object data) {
            onAcceptFriendSuccess((FriendRelation) data);
        }
    }

    /**
     * After a request is sent, the button becomes a grey, unclickable "adding" label, relative
     * becomes 1 and the friends list reloads; the toast is posted to the UI thread.
     */
    static class AddFriendCallback extends ApiCallback {
        AddFriendCallback(ChatActivity activity) {
            super(activity);
        }

        public void onAddFriendSuccess(FriendRelation relation) {
            super.onSuccess(relation);
            ChatActivity activity = (ChatActivity) getActivity();

            // 等待好友同意
            activity.addFriendView.setClickable(false);
            activity.addFriendView.setText(R.string.adding_friend);
            activity.addFriendView.setOnClickListener(null);
            activity.addIcon.setVisibility(View.GONE);
            activity.addLayout.setBackgroundResource(R.drawable.bg_gray_corner);
            activity.addLayout.setVisibility(View.VISIBLE);

            // 设置好友关系
            activity.friend.setRelative(1);
            FriendManager.getInstance().loadFriends();

            ((ChatActivity) getActivity()).runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, R.string.chat_hint_add_friend_send,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        }

        @Override
        public void onSuccess(Object data) {
            // 向好友发送加请求
            onAddFriendSuccess((FriendRelation) data);
        }
    }

    @Override
    public void onInviteGame(String gameId) {
        // The picker passes the game id as text; Integer.valueOf throws NumberFormatException for
        // non-numeric ids.
        sendGameInvite(Integer.valueOf(gameId));
        reportBattleCardClick(gameId, "好友信息页面pk按钮", "pk", true);
    }

    @Override
    public void onBattleInvite(GameBattle battle) {
        // Joining drops queued invitation popups, sets status 6 and marks the battle joined before
        // reporting the join click.
        if (battle != null) {
            unregisterGameInvitation();
            battle.status = 6;
            joinBattle(battle);
            reportBattleCardClick(String.valueOf(battle.gameId), "好友信息页面加入按钮", "join", false);
        }
    }

    @Override
    public void onBattleAccept(GameBattle battle) {
        // Drops queued invitation popups and runs declineBattle, which only changes a pending
        // battle, then reports a decline click.
        if (battle != null) {
            unregisterGameInvitation();
            declineBattle(battle);
            reportBattleCardClick(String.valueOf(battle.gameId), "好友信息页面拒绝按钮", "decline", false);
        }
    }


    @Override
    public void onBattleCancel(GameBattle battle) {
        // Only a pending battle can be cancelled here; markBattleEnded checks this again.
        if (battle != null && battle.status == 4) {
            unregisterGameInvitation();
            markBattleEnded(battle);
            reportBattleCardClick(String.valueOf(battle.gameId), "好友信息页面取消按钮", "cancel", false);
        }
    }

    /**
     * 等待超时
     */
    @Override
    public void onBattleTimeout(GameBattle battle) {
        // Clears popups and returns the battle to pending through restoreBattle before reporting
        // the timeout.
        unregisterGameInvitation();
        restoreBattle(battle);
        reportTimeoutEvent(battle.gameId, otherId);
    }

    /**
     * 约战卡片上报
     */
    private void reportBattleCardClick(String gameId, String pageName, String pageId, boolean isSender) {
        // The partner id goes under other_id when this user sent the invite and under sender_id
        // when the partner did.
        Map<String, String> params = new HashMap<>(8);
        if (isSender) {
            params.put("other_id", String.valueOf(otherId));
        } else {
            params.put("sender_id", String.valueOf(otherId));
        }

        params.put("game_id", gameId);
        String battleType = String.valueOf(7);
        GameItemCache.CachedGame game = GameItemCache.getInstance().getGame(gameId);
        params.put("battle_type", game != null ? String.valueOf(game.clientBattleType)
                : battleType);

        ReachReport reachReport = new ReachReport.Builder()
                .withPageName(pageName)
                .withExtra1("好友信息页面")
                .withElementType("btn")
                .withTitle("跳转链接")
                .withExtra2("约战卡片")
                .withPageId(pageId)
                .withExtras(params)
                .build();

        StatisticReporter.reportReach(reachReport);
    }

    @Override
    public void onBackPressed() {
        // super runs first and finishes the activity; popups are then cleared and any pending
        // invite is declined or cancelled.
        super.onBackPressed();
        unregisterGameInvitation();
        cancelWaitingBattle();
    }

    /**
     * 取消可取消的对战
     */
    private void cancelWaitingBattle() {
        // Only a non-timed-out waiting battle is ended: direction 2 is declined, any other
        // direction is cancelled.
        if (gamePicker != null) {
            GameBattle battle = gamePicker.getWaitingGameBattle();
            if (battle != null && !battle.isTimeOut()) {
                if (battle.direction == 2) {
                    declineBattle(battle);
                } else {
                    markBattleEnded(battle);
                }
            }
        }
    }

    public static String appendOtherIdParam(String xgameUrl, String otherId) {
        // 附加推送里的otherId
        Map<String, String> params = new HashMap<>();
        // Uses the same key name onCreate checks first when reading the partner id.
        params.put("otherIdFromPush", otherId);
        return UrlUtils.addQueryParamsToUrl(xgameUrl, params);
    }

    /**
     * 创建聊天的地址
     *
     * @param friendId 好友id
     * @return 地址
     */
    public static String buildChatUrl(long friendId) {
        // Puts the id under the same key name, otherId, that onCreate reads as its fallback extra.
        return "app://chat.example/chat?otherId=" + friendId;
    }

    /**
     * 点击头像上报
     */
    private void reportAvatarClick() {
        try {
            Map<String, String> params = Maps.newHashMap();
            params.put("other_id", Long.toString(otherId));

            ReachReport reachReport = new ReachReport.Builder()
                    .withPageName("好友信息页面对方头像")
                    .withExtra1("好友信息页面")
                    .withElementType("btn")
                    .withTitle("跳转链接")
                    .withExtra2("左上角")
                    .withExtras(params)
                    .build();

            StatisticReporter.reportReach(reachReport);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 个人信息卡片上报
     */
    private void reportProfileCardExpose() {
        try {
            Map<String, String> params = Maps.newHashMap();
            params.put("other_id", Long.toString(otherId));
            ReachReport reachReport = new ReachReport.Builder()
                    .withEventType("EXPOSE")
                    .withPageName("好友信息页面对方个人信息卡片")
                    .withExtra1("好友信息页面")
                    .withElementType("btn")
                    .withTitle("跳转链接")
                    .withExtra2("对话框")
                    .withExtras(params)
                    .build();

            StatisticReporter.reportExpose(reachReport);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatesLoaded(Map<String, Boolean> states) {
        updateOnlineState(states);
    }

    /**
     * 联系人在线状态更新
     */
    private void updateOnlineState(Map<String, Boolean> state) {
        // A partner missing from the map counts as offline; this path changes the icon's enabled
        // state, while updateFriendHeader swaps its image.
        Boolean status = state.get(String.valueOf(otherId));
        if (status == null) {
            status = false;
        }
        onlineStateView.setEnabled(status);
    }

    /**
     * The dialog's listeners take no action here; the report click only writes a log line.
     */
    private void showReportDialog(String userId) {
        RemoveOrReportDialog orReportDialog = new RemoveOrReportDialog(userId, this, "好友信息页面");
        orReportDialog.setListener(new RemoveOrReportDialog.RemoveListener() {
            @Override
            public void onRemoved() {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onRemoveFailed() {
            }
        });

        orReportDialog.setReportListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.warn("ChatActivity", "on click report friend");
            }
        });
        orReportDialog.show();
    }

    private void reportMoreClick() {
        Map<String, String> params = new HashMap<>(8);
        params.put("other_id", String.valueOf(otherId));
        ReachReport reachReport = new ReachReport.Builder()
                .withPageName("更多")
                .withExtra1("好友信息页面")
                .withElementType("btn")
                .withTitle("跳转链接")
                .withExtra2("右上角")
                .withExtras(params)
                .build();
        StatisticReporter.reportReach(reachReport);
    }

    /**
     * Applies loaded friend data on every resume: fields first, then header, then the add-friend
     * bar for the exact relation, and finally the one-time page report. A null friend changes
     * nothing.
     */
    static class FriendLoadCallback extends ActivityFriendCallback<ChatActivity> {
        FriendLoadCallback(ChatActivity activity) {
            super(activity);
        }

        @Override
        public void dispatchFriendLoaded(Friend friend) {
            if (friend != null) {
                ChatActivity activity = getActivity();

                activity.applyFriendInfo(friend);
                activity.updateFriendHeader(friend);

                // 设置加好友
                if (friend.getRelative() == 1) {
                    // 等待好友同意
                    activity.addFriendView.setText(R.string.adding_friend);
                    activity.addLayout.setBackgroundResource(R.drawable.bg_gray_corner);
                    activity.addIcon.setVisibility(View.GONE);
                    activity.addFriendView.setClickable(false);
                    activity.addLayout.setVisibility(View.VISIBLE);
                    activity.reportAddFriendExpose("adding");
                } else if(friend.isStranger()) {
                    // 陌生人
                    activity.addFriendView.setText(R.string.add_friend);
                    activity.addIcon.setVisibility(View.VISIBLE);
                    activity.addLayout.setBackgroundResource(R.drawable.bg_green_corner);
                    activity.addFriendView.setClickable(true);
                    activity.addLayout.setVisibility(View.VISIBLE);
                    activity.reportAddFriendExpose("add");
                } else if (friend.getRelative() == 2) {
                    // 对方请求好友
                    activity.addFriendView.setText(R.string.accept_friend);
                    activity.addIcon.setVisibility(View.GONE);
                    activity.addLayout.setBackgroundResource(R.drawable.bg_green_corner);
                    activity.addFriendView.setClickable(true);
                    activity.addLayout.setVisibility(View.VISIBLE);
                    activity.reportAddFriendExpose("accept");
                } else {
                    // Any other relation, such as an existing friend, hides the add-friend bar
                    // without an exposure report.
                    activity.addLayout.setVisibility(View.GONE);
                }

                // 上报
                activity.reportPageReady();
            }
        }
    }
}
