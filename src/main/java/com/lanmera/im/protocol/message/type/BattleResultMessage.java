/*
 * Game result message of type 5 carrying both scores and a game id, stored by writing the whole
 * object as JSON into the row content through GsonHelper.
 */
package com.lanmera.im.protocol.message.type;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.lanmera.common.db.entity.Message2;
import com.lanmera.common.util.GsonHelper;

@Keep
public class BattleResultMessage extends BaseSavableImMessage {

	@SerializedName("myScore")
	private int myScore;

	@SerializedName("peerScore")
	private int peerScore;

	@SerializedName("gameId")
	private int gameId;

	public int getMyScore() {
		return myScore;
	}

	public void setMyScore(int myScore) {
		this.myScore = myScore;
	}

	public int getPeerScore() {
		return peerScore;
	}

	public void setPeerScore(int peerScore) {
		this.peerScore = peerScore;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	@Override
	public int getType() {
		return 5;
	}

	@Override
	public Message2 getSaveData() {
		Message2 message = super.getSaveData();
		message.setContent(GsonHelper.getInstance().toJson(this));
		return message;
	}

	@Override
	public BaseSavableImMessage getImMessageFromSaveData(Message2 data) {
		// Parsing yields a fresh instance holding the scores and game id. getCommonData then
		// overwrites id, createTime, sender, receiver and status from the row columns, so the
		// columns take precedence over any values in the JSON.
		BattleResultMessage message = GsonHelper.getInstance().fromJson(data.getContent(), BattleResultMessage.class);
		getCommonData(message, data);
		return message;
	}
}
