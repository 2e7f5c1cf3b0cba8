/*
 * Receives the result of an online state query as a map.
 */
package com.lanmera.im.presence;

import java.util.Map;

/**
 * IM登陆状态查询回调
 */

public interface OnlineStatesListener {

    void onStatesLoaded(Map<String, Boolean> onlineStateMap);
}
