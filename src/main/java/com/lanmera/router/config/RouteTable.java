package com.lanmera.router.config;

import android.content.Context;

import com.lanmera.router.core.Router;

import java.util.HashMap;
import java.util.Map;

/**
 * Scheme模式路由
 */
public class RouteTable {

	//root items
	public static Map<String,String> routes;

	/**
	 * 注册全部路由并交给Router初始化
	 */
	public static void initRoutes(Context context,String scheme,String host){
		addRoute("","","xgame://migo.com/profile",
				"com.lanmera.personal.profile.view.ProfileActivity");
		addRoute("","","xgame://migo.com/championship/detail",
				"com.lanmera.championship.guide.GameGuideActivity");
		addRoute("","","xgame://migo.com/rank/all",
				"com.lanmera.championship.rank.ChampionshipRanksActivity");
		addRoute("","","xgame://migo.com/game/result",
				"com.lanmera.championship.result.GameResultActivity");
		addRoute("","","xgame://migo.com/fast_fighting",
				"com.lanmera.home.ui.act.FastFightingActivity");
		addRoute("","","xgame://migo.com/home",
				"com.lanmera.home.ui.act.HomeActivity");
		addRoute("","","xgame://migo.com/contacts",
				"com.lanmera.friends.view.ContactsActivity");
		addRoute("","","xgame://migo.com/search",
				"com.lanmera.friends.view.SearchActivity");
		addRoute("","","xgame://migo.com/recent_opponent",
				"com.lanmera.friends.view.MatchUsersActivity");
		// The "#friends" fragment is kept verbatim as part of the key text.
		addRoute("","","xgame://migo.com/invite#friends",
				"com.lanmera.friends.view.InviteActivity");
		addRoute("","","xgame://migo.com/message/friend_request",
				"com.lanmera.friends.view.FriendRequestsActivity");
		addRoute("","","xgame://migo.com/editprofile",
				"com.lanmera.usercenter.edit.EditProfileActivity");
		addRoute("","","xgame://migo.com/image/choose",
				"com.lanmera.usercenter.edit.ChooseUploadImageActivity");
		addRoute("","","xgame://migo.com/login",
				"com.lanmera.usercenter.login.activity.LoginActivity");
		addRoute("","","xgame://migo.com/phonelogin",
				"com.lanmera.usercenter.login.activity.PhoneLoginActivity");
		addRoute("","","xgame://migo.com/personal/detail/editavatar",
				"com.lanmera.ui.activity.personal.EditAvatarActivity");
		addRoute("","","xgame://migo.com/personal/detail",
				"com.lanmera.ui.activity.personal.PersonalDetailActivity");
		addRoute("","","xgame://migo.com/about_us",
				"com.lanmera.ui.activity.AboutUsActivity");
		addRoute("","","xgame://migo.com/singlebattle/detail",
				"com.lanmera.ui.activity.SingleBattleDetailActivity");
		addRoute("","","xgame://migo.com/battle/result/single",
				"com.lanmera.ui.activity.SingleBattleResultActivity");
		//common webview
		addRoute("http","*","/*",
				"com.lanmera.ui.activity.CommonWebViewActivity");
		//global rank
		addRoute("","","xgame://migo.com/rank/single",
				"com.lanmera.globalrank.ui.GlobalRankActivity");
		//setting
		addRoute("","","xgame://migo.com/report/list",
				"com.lanmera.setting.ReportListActivity");
		addRoute("","","xgame://migo.com/feedback",
				"com.lanmera.setting.FeedbackActivity");
		addRoute("","","xgame://migo.com/permission",
				"com.lanmera.setting.PermissionActivity");
		addRoute("","","xgame://migo.com/blacklist",
				"com.lanmera.setting.BlackListActivity");
		addRoute("","","xgame://migo.com/report/reply",
				"com.lanmera.setting.ReportReplyActivity");
		addRoute("","","xgame://migo.com/settings",
				"com.lanmera.setting.SettingActivity");
		addRoute("","","xgame://migo.com/report/detail",
				"com.lanmera.setting.ReportDetailActivity");
		// The query with its %s placeholders is stored verbatim as part of the key.
		addRoute("","","xgame://migo.com/report?userId=%s&userName=%s&userHead=%s",
				"com.lanmera.setting.ReportActivity");
		// Message
		addRoute("","","xgame://migo.com/message/official",
				"com.lanmera.message.official.view.OfficialMessageActivity");
		addRoute("","","xgame://migo.com/messages",
				"com.lanmera.message.list.MessageListActivity");
		addRoute("","","xgame://migo.com/stranger_list",
				"com.lanmera.message.list.StrangerMessageListActivity");
		addRoute("","","xgame://migo.com/chat",
				"com.lanmera.message.chat.view.ChatActivity");
		addRoute("","","xgame://migo.com/image/preview",
				"com.lanmera.message.chat.ImagePreviewActivity");
		// These two paths differ only in the last segment, /6 and /3, so they are separate keys
		// mapping to different activities.
		addRoute("","","xgame://migo.com/battle/single/6",
				"com.lanmera.game.single.SingleGameCocosActivity");
		addRoute("","","xgame://migo.com/battle/single/3",
				"com.lanmera.game.single.SingleGameSutoActivity");
		addRoute("","","xgame://migo.com/battle/match",
				"com.lanmera.game.battle.match.MatchActivity");
		addRoute("","","xgame://migo.com/battle/result",
				"com.lanmera.game.battle.result.BattleResultActivity");
		addRoute("","","xgame://migo.com/battle/cocos/portrait",
				"com.lanmera.game.battle.game.BattlePortraitModeActivity");
		addRoute("","","xgame://migo.com/battle/cocos/landscape",
				"com.lanmera.game.battle.game.BattleLandscapeModeActivity");
		// Called last, so Router receives the map with every entry above already added.
		Router.init(context,scheme,host,routes);
	}

 	public static void addRoute(String origin,String fileValue,String orignValue,String nextOrigin){
		// Creates the shared map on first use; nothing here resets it, so calling initRoutes again
		// puts the same keys into the same map.
		if(routes == null){
			routes = new HashMap<>();
		}
		String key = "";
		// The prefix is added only for a non-empty origin whose lower case is not "null"; null, ""
		// or "NULL" leave the key as orignValue alone.
		if(origin != null && origin.length() > 0){
			String oChar = origin.toLowerCase();
			if(!"null".equals(oChar)){
				key = origin + ":" + "//" + fileValue;
			}
		}
		key = key + orignValue;
		// A repeated key replaces the earlier class name, since HashMap.put overwrites.
		routes.put(key,nextOrigin);
	}


}
