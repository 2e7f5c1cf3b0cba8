/*
 * Renders system-style hint rows in the chat. A FriendMessage sets a fixed friend-pass or
 * verification string and hides the game icon. A BattleResultMessage shows the icon and loads the
 * receiver through FriendManager. The callback then builds a win, draw or loss sentence from both
 * scores, the cached game title and the receiver's nickname. The callback writes only if the view
 * is still bound to the same message.
 */
package com.lanmera.message.chat.view.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanmera.base.GameItemCache;
import com.lanmera.friends.callback.FriendCallback;
import com.lanmera.friends.manager.FriendManager;
import com.lanmera.friends.model.Friend;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.im.protocol.message.type.BattleResultMessage;
import com.lanmera.im.protocol.message.type.FriendMessage;
import com.lanmera.migo.R;

import java.lang.ref.WeakReference;

public class EventHintMessageView extends BaseMessageView {

    private TextView hintText;
    private View gameIconView;

    public EventHintMessageView(Context context) {
        super(context);
    }

    @Override
    public void bindMessage(BaseImMessage message) {
        super.bindMessage(message);

        // Detail types other than pass and verify leave the previous hint text in place.
        if (message instanceof FriendMessage) {
            gameIconView.setVisibility(GONE);
            FriendMessage friendMessage = (FriendMessage) message;
            if (friendMessage.getDetailType() == FriendMessage.DETAIL_TYPE_PASS) {
                hintText.setText(R.string.msg_friend_pass);
            } else if (friendMessage.getDetailType() == FriendMessage.DETAIL_TYPE_VERIFY) {
                hintText.setText(R.string.request_add_friends);
            }
        } else if (message instanceof BattleResultMessage) {
            gameIconView.setVisibility(VISIBLE);
            setBattleResultView((BattleResultMessage) message);
        }
    }

    private void setBattleResultView(BattleResultMessage message) {
        // The nickname comes from the receiver id, not from the sender.
        FriendManager.getInstance()
                .loadFriend(message.getReceiverId(),
                        new BattleResultCallback(this, message));
    }

    static class BattleResultCallback implements FriendCallback {

        WeakReference<EventHintMessageView> viewRef;
        BattleResultMessage battleResult;

        BattleResultCallback(
                EventHintMessageView view,
                BattleResultMessage battleResult) {
            this.viewRef = new WeakReference<>(view);
            this.battleResult = battleResult;
        }

        @Override
        public void onFriendLoaded(Friend friend) {

            EventHintMessageView view = viewRef.get();

            // A recycled view that has since been bound to another message rejects the stale
            // result, which prevents writing one battle's text into another row.
            if (friend == null || view == null || view.message != battleResult) {
                return;
            }

            int myScore = battleResult.getMyScore();
            int peerScore = battleResult.getPeerScore();

            String nickName = friend.getNickname();
            // Stays empty when GameItemCache has no entry for the game id, so the template gets a
            // blank game name.
            String gameName = "";

            GameItemCache.CachedGame item =
                    GameItemCache.getInstance().getGame(String.valueOf(battleResult.getGameId()));

            if (item != null) {
                gameName = item.title;
            }

            String scoreText = myScore + ":" + peerScore;

            String formatString;
            // For example, scores 3 and 1 give "3:1" and choose battle_result_1. Scores 2 and 2
            // choose battle_result_2, and 1 and 3 choose battle_result_3.
            if (myScore > peerScore) {
                formatString = String.format(view.getContext().getString(R.string.battle_result_1),
                        scoreText, gameName, nickName);
            } else if (myScore == peerScore) {
                // The draw template takes its arguments in a different order, with the nickname
                // first and the score last. Its format string must match this order.
                formatString = String.format(view.getContext().getString(R.string.battle_result_2),
                        nickName, gameName, scoreText);
            } else {
                formatString = String.format(view.getContext().getString(R.string.battle_result_3),
                        scoreText, gameName, nickName);
            }
            view.hintText.setText(formatString);
        }

        @Override
        public void onFriendNotFound() {
        }
    }

    @Override
    protected void initViews() {
        // Inflating first lets the base lookups and the ones below find ids in this layout.
        LayoutInflater.from(context).inflate(R.layout.chat_event_hint_text_icon, this);
        super.initViews();

        hintText = findViewById(R.id.hint_text);
        gameIconView = findViewById(R.id.game_icon_view);
    }
}
