/*
 * Holds the game-result response as Gson-mapped data: the player's championship ticket state,
 * whether this run set a personal best, the last, current and next user entries, and the link and
 * text to share. Each @SerializedName names the JSON key a field is read from, so renaming a Java
 * field keeps the mapping, but changing an annotation string changes which key is read. The nested
 * entry types have getters only, so callers can read them but not change them. GameResultActivity
 * reads the ticket flags and isBestScore to pick a dialog and uses ShareInfo to build a share.
 */
package com.lanmera.championship.result;

import com.google.gson.annotations.SerializedName;
import com.lanmera.base.api.DataProtocol;

public class GameResult implements DataProtocol {
    @SerializedName("championshipInfo")
    private ChampionshipInfo championshipinfo;
    /**
     * Checked together with ChampionshipInfo.isAbleToGetTicket; when both are true the activity
     * shows the personal-best dialog and not the out-of-chances one.
     */
    @SerializedName("isBestScore")
    private boolean isBestScore;
    @SerializedName("lastUser")
    private LastUserInfo mLastUser;
    @SerializedName("currentUser")
    private CurrentUserInfo mCurrentUser;
    @SerializedName("nextUser")
    private NextUserInfo mNextUser;
    @SerializedName("shareInfo")
    private ShareInfo shareInfo;

    public ChampionshipInfo getChampionshipinfo() {
        return championshipinfo;
    }

    public void setChampionshipinfo(ChampionshipInfo championshipinfo) {
        this.championshipinfo = championshipinfo;
    }

    public ShareInfo getShareinfo() {
        return shareInfo;
    }

    public void setShareinfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public boolean isBestScore() {
        return isBestScore;
    }

    public void setBestScore(boolean bestScore) {
        isBestScore = bestScore;
    }

    public LastUserInfo getLastUser() {
        return mLastUser;
    }

    public void setLastUser(LastUserInfo lastUser) {
        mLastUser = lastUser;
    }

    public CurrentUserInfo getCurrentUser() {
        return mCurrentUser;
    }

    public void setCurrentUser(CurrentUserInfo currentUser) {
        mCurrentUser = currentUser;
    }

    public NextUserInfo getNextUser() {
        return mNextUser;
    }

    public void setNextUser(NextUserInfo nextUser) {
        mNextUser = nextUser;
    }

    /**
     * LastUserInfo, CurrentUserInfo and NextUserInfo map the same four keys; headImgUrl is read
     * from the lower-case key headimgurl.
     */
    public static class LastUserInfo {
        @SerializedName("userNickName")
        private String userNickName;
        @SerializedName("rank")
        private int rank;
        @SerializedName("headimgurl")
        private String headImgUrl;
        @SerializedName("gameScore")
        private int gameScore;

        public String getUserNickName() {
            return userNickName;
        }

        public String getHeadImgUrl() {
            return headImgUrl;
        }

        public int getRank() {
            return rank;
        }

        public int getGameScore() {
            return gameScore;
        }

    }

    public static class CurrentUserInfo {
        @SerializedName("userNickName")
        private String userNickName;
        @SerializedName("rank")
        private int rank;
        @SerializedName("headimgurl")
        private String headImgUrl;
        @SerializedName("gameScore")
        private int gameScore;

        public String getUserNickName() {
            return userNickName;
        }

        public String getHeadImgUrl() {
            return headImgUrl;
        }

        public int getRank() {
            return rank;
        }

        public int getGameScore() {
            return gameScore;
        }
    }

    public static class NextUserInfo {
        @SerializedName("userNickName")
        private String userNickName;
        @SerializedName("rank")
        private int rank;
        @SerializedName("headimgurl")
        private String headImgUrl;
        @SerializedName("gameScore")
        private int gameScore;

        public String getUserNickName() {
            return userNickName;
        }

        public String getHeadImgUrl() {
            return headImgUrl;
        }

        public int getRank() {
            return rank;
        }

        public int getGameScore() {
            return gameScore;
        }
    }

    /**
     * Supplies the URL, title and content that the activity packs into a ShareContent; when this
     * is null both share paths there return without sharing.
     */
    public static class ShareInfo {

        @SerializedName("url")
        private String url;

        @SerializedName("title")
        private String title;

        @SerializedName("content")
        private String content;

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * Unlike the other nested types this one is not static, so each instance is tied to an
     * enclosing GameResult.
     */
    public class ChampionshipInfo {
        /**
         * The activity copies this into its local ticketCount, and a value of exactly 0 is one of
         * the three conditions for the out-of-chances dialog.
         */
        @SerializedName("currentTicket")
        private int currentTicket;
        @SerializedName("isFirstTimeNoTicket")
        private boolean firstTimeNoTicket;
        /**
         * The activity keeps a local copy of this flag, which decides whether a share button may
         * start a share at all.
         */
        @SerializedName("isAbleToGetTicket")
        private boolean ableToGetTicket;

        public boolean isFirstTimeNoTicket() {
            return firstTimeNoTicket;
        }

        public boolean isAbleToGetTicket() {
            return ableToGetTicket;
        }

        public int getCurrentTicket() {
            return currentTicket;
        }
    }
}
