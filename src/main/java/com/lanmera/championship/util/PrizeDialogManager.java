/*
 * Fetches prize popup info and shows a PrizeDialog at most once per process, when the server
 * reports the popup as not yet shown. The shown flag, the pending request and the live dialog are
 * static and shared by all callers. dismiss cancels the request and closes the dialog but leaves
 * shown set, so later show calls return at once.
 */
package com.lanmera.championship.util;

import android.content.Context;
import android.view.View;

import com.lanmera.base.ServiceLocator;
import com.lanmera.base.mvp.result.PackHandler;
import com.lanmera.championship.stat.StatParams;
import com.lanmera.championship.stat.StatParamsMapper;
import com.lanmera.common.api.ApiCall;
import com.lanmera.router.core.Router;
import com.lanmera.statistic.StatisticReporter;

import java.util.Map;

public class PrizeDialogManager {

  private static ApiCall request;
  private static PrizeDialog dialog;
  private static boolean shown;

  public static void show(Context context) {
    if (shown) {
      return;
    }

    request = ServiceLocator.getChampionshipService().prizeDialogInfo().enqueue(new PackHandler<PrizePopUpInfo>() {
      @Override
      protected void onSuccess2(PrizePopUpInfo result) {
        handleResult(result);
      }

      @Override
      protected void onError(String error) {

      }

      protected void handleResult(PrizePopUpInfo result) {
        // The dialog is displayed when the server's isShown is false. Only this branch sets the
        // flag, and it does so before the dialog appears.
        if(!result.shown){
          shown = true;
          dialog = new PrizeDialog(context);
          dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Tapping the image opens the schema sent by the server, then logs the click.
              Router.navigate(result.schema);
              reportClick();
            }
          });
          dialog.setImageUrl(result.backgroundUrl);
          dialog.show();
          // Logs an impression with only remark set; the other StatParams fields are sent as empty
          // strings or null.
          Map<String , String> map= StatParamsMapper.toMap(new StatParams().setRemark("获奖"));
          StatisticReporter.report("奖品赛通用弹窗", "READY", map);
        }
      }

      @Override
      protected void onFinish() {

      }
    });
  }

  private static void reportClick() {

    StatisticReporter.report("CLICK", null,
        "奖品赛通用弹窗立刻领奖按钮", "btn",
        "奖品赛通用弹窗", "奖品赛通用弹窗", null);
  }

  public static void dismiss() {
    if (request != null && !request.isCanceled()) {
      request.cancel();
    }
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }
  }
}
