package com.mi.mimsgsdk.service.aidl;

import android.os.RemoteException;

import java.util.Map;

/**
 * Stand-in for the MiMsg SDK's presence answer (not served on Maven Central). The map holds a
 * state for each user id asked for; 2 is online.
 */
public interface IGuidsStateCallback {

    void onGuidsStateResponseSuccess(Map map) throws RemoteException;

    void onGuidsStateResponseFailed(int code, String msg) throws RemoteException;

    abstract class Stub implements IGuidsStateCallback {
    }
}
