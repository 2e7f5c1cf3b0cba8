/*
 * Connects a DrawerView and a MenuLoader, registering itself back on each; both must be set before
 * start. start binds the current account user, shows two built-in menus the first time, then asks
 * the loader for menus. A loaded list is sorted by the natural order of its Menu entries and
 * replaces the drawer's list.
 */
package com.lanmera.home.presenter;

import com.google.common.collect.Lists;
import com.lanmera.account.AccountManager;
import com.lanmera.app.XgameApplication;
import com.lanmera.home.model.MenuItems;
import com.lanmera.migo.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MenuPresenter {
    private DrawerView view;
    private MenuLoader loader;

    private boolean menusLoaded;

    public void setView(DrawerView view) {
        this.view = view;
        view.setPresenter(this);
    }

    public void setLoader(MenuLoader loader) {
        this.loader = loader;
        loader.setPresenter(this);
    }

    public void onMenusLoaded(MenuItems menus) {
        if (menus != null) {
            // Arrays.asList is backed by the response array, so the sort also reorders menus.menus
            // itself.
            List<MenuItems.Menu> menuList = Arrays.asList(menus.menus);
            Collections.sort(menuList);
            view.setMenus(menuList);
        }
    }

    public void start() {
        view.bindUser(AccountManager.getInstance().getUser());

        // menusLoaded is set only by addDefaultMenus, so later starts skip the defaults but still
        // request menus.
        if (!menusLoaded){
            addDefaultMenus();
        }

        requestMenus();
    }

    public void requestMenus() {
        loader.loadMenus();
    }

    private void addDefaultMenus() {
        List<MenuItems.Menu> menus=Lists.newArrayList();

        MenuItems.Menu menu1=new MenuItems.Menu();
        menu1.iconRes= R.drawable.icon_invite_friend;
        menu1.menuContent= XgameApplication.getInstance().getResources().getString(R.string.invite_friend);
        menu1.targetUrl= "xgame://migo.com/invite#share";
        menus.add(menu1);

        MenuItems.Menu menu2=new MenuItems.Menu();
        menu2.iconRes=R.drawable.icon_slide_setting;
        menu2.menuContent=XgameApplication.getInstance().getResources().getString(R.string.setting);
        menu2.targetUrl="xgame://migo.com/settings";
        menus.add(menu2);

        view.setMenus(menus);
        menusLoaded = true;
    }

    public void setSidebarShown(boolean shown) {
        view.setSidebarShown(shown);
    }
}
