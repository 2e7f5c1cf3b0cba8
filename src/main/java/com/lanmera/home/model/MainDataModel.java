/*
 * Holds the home-screen payload as Gson-mapped public fields: a JS SDK preload string, friend
 * avatars, banner cards, one grand prix entry and the game list. GameItem and GameBanner both
 * extend AbstractPriorityModel and implement ListItem. That lets them share one list, sort by
 * priority and be told apart by item type 1 or 2, which HomeAdapter switches on. GameIntroduce
 * hangs off GameItem, while GrandPrix stands alone and feeds the header's exposure report.
 */
package com.lanmera.home.model;

import com.google.gson.annotations.SerializedName;
import com.lanmera.base.api.DataProtocol;

public class MainDataModel implements DataProtocol {

    public static final int RIGHT_TYPE_GRAND_ONLINE = 1;
    public static final int RIGHT_TYPE_GRAND_PRE = 2;
    public static final int RIGHT_TYPE_BUSINESS = 3;

    /**
     * The JSON key is preloadJssdk with a lowercase sdk, so a renamed field must keep this
     * annotation.
     */
    @SerializedName("preloadJssdk")
    public String preloadJsSdk;

    public String[] friendsAvatars;

    /**
     * Banner cards arrive under the key cards.
     */
    @SerializedName("cards")
    public GameBanner[] banners;

    public GrandPrix grandPrix;

    /**
     * 游戏项目
     */
    public GameItem[] games;

    public static class GrandPrix implements DataProtocol {

        public int id;

        /**
         * Read from the key title, not name.
         */
        @SerializedName("title")
        public String name;

        public String language;
        public String country;
        public String introduceComment;
        public int introduceType;
        public String targetUrl;

        public String[] rankAvatars;

    }

    /**
     * Item type 1 in the home list; its priority field drives the descending sort order.
     */
    public static class GameItem extends AbstractPriorityModel implements DataProtocol, ListItem {

        /** 游戏ID */
        public int gameId;
        /** 游戏标题 */
        public String title;
        /** 游戏副标题  */
        public String subTitle;
        /** 游戏URL */
        public String gameUrl;
        /** 预加载资源 */
        public String preloadResource;
        /** 是否为新用户  1是 0否 */
        public int isNewUser;
        /** 游戏类型 */
        public int gameType;
        /** 客户端对战类型 */
        public int clientBattleType;
        /** 游戏跳转地址 */
        public String gameSchema;
        /** icon资源 */
        public String icon;
        /** 在线人数 */
        public int onlineCount;
        /** 已玩朋友数 */
        public int playedFriendsNO;
        /** 已玩朋友头像 */
        public String[] playedFriendsAvatars;
        /** 游戏方向 */
        public int gameOrient;
        /** 游戏短评 */
        public String gameComment;
        /** 游戏介绍与图片 */
        public GameIntroduce gameIntroduce;
        /** 小图 */
        public String imageSmall;
        /** 广告图 */
        public String image;
        /** 图片类型 */
        public String imageType;
        /** 游戏背景色 */
        public String backgroundImage;
        /** 游戏真实地址 */
        public String gameRealUrl;
        /** 游戏资源 */
        public String gameRes;
        /** jsSdk */
        public int gameJsSdk;
        /** 优先级 */
        public int priority;

        /**
         * Returns gameSchema, which HomeAdapter may rewrite in place by appending a scene query
         * parameter on the first tap.
         */
        public String action() {
            return gameSchema;
        }

        @Override
        public int getItemType() {
            return 1;
        }

        @Override
        public int getPriority() {
            return priority;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T getData() {
            // Unchecked cast of this to whatever type the caller assigns it to; assigning to
            // anything other than GameItem or one of its supertypes fails with ClassCastException.
            return (T) this;
        }
    }

    /**
     * Item type 2 in the home list; action() routes to targetUrl.
     */
    public static class GameBanner extends AbstractPriorityModel implements DataProtocol, ListItem {

        /**
         * 活动卡片ID
         */
        public int id;
        /**
         * 国家代码
         */
        public String country;
        /**
         * 语言代码
         */
        public String language;
        /**
         * 活动跳转地址
         */
        public String targetUrl;
        /**
         * 图片类型
         */
        public String imageType;
        /**
         * 上线时间
         */
        public long onlineTime;
        /**
         * 下线时间
         */
        public long offlineTime;
        /**
         * 卡片点评
         */
        public String cardComment;
        /**
         * 活动图片地址
         */
        public String image;
        /**
         * 优先级
         */
        public int priority;


        public String action() {
            return targetUrl;
        }

        @Override
        public int getItemType() {
            return 2;
        }

        @Override
        public int getPriority() {
            return priority;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T getData() {
            return (T) this;
        }
    }

    public static class GameIntroduce implements DataProtocol {
        /** 展示图片 */
        public String[] imageList;
        /** 倒计时 */
        public int introduceCountDown;
    }
}
