package com.lanmera.championship.result;

import com.lanmera.app.XgameApplication;
import com.lanmera.base.ServiceLocator;
import com.lanmera.base.mvp.base.SimplePresenter;
import com.lanmera.common.util.AppVersionUtil;
import com.lanmera.common.util.DeviceUtil;
import com.lanmera.util.sign.SignUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads a championship score to migo/champGame/result, signed like the solo result, and hands
 * the server's answer to the view. While the upload runs the view shows its loading state; a
 * failure shows the failed state, whose retry uploads again.
 */
public class GameResultPresenter extends SimplePresenter<GameResultContract.ResultView>
        implements GameResultContract.ResultPresenter {

    @Override
    public void uploadScore(int result, int score, long costTime, int roundId, int gameId) {
        Map<String, String> params = new HashMap<>();
        params.put("version", AppVersionUtil.getVersionName(XgameApplication.getInstance()));
        params.put("result", String.valueOf(result));
        params.put("score", String.valueOf(score));
        params.put("costTime", String.valueOf(costTime));
        params.put("roundId", String.valueOf(roundId));
        params.put("gameId", String.valueOf(gameId));
        params.put("appSecret", SignUtils.getAppSecret());
        params.put("imei", DeviceUtil.getDeviceId(XgameApplication.getInstance()));
        // The signature covers appSecret, which is then left out of the request.
        params.put("sign", SignUtils.sign(params));
        params.remove("appSecret");

        showLoadingState();
        addRequest(ServiceLocator.getChampionshipService().getGameResult(params)
                .enqueue(new DataObserver<GameResult>() {
                    @Override
                    public void onDataLoaded(GameResult data) {
                        getView().onGameResult(data);
                    }

                    @Override
                    public void onErrorMessage(String message) {
                        getView().showMessage(message);
                    }
                }));
    }
}
