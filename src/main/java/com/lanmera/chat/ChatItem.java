package com.lanmera.chat;

import com.lanmera.app.XgameApplication;
import com.lanmera.chat.db.GameBattle;
import com.lanmera.im.protocol.message.type.BaseImMessage;
import com.lanmera.util.TimeFormatter;

/**
 * One row of the chat list. type: 2 time tip, 3 hint, 4 battle hint with the game icon, 5 battle
 * without text, 6 time tip of such a battle, 7 profile card, 8 message, 9 hint after a refused
 * send.
 */
public class ChatItem {
    public int type;
    public String text;
    public BaseImMessage message;
    public GameBattle battle;
    public long time;

    public ChatItem() {
    }

    /**
     * A message row.
     */
    public ChatItem(BaseImMessage message) {
        this.type = 8;
        this.message = message;
    }

    /**
     * A time tip showing when the row after it was made.
     */
    public ChatItem(long time) {
        this.type = 2;
        this.time = time;
        this.text = TimeFormatter.formatRelativeTime(XgameApplication.getInstance(), time);
    }

    /**
     * A plain hint row.
     */
    public ChatItem(String text) {
        this.type = 3;
        this.text = text;
    }

    /**
     * A battle hint; with displayTime it is an event of the game, shown with the game icon.
     */
    public ChatItem(String text, boolean displayTime) {
        this.type = displayTime ? 4 : 3;
        this.text = text;
    }
}
