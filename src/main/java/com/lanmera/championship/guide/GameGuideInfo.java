/*
 * Holds the championship guide payload, filled by Gson through the SerializedName keys on private
 * fields. It carries the ticket state, the player's rank and score, page assets, share text, the
 * reward table, the current round and a nested game item. A few helpers answer "is this usable"
 * checks so callers don't repeat null tests. ShareInfo, RewardInfo and RoundInfo are nested
 * read-only shapes of the same payload.
 */
package com.lanmera.championship.guide;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lanmera.base.api.DataProtocol;
import com.lanmera.home.model.MainDataModel;

import java.util.List;

public class GameGuideInfo implements DataProtocol
{
    /**
     * Maps the JSON key isAbleToGetTicket onto the m-prefixed field; the key, not the field name,
     * must match the server.
     */
    @SerializedName("isAbleToGetTicket")
    private boolean mIsAbleToGetTicket;
    @SerializedName("backgroundUrl")
    private String  mBackgroundUrl;
    @SerializedName("battleInfoURI")
    private String  mBattleInfoURI;
    @SerializedName("gameInfoUrl")
    private String  mGameInfoUrl;
    @SerializedName("gameId")
    private int     mGameId;
    @SerializedName("gameUrl")
    private String  mGameUrl;
    @SerializedName("rank")
    private int     mRank;
    @SerializedName("score")
    private int     mScore;
    @SerializedName("titleUrl")
    private String  titleUrl;
    @SerializedName("shareInfo")
    private ShareInfo mShareInfo;
    @SerializedName("rewardInfo")
    private List<RewardInfo> mRewardInfo;
    @SerializedName("ticketCost")
    private int mTicketCost;
    @SerializedName("ticketCount")
    private int mTicketCount;
    /**
     * Nested game record under the JSON key "game". The url helpers below read this object, not
     * mGameUrl.
     */
    @SerializedName("game")
    private MainDataModel.GameItem mGameItem;

    @SerializedName("currentRound")
    private RoundInfo mCurrentRound;

    /**
     * Only read through getters, so a round's id and end time stay as the server sent them.
     */
    public static class RoundInfo
    {
        @SerializedName("roundId")
        private int mRoundId;
        @SerializedName("endTimestamp")
        private long mEndTimestamp;

        public int getRoundId()
        {
            return mRoundId;
        }

        public long getEndTimestamp()
        {
            return mEndTimestamp;
        }
    }

    /**
     * Checks the nested game item's gameUrl, not the top-level mGameUrl, so a filled "gameUrl" key
     * alone still counts as empty when "game" is absent.
     */
    public boolean gameUrlIsEmpty()
    {
        return mGameItem == null || TextUtils.isEmpty(mGameItem.gameUrl);
    }

    /**
     * True when there is no game item or its preloadResource is null or "", per TextUtils.isEmpty.
     */
    public boolean gamePreloadIsEmpty()
    {
        return mGameItem == null || TextUtils.isEmpty(mGameItem.preloadResource);
    }

    /**
     * A round id of 0, which is also Gson's default when the key is missing, is treated as no
     * round. For example, {"currentRound":{"endTimestamp":5}} gives false.
     */
    public boolean roundInfoAvailable()
    {
        return mCurrentRound != null && mCurrentRound.getRoundId() != 0;
    }

    public MainDataModel.GameItem getGameItem()
    {
        return mGameItem;
    }

    public void setGameItem(MainDataModel.GameItem gameItem)
    {
        mGameItem = gameItem;
    }

    public String getBackgroundUrl()
    {
        return mBackgroundUrl;
    }

    public boolean isAbleToGetTicket()
    {
        return mIsAbleToGetTicket;
    }

    public void setAbleToGetTicket(boolean ableToGetTicket)
    {
        mIsAbleToGetTicket = ableToGetTicket;
    }

    public String getTitleUrl()
    {
        return titleUrl;
    }

    public void setTitleUrl(String titleUrl)
    {
        this.titleUrl = titleUrl;
    }

    public void setBackgroundUrl(String backgroundUrl)
    {
        mBackgroundUrl = backgroundUrl;
    }

    public String getBattleInfoURI()
    {
        return mBattleInfoURI;
    }

    public void setBattleInfoURI(String battleInfoURI)
    {
        mBattleInfoURI = battleInfoURI;
    }

    public int getGameId()
    {
        return mGameId;
    }

    public void setGameId(int gameId)
    {
        mGameId = gameId;
    }

    public String getGameInfoUrl()
    {
        return mGameInfoUrl;
    }

    public void setGameInfoUrl(String gameInfoUrl)
    {
        mGameInfoUrl = gameInfoUrl;
    }

    public String getGameUrl()
    {
        return mGameUrl;
    }

    public void setGameUrl(String gameUrl)
    {
        mGameUrl = gameUrl;
    }

    public int getRank()
    {
        return mRank;
    }

    public void setRank(int rank)
    {
        mRank = rank;
    }

    public ShareInfo getShareInfo()
    {
        return mShareInfo;
    }

    public void setShareInfo(ShareInfo shareInfo)
    {
        mShareInfo = shareInfo;
    }

    public int getScore()
    {
        return mScore;
    }

    public void setScore(int score)
    {
        mScore = score;
    }

    public int getTicketCost()
    {
        return mTicketCost;
    }

    public void setTicketCost(int ticketCost)
    {
        mTicketCost = ticketCost;
    }

    /**
     * Clamps negative counts to zero, so a stored -3 reads as 0. setTicketCount still stores the
     * raw value.
     */
    public int getTicketCount()
    {
        return mTicketCount < 0 ? 0 : mTicketCount;
    }

    public void setTicketCount(int ticketCount)
    {
        mTicketCount = ticketCount;
    }

    public RoundInfo getCurrentRound()
    {
        return mCurrentRound;
    }

    public void setCurrentRound(RoundInfo currentRound)
    {
        mCurrentRound = currentRound;
    }

    public List<RewardInfo> getRewardInfo()
    {
        return mRewardInfo;
    }

    public void setRewardInfo(List<RewardInfo> rewardInfo)
    {
        mRewardInfo = rewardInfo;
    }

    public static class ShareInfo
    {
        @SerializedName("content")
        private String mContent;
        @SerializedName("title")
        private String mTitle;
        @SerializedName("url")
        private String mUrl;

        public String getUrl()
        {
            return mUrl;
        }

        public String getTitle()
        {
            return mTitle;
        }

        public String getContent()
        {
            return mContent;
        }
    }

    /**
     * One prize tier. rank is display text, while rankFrom and rankTo hold the numeric placings
     * the tier covers.
     */
    public static class RewardInfo
    {
        //名次描述
        @SerializedName("rank")
        private String            rank;
        /**
         * Stays 0 when the key is absent, because Gson leaves int fields at their default.
         */
        @SerializedName("rankFrom")
        private int             rankFrom;
        @SerializedName("rankTo")
        private int             rankTo;
        @SerializedName("reward")
        private List<RewardItem> reward;

        public static class RewardItem
        {
            //奖品名
            @SerializedName("name")
            private String name;
            //图标url
            @SerializedName("icon")
            private String icon;

            public String getName()
            {
                return name;
            }

            public String getIcon()
            {
                return icon;
            }

        }

        public String getRank()
        {
            return rank;
        }

        public int getRankFrom()
        {
            return rankFrom;
        }

        public int getRankTo()
        {
            return rankTo;
        }

        public List<RewardItem> getReward()
        {
            return reward;
        }
    }
}
