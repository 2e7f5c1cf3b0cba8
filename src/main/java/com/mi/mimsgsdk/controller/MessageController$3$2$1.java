package com.mi.mimsgsdk.controller;

import android.os.AsyncTask;

/**
 * Starts the video upload from a background thread once the thumbnail upload has succeeded.
 */
class MessageController$3$2$1 extends AsyncTask<Void, Void, Void> {
    final MessageController$3$2 this$2;

    MessageController$3$2$1(MessageController$3$2 callback) {
        this.this$2 = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return this.runVideoUploadInBackground(params);
    }

    protected Void runVideoUploadInBackground(Void... params) {
        MessageController$3.access$3800(this.this$2.this$1);
        return null;
    }
}
