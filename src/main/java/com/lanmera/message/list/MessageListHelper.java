/*
 * Turns users, chat sessions and official messages into MessageSession rows for the message list,
 * and builds the one-line summary and subtitle text those rows show. Battle invites and battle
 * results are summarised from a static table of status strings, loaded once from app resources,
 * plus the game title from GameItemCache. Friend and image messages get fixed resource strings,
 * and any other message falls back to its own summary. No summary comes out null, but a game
 * missing from the cache gives an empty summary.
 */
package com.lanmera.message.list;

import android.util.SparseArray;

import com.lanmera.account.model.User;
import com.lanmera.app.XgameApplication;
import com.lanmera.base.GameItemCache;
import com.lanmera.base.GameItemCache.CachedGame;
import com.lanmera.chat.db.GameBattle;
import com.lanmera.common.util.GsonHelper;
import com.lanmera.common.util.HtmlTextUtils;
import com.lanmera.game.model.ServerBattleRecord;
import com.lanmera.home.model.MessageSession;
import com.lanmera.im.protocol.callback.MessageItem;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.im.protocol.message.type.BattleResultMessage;
import com.lanmera.im.protocol.message.type.FriendMessage;
import com.lanmera.im.protocol.message.type.ImageMessage;
import com.lanmera.im.protocol.message.type.InviteBattleMessage;
import com.lanmera.message.chat.ChatBattleHelper;
import com.lanmera.message.chat.ChatBattleHelper.BattleOriginData;
import com.lanmera.message.official.OfficialMessageManager;
import com.lanmera.message.official.model.OfficialMessage;
import com.lanmera.migo.R;

public class MessageListHelper {
    /**
     * Maps battle status codes, plus the friend-pass code 100, to display text. Any code missing
     * from the table yields no text in buildSummary.
     */
    private static SparseArray<String> statusTexts = new SparseArray<>();

    static {
        // This entry is HTML markup, and it only shows in colour because buildSummary passes the
        // text through HtmlTextUtils.fromHtml.
        statusTexts.put(4,
                String.format("<span color='#e14055'>%s</span>", getString(R.string.msg_invite_ing)));
        statusTexts.put(5,
                getString(R.string.msg_invite_cancel));
        statusTexts.put(8,
                getString(R.string.msg_invite_reject));
        statusTexts.put(1,
                getString(R.string.msg_win));
        statusTexts.put(3,
                getString(R.string.msg_lose));
        statusTexts.put(2,
                getString(R.string.msg_draw));
        statusTexts.put(100,
                getString(R.string.msg_friend_pass));
        statusTexts.put(11, getString(R.string.msg_invite_time_out));
        // This entry is used as a format string for the "myScore:peerScore" pair, not as plain
        // text.
        statusTexts.put(10, getString(R.string.msg_invite_result));
    }

    /**
     * Resolves text through the application instance, so the static table above can be filled
     * without a Context being passed in.
     */
    public static String getString(int resId) {
        return XgameApplication.getInstance().getString(resId);
    }

    /**
     * Builds a type 2 session from a user profile: nickname as title, match subtitle, the user's
     * avatar and creation time.
     */
    public static MessageSession fromUser(User user) {
        MessageSession item = new MessageSession();
        item.title = user.getNickname();
        item.subTitle = buildSubTitle(user);
        item.createTime = user.getCreateTime();
        item.otherUserId = user.getUserId();
        item.messageType = 2;
        item.avatarUrl = user.getHeadimgurl();
        return item;
    }

    /**
     * Builds a type 1 session from an IM result. The key must be a numeric string or Long.valueOf
     * throws, and the unread count is read from getPosition.
     */
    public static MessageSession fromImSession(MessageItem result) {
        MessageSession item = new MessageSession();
        item.otherUserId = Long.valueOf(result.getKey());
        item.messageType = 1;
        item.lastImMessage = result.getMessage();
        item.newCount = result.getPosition();
        item.createTime = result.getMessage().getCreateTime();
        return item;
    }

    /**
     * Builds a type 70 session showing the app name and the message content. The unread count is
     * queried from the DAO on the calling thread, so OfficialMessageManager.init must have run
     * first.
     */
    public static MessageSession fromOfficialMessage(OfficialMessage result) {
        MessageSession item = new MessageSession();
        item.createTime = result.createTime;
        item.messageType = 70;
        item.title = getString(R.string.app_name_caps);
        item.subTitle = result.content;
        item.newCount = OfficialMessageManager.getMessageDao().getUnreadCount();
        item.createTime = result.createTime;
        return item;
    }

    public static CharSequence buildSummary(BaseImMessage msg) {
        CharSequence summary;
        if (msg instanceof InviteBattleMessage) {
            InviteBattleMessage inviteBattleMessage = (InviteBattleMessage) msg;
            // The invite carries JSON inside JSON: originData decodes to BattleOriginData, whose
            // recordData decodes again to a ServerBattleRecord.
            BattleOriginData battleOriginData = GsonHelper.getInstance().fromJson(inviteBattleMessage.originData, BattleOriginData.class);
            ServerBattleRecord record = GsonHelper.getInstance().fromJson(battleOriginData.recordData, ServerBattleRecord.class);
            final GameBattle battle = ChatBattleHelper.getInstance().parseBattle(record);
            boolean timeOut = battle.isTimeOut();
            final CachedGame game = GameItemCache.getInstance().getGame(String.valueOf(battle.gameId));
            String result1 = "";
            // If the game is not cached or the status has no text, result1 stays "" and the
            // summary is empty.
            if (game != null && statusTexts != null) {
                int status = battle.status;
                // an invitation still pending after its deadline is shown as timed out
                if (timeOut && status == 4) {
                    status = 11;
                }
                String text = statusTexts.get(status);
                if (text != null) {
                    result1 = text.concat(game.title);
                }
            }
            summary = HtmlTextUtils.fromHtml(XgameApplication.getInstance(), result1);
        } else if (msg instanceof BattleResultMessage) {
            BattleResultMessage battleResultMessage = (BattleResultMessage) msg;
            CachedGame game = GameItemCache.getInstance().getGame(String.valueOf(battleResultMessage.getGameId()));
            String result2 = "";
            if (game != null && statusTexts != null) {
                String text = statusTexts.get(10);
                if (text != null) {
                    // With myScore 3 and peerScore 1, "3:1" is formatted into the entry 10 text
                    // and the game title is appended.
                    result2 = String.format(text, battleResultMessage.getMyScore() + ":" + battleResultMessage.getPeerScore()).concat(game.title);
                }
            }
            summary = HtmlTextUtils.fromHtml(XgameApplication.getInstance(), result2);
        } else if (msg instanceof FriendMessage) {
            FriendMessage friendMessage = (FriendMessage) msg;
            // Only the pass detail type uses table entry 100, with "" if it is absent; every other
            // friend message reads as a friend request.
            if (friendMessage.getDetailType() == FriendMessage.DETAIL_TYPE_PASS) {
                String str = statusTexts.get(100);
                summary = str == null ? "" : str;
            } else {
                summary = XgameApplication.getInstance().getString(R.string.request_add_friends);
            }
        } else if (msg instanceof ImageMessage) {
            summary = XgameApplication.getInstance().getString(R.string.summary_photo);
        } else {
            summary = msg.getSummary();
        }
        return summary;
    }

    /**
     * Formats match_sub_title with the nickname and the title of the user's latest game, or ""
     * when that game is not cached.
     */
    public static String buildSubTitle(User user) {
        CharSequence gameTitle;

        CachedGame game = GameItemCache.getInstance().getGame(user.getLatestGameId());

        if (null == game) {
            gameTitle = "";
        } else {
            gameTitle = game.title;
        }

        return String.format(XgameApplication.getInstance().getString(R.string.match_sub_title), user.getNickname(), gameTitle);
    }

}
