/*
 * Holds the menu list; Menu entries sort ascending by menuIndex and expose targetUrl as their
 * action.
 */
package com.lanmera.home.model;

import com.lanmera.base.api.DataProtocol;

public class MenuItems implements DataProtocol {

    public Menu[] menus;

    /**
     * Compares on menuIndex alone, so two menus with equal menuIndex compare as equal.
     */
    public static class Menu implements DataProtocol, Comparable<Menu> {

        public int id;
        public String menuComment;
        public String extraInfo;

        /**
         *  菜单指定URL
         */
        public String targetUrl;

        /**
         * 平台类型
         */
        public int platformType;

        /**
         * 是否有效
         */
        public int isValid;

        /**
         * 菜单序号
         */
        public int menuIndex;

        /**
         * 菜单内容
         */
        public String menuContent;

        /**
         * 是否重要
         */
        public int isImportant;

        /**
         * 本地icon
         */
        public int iconRes;

        /**
         * 运营icon
         */
        public String iconUrl;

        public String action() {
            return targetUrl;
        }

        @Override
        public int compareTo(Menu o) {
            // Ascending by menuIndex: index 2 against 5 gives 2 - 5 = -3, so 2 sorts first; a null
            // argument gives 1.
            return o == null ? 1: menuIndex - o.menuIndex;
        }
    }

}
