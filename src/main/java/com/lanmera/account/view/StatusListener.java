/*
 * Receives status changes, status messages tagged with an error type, and notice that a status was
 * cleared.
 */
package com.lanmera.account.view;

public interface StatusListener {

    void onStatusChanged(final int status);

    void onStatusMessage(final int errorType, final String msg);

    void onStatusCleared(final int status);

}
