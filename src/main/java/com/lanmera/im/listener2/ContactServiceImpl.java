/*
 * Answers online-state queries through ApiServices' online-state service. A single query reports
 * one boolean to an OnlineStateChangeListener. A batch query sends the ids as a JSON array string
 * and passes the returned id-to-state map to an OnlineStatesListener. On a null response, an error
 * code or a failure, the listener is never called and the outcome is only logged.
 */
package com.lanmera.im.listener2;

import com.google.gson.JsonArray;
import com.lanmera.common.api.ApiCallback2;
import com.lanmera.base.api.Pack;
import com.lanmera.common.util.Logger;
import com.lanmera.im.model.BatchOnlineState;
import com.lanmera.im.model.SingleOnlineState;
import com.lanmera.im.presence.OnlineStateChangeListener;
import com.lanmera.im.presence.OnlineStatesListener;
import com.lanmera.im.protocol.session.OnlineStateQuery;
import com.lanmera.im.service.ApiServices;

import java.util.Set;

public class ContactServiceImpl implements OnlineStateQuery {

    void log(String fmt, Object... args) {
        Logger.debug("TencentContactServiceImpl", String.format(fmt, args));
    }

    /**
     * Reports the server's isOnline flag with the caller's userId. A null listener is allowed and
     * just skips the callback.
     */
    @Override
    public void queryOnlineState(final String userId, final OnlineStateChangeListener listener) {

            ApiServices.getOnlineStateService().querySingleOnlineState(userId).enqueue(new ApiCallback2<Pack<SingleOnlineState>>() {
            @Override
            public void onSuccess(Pack<SingleOnlineState> pack) {
                if (pack != null && pack.isSuccess() && pack.data() != null) {
                    log("querySingleOnline from server,userId = %s,online state is =%s", userId,
                    String.valueOf(pack.data.isOnline));
                    if (listener != null) {

                        listener.onStateChanged(userId, pack.data.isOnline);
                    }
                } else {
                    if (pack != null) {
                        log("query single online is ok,but result is fail,code=%d,msg=%s", pack.code, pack.msg);
                    }
                }
            }

            @Override
            public void onFailure(Pack<SingleOnlineState> pack) {
                if (pack != null) {
                    log("query single online onfail,code =%d,msg=%s", pack.code, pack.msg);
                } else {
                    log("query single oneline state on fail,and result is null");
                }
            }
        });
    }

    /**
     * A null or empty pairs map counts as no result and nothing is delivered, so ContactService's
     * cache and subscribers stay unchanged.
     */
    @Override
    public void queryBatchOnlineState(Set<String> userIds, final OnlineStatesListener listener) {
        String ids = serializeIds(userIds);
        ApiServices.getOnlineStateService().queryBatchOnlineState(ids).enqueue(new ApiCallback2<Pack<BatchOnlineState>>() {
            @Override
            public void onSuccess(Pack<BatchOnlineState> pack) {
                if (pack == null) {
                    log("queryBatchOnline onresponse result is null");
                } else {

                    if (pack.isSuccess() && pack.data() != null) {
                        if (pack.data.pairs != null && !pack.data.pairs.isEmpty()) {
                            log("%s", pack.data.pairs.toString());
                            if (listener != null) {
                                listener.onStatesLoaded(pack.data.pairs);
                            }
                        }
                    } else {
                        log("query batch online state fail,code = %d,msg=%s", pack.code, pack.msg);
                    }
                }

            }

            @Override
            public void onFailure(Pack<BatchOnlineState> pack) {

                if (pack == null) {
                    log("queryBatchOnline onfail result is null");
                } else {
                    log("query batch online state fail,code = %d,msg=%s", pack.code, pack.msg);
                }
            }
        });
    }

    /**
     * Produces compact JSON in set iteration order, e.g. ids a and b become ["a","b"]. For a
     * HashSet, that order is not fixed.
     */
    private String serializeIds(Set<String> ids) {
        JsonArray ary = new JsonArray();
        for(String id:ids){
            ary.add(id);
        }
        return ary.toString();
    }
}
