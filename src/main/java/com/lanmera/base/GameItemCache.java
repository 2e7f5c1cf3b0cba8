/*
 * Caches the games from the home data response, keyed by the game id as a string. The map is
 * published through an atomic reference. The first reader that finds no map fetches home data
 * synchronously, and refreshGames later swaps in a map built on a background thread from a list
 * already in hand. Each entry is a CachedGame, a snapshot of one MainDataModel.GameItem.
 */
package com.lanmera.base;

import com.google.common.collect.Lists;
import com.lanmera.account.AccountManager;
import com.lanmera.common.api.ApiCall;
import com.lanmera.common.api.ResponseParser;
import com.lanmera.common.util.ThreadUtils;
import com.lanmera.home.model.MainDataModel;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 缓存游戏信息
 */
public class GameItemCache {

    private static final GameItemCache INSTANCE = new GameItemCache();

    // 缓存游戏信息
    private static final AtomicReference<Map<String, CachedGame>> gameMapRef = new AtomicReference<Map<String, CachedGame>>();

    private static final Map<String, CachedGame> games = new HashMap<String, CachedGame>(1);

    private GameItemCache() {
    }

    public static GameItemCache getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores null; otherwise stores a new snapshot in the games map under the item's id,
     * replacing any entry with that id.
     */
    public void cacheGame(MainDataModel.GameItem gameItem) {
        if (null == gameItem) {

            return;
        }

        synchronized (this) {
            CachedGame cachedGame = CachedGame.fromGameItem(gameItem);
            games.put(gameItem.gameId + "", cachedGame);
        }
    }

    public CachedGame getGame(String gameId) {
        Map<String, CachedGame> gameMap = getGameMap();

        return null != gameMap ? gameMap.get(gameId) : null;
    }

    /**
     * Returns the live values view of the current map in list order, or null when no map could be
     * loaded.
     */
    public Collection<CachedGame> getAllGames() {
        Map<String, CachedGame> gameMap = getGameMap();
        return null != gameMap ? gameMap.values() : null;
    }

    /**
     * A null or empty list leaves the current map in place. Otherwise the map is rebuilt off the
     * calling thread, and readers see the old map until the new one is swapped in.
     */
    public void refreshGames(final List<MainDataModel.GameItem> items) {
        if (null == items || items.isEmpty()) {
            return;
        }
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                buildGameMap(items);
            }
        });
    }

    /**
     * Double-checked lazy load: the second read inside the lock stops two threads from both
     * fetching. The fetch blocks the caller while holding the lock. If it yields null (logged out,
     * empty reply or error), the reference stays null and the next call tries again.
     */
    public Map<String, CachedGame> getGameMap() {
        Map<String, CachedGame> gameMap = gameMapRef.get();
        if (null == gameMap) {
            synchronized (gameMapRef) {
                gameMap = gameMapRef.get();

                if (null == gameMap) {

                    gameMap = fetchGames();
                }
            }
        }
        return gameMap;
    }

    /**
     * 获取所有支持快速匹配的游戏.
     */
    public List<CachedGame> getQuickPlayGames() {
        // Unlike getGameMap this never fetches, so it returns null until some map has been loaded.
        Map<String, CachedGame> gameMap = gameMapRef.get();

        if (null == gameMap || gameMap.size() == 0) {

            return null;
        }
        List<CachedGame> quickPlayGames = Lists.newArrayList();
        for (Map.Entry<String, CachedGame> entry : gameMap.entrySet()) {
            CachedGame game = entry.getValue();
            // A game qualifies when its schema string contains the text quickPlay=1 anywhere.
            if (game.gameSchema.contains("quickPlay=1")) {
                quickPlayGames.add(game);
            }
        }

        return quickPlayGames;
    }

    private Map<String, CachedGame> fetchGames() {
        if (!AccountManager.getInstance().isLoggedIn()) {

            return null;
        }
        ApiCall<MainDataModel> call = ServiceLocator.getHomeDataService().reqHomeData();

        try {
            // Blocking call; any exception from the request or parsing is printed and becomes
            // null.
            MainDataModel data = ResponseParser.parse(call.execute());

            if (null == data || null == data.games || data.games.length == 0) {

                return null;
            }
            // buildGameMap also stores the map in gameMapRef, which is how a successful fetch
            // becomes visible to readers.
            return buildGameMap(Arrays.asList(data.games));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private Map<String, CachedGame> buildGameMap(List<MainDataModel.GameItem> games) {
        int gameCount = games.size();
        if (gameCount == 0) {
            return null;
        }
        // LinkedHashMap keeps list order. An id of 42 is keyed as "42"; if two items share an id,
        // the later snapshot wins but keeps the first one's position.
        Map<String, CachedGame> gameMap = new LinkedHashMap<String, CachedGame>(gameCount);
        for (MainDataModel.GameItem item : games) {
            gameMap.put(item.gameId + "", CachedGame.fromGameItem(item));
        }
        gameMapRef.getAndSet(gameMap);
        return gameMap;

    }

    public static class CachedGame implements Serializable {
        private static final long serialVersionUID = 1L;
        public final String title;
        public final String icon;
        public final String gameId;
        public final String gameUrl;
        public final String gameSchema;
        public final int gameOrient;
        public final String preloadResource;
        public final int gameType;
        public final int jsSdkVersion;

        /**
         * Defaults to 7 and is replaced only by a nonzero battle type: clientBattleType 0 on the
         * item gives 7, while 3 gives 3.
         */
        public int clientBattleType = 7;

        CachedGame(String title, String icon, String gameId, String gameUrl, String gameSchema, int gameOrient,
                   String preloadResource, int gameType, int gameBattleType, int gameJsSdk) {
            this.title = title;
            this.icon = icon;
            this.gameId = gameId;
            this.gameUrl = gameUrl;
            this.gameSchema = gameSchema;
            this.gameOrient = gameOrient;
            this.preloadResource = preloadResource;
            this.gameType = gameType;
            this.jsSdkVersion = gameJsSdk;
            if (gameBattleType != 0) {
                clientBattleType = gameBattleType;
            }
        }

        static CachedGame fromGameItem(MainDataModel.GameItem gameItem) {

            return new CachedGame(gameItem.title, gameItem.icon, gameItem.gameId + "", gameItem.gameUrl,
                    gameItem.gameSchema, gameItem.gameOrient, gameItem.preloadResource, gameItem.gameType,
                    gameItem.clientBattleType, gameItem.gameJsSdk);
        }
    }
}
