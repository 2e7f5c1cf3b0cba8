/*
 * Answers online-state queries for one user or for a set through
 * MsgSdkManager.getGuidsOnlineStateAsync. Both paths send the ids as an array and receive, through
 * an IGuidsStateCallback stub, a Map from user id to an integer state. A state of 2 counts as
 * online and any other value as offline. Results go to the caller's listener from that callback;
 * SDK failures are only logged and the listener is not called.
 */
package com.lanmera.im;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.mi.mimsgsdk.MsgSdkManager;
import com.mi.mimsgsdk.service.aidl.IGuidsStateCallback;
import com.lanmera.im.presence.OnlineStateChangeListener;
import com.lanmera.im.presence.OnlineStatesListener;
import com.lanmera.im.protocol.session.OnlineStateQuery;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class OnlineStateQuerier  implements OnlineStateQuery {
    private MsgSdkManager sdkManager;

    /**
     * The manager is fixed at construction; MiImManager passes the one its init created.
     */
    public OnlineStateQuerier(MsgSdkManager sdkManager){
        this.sdkManager = sdkManager;
    }

    private void logDebug(String text){
        Log.d("ImManager",text);
    }

    @Override
    public void queryOnlineState(final String userId,final OnlineStateChangeListener listener) {
        // A null or empty id starts no query, and the listener is never called.
        if(!TextUtils.isEmpty(userId)) {
            String[] userIds = new String[]{userId};
            sdkManager.getGuidsOnlineStateAsync(userIds, new IGuidsStateCallback.Stub(){
                        @Override
                        public void onGuidsStateResponseSuccess(Map map) throws RemoteException {
                            // A null or empty response, or one without this user, is reported as
                            // offline rather than left unanswered.
                            if(map == null || map.isEmpty()){
                                logDebug("query single online state ,but response map is empty!!!");
                                listener.onStateChanged(userId,false);
                                return;
                            }
                            Object temp = map.get(userId);
                            if(temp == null){
                                listener.onStateChanged(userId,false);
                                return;
                            }
                            // The value is unboxed from Integer. Example: {"u1": 2} reports u1
                            // online, and {"u1": 1} reports it offline.
                            int state = (Integer) temp;
                            logDebug("query single online state ,userId ="+userId+",state="+state);
                            if(state == 2){
                                listener.onStateChanged(userId,true);
                            }else{
                                listener.onStateChanged(userId,false);
                            }
                        }

                        @Override
                        public void onGuidsStateResponseFailed(int i, String s) throws RemoteException {
                            Log.e("ImManager", "query single MiXun user online state fail,errorCode=" + i + ",msg=" + s);
                        }
                    });
        }
    }

    @Override
    public void  queryBatchOnlineState(Set<String> userIds, final OnlineStatesListener listener) {
        if(userIds != null && !userIds.isEmpty()){
            String[] ids = toArray(userIds);
            sdkManager.getGuidsOnlineStateAsync(ids, new IGuidsStateCallback.Stub(){
                @Override
                public void onGuidsStateResponseSuccess(Map map) throws RemoteException {
                    // Unlike the single query, an empty response returns without calling the
                    // listener.
                    if(map == null || map.isEmpty()){
                        logDebug("query  batch online state ,but map is empty!!!");
                        return;
                    }
                    // Every returned id gets an entry, so {"a": 2, "b": 0} becomes {a=true,
                    // b=false}. Ids missing from the response get no entry.
                    ArrayMap<String,Boolean> userStateMap = new ArrayMap<String,Boolean>(8);
                    Set<Map.Entry> entries = map.entrySet();
                    for(Map.Entry entry : entries){
                        String userId = (String)entry.getKey();
                        int  state = (int)entry.getValue();

                        userStateMap.put(userId,state==2);
                        if(state == 2){
                            logDebug("query  batch online state ,userId ="+userId+" is online");
                        }
                    }
                    // The response map is emptied after copying; the listener receives only the
                    // new ArrayMap.
                    map.clear();
                    listener.onStatesLoaded(userStateMap);
                }

                @Override
                public void onGuidsStateResponseFailed(int i, String s) throws RemoteException {
                    Log.e("ImManager", "query batch MiXun user online state fail,errorCode=" + i + ",msg=" + s);
                }
            });
        }
    }

    /**
     * Copies the set into an array of the same size, in the set's iteration order.
     */
    private String[] toArray(Set<String> userIds){
        Iterator<String> iterator = userIds.iterator();
        String[] array = new String[userIds.size()];
        int index = 0;
        while(iterator.hasNext()){
            String userId = iterator.next();
            array[index]=userId;
            index++;
        }
        return array;
    }
}
