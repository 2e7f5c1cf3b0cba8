package com.lanmera.ui.activity.invite.view;

/**
 * Events of a RefreshLoadLayout.
 */
public class RefreshLoadEvents {

    public interface RefreshLoadListener {
        /**
         * The user pulled the list down.
         */
        void onRefresh();

        /**
         * More items are wanted at the end of the list.
         */
        void onLoadMore();
    }
}
