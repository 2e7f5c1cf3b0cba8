/*
 * Requests the drawer menus through the home data service's asynchronous call and hands a
 * successful response to the presenter. Failures are ignored, so the drawer keeps its current
 * menus. setPresenter must be called before loadMenus.
 */
package com.lanmera.home.presenter;

import com.lanmera.base.ServiceLocator;
import com.lanmera.common.api.ApiCallback2;
import com.lanmera.home.model.MenuItems;

public class MenuLoader {
    private MenuPresenter presenter;

    public void setPresenter(MenuPresenter presenter) {
        this.presenter = presenter;
    }

    public void loadMenus() {
        ServiceLocator.getHomeDataService()
                .reqMenus()
                .enqueue(new ApiCallback2<MenuItems>() {
                    @Override
                    public void onSuccess(MenuItems response) {
                        presenter.onMenusLoaded(response);
                    }

                    @Override
                    public void onFailure(MenuItems response) {

                    }
                });
    }
}
