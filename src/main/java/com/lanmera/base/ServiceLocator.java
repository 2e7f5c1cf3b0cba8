/*
 * Static access point for the app's network API interfaces: each getter asks ApiFactory for an
 * implementation of one interface class and returns it. The class keeps no state of its own, so
 * whether repeated calls share an instance is decided by ApiFactory.
 */
package com.lanmera.base;

import com.lanmera.account.api.AccountService;
import com.lanmera.championship.network.api.ChampionshipApi;
import com.lanmera.common.api.ApiFactory;
import com.lanmera.friends.api.FriendApi;
import com.lanmera.game.api.BattleApi;
import com.lanmera.globalrank.api.RankApi;
import com.lanmera.home.api.FastMatchApi;
import com.lanmera.home.api.HomeApi;
import com.lanmera.message.api.MessageApi;
import com.lanmera.personal.api.PersonalService;
import com.lanmera.push.api.PushApi;
import com.lanmera.setting.api.SettingApi;
import com.lanmera.usercenter.UserCenterService;

/**
 * 各业务接口的获取入口.
 */
public final class ServiceLocator {

	/**
	 * GameItemCache.fetchGames calls reqHomeData on this service and uses the games array of the
	 * parsed reply to fill its game map.
	 */
	public static HomeApi getHomeDataService() {
		return ApiFactory.create(HomeApi.class);
	}

	/**
	 * Returns FastMatchApi.
	 */
	public static FastMatchApi getFastMatchService() {
		return ApiFactory.create(FastMatchApi.class);
	}

	public static BattleApi getGameService() {
		return ApiFactory.create(BattleApi.class);
	}

	public static AccountService getAccountService() {
		return ApiFactory.create(AccountService.class);
	}

	public static PersonalService getPersonalService() {
		return ApiFactory.create(PersonalService.class);
	}
	
	public static PushApi getPushService(){
		return ApiFactory.create(PushApi.class);
	}
	
	public static ChampionshipApi getChampionshipService(){
		return ApiFactory.create(ChampionshipApi.class);
	}

    public static UserCenterService getUserCenterService() {
        return ApiFactory.create(UserCenterService.class);
    }

    public static MessageApi getMessageService() {
        return ApiFactory.create(MessageApi.class);
    }

    public static FriendApi getFriendsService() {
        return ApiFactory.create(FriendApi.class);
    }

    public static RankApi getGlobalRankService() {
        return ApiFactory.create(RankApi.class);
    }

    public static SettingApi getSettingService() {
        return ApiFactory.create(SettingApi.class);
    }
}
