/*
 * Fetches the home main data asynchronously and hands the outcome to the HomePresenter given
 * through setListener. Both callbacks dereference that listener, so it must be set before
 * loadHomeData.
 */
package com.lanmera.home.presenter;

import com.lanmera.base.ServiceLocator;
import com.lanmera.common.api.ApiCallback2;
import com.lanmera.home.model.MainDataModel;

public class HomeDataLoader {

    private HomePresenter listener;

    public void setListener(HomePresenter presenter) {
        this.listener = presenter;
    }

    public void loadHomeData() {
        ServiceLocator.getHomeDataService().reqHomeData().enqueue(new ApiCallback2<MainDataModel>() {
            @Override
            public void onSuccess(MainDataModel result) {
                handleMainData(result);
            }

            @Override
            public void onFailure(MainDataModel result) {
                handleRefreshDone(result);
            }

            public void handleMainData(MainDataModel result) {
                // The model is passed on as received; the presenter treats a null model as "resume
                // the view".
                listener.onMainDataLoaded(result);
            }

            public void handleRefreshDone(MainDataModel result) {
                // The failure result is ignored, and the presenter shows its failure state.
                listener.onRefreshDone();
            }
        });
    }
}
