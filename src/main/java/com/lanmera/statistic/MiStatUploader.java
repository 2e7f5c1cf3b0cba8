package com.lanmera.statistic;

import com.google.b.q;
import com.lanmera.account.AccountManager;
import com.lanmera.app.AppUtils;
import com.lanmera.common.util.EncodeUtils;
import com.lanmera.common.util.Logger;
import com.xiaomi.statistic.sdk.e;
import com.xiaomi.statistic.sdk.g;
import com.xiaomi.statistic.sdk.i;

import java.util.ArrayList;

import okhttp3.ab;
import okhttp3.w;
import okhttp3.z;

/**
 * Posts statistic events as form data to /track/data with the current account's bearer token.
 */
public class MiStatUploader implements i {
    private static boolean useStaging = false;
    private static w client;

    public MiStatUploader() {
        // client is static, so each new instance replaces the client shared by every instance.
        client = new w();
    }

    private String getBaseUrl() {
        // useStaging is private, starts false and is never assigned, so the API url from AppUtils
        // is always used.
        if (useStaging) {
            return "http://staging.api.example";
        }
        return AppUtils.getApiUrl();
    }

    /**
     * A batch whose first event has no request.events array is sent event by event, and only the
     * last upload's result is returned.
     */
    @Override
    public g a(ArrayList<e> arrayList) {
        g error = null;

        // events without a batched "events" array are uploaded one by one
        if (isSingleEvent(arrayList.get(0))) {
            for (int i = 0; i < arrayList.size(); i++) {
                error = a(arrayList.get(i));
            }
        } else {
            String json = StatisticReporter.toJson(arrayList);
            error = uploadEvent(json);
        }

        return error;
    }

    /**
     * Any parse failure counts as a single event, so a malformed payload is never sent as a batch.
     */
    private boolean isSingleEvent(e event) {
        boolean isSingle = true;
        try {
            if (new q().a(event.a()).l().c("request").b("events") != null) isSingle = false;
        } catch (Exception igNore) {
        }

        return isSingle;
    }

    @Override
    public boolean a() {
        return true;
    }

    @Override
    public g a(e event) {
        String json = event.a();
        return uploadEvent(json);
    }

    /**
     * @param json event json to post.
     * @return the http code and response text, or -2000 and the stack trace on failure
     */
    private g uploadEvent(String json) {
        g error = null;
        try {
            z request;
            // The JSON is encoded from its UTF-8 bytes and sent in the "data" field alongside
            // from=android.
            String content = EncodeUtils.encode(json.getBytes("utf-8"));
            okhttp3.q.a_2 formBuilder = new okhttp3.q.a_2();
            formBuilder.a("data", content);

            Logger.d("MiStatBWUploader", "event:" + json);

            formBuilder.a("from", "android");

            request = new z.a_2()
                    .a(getBaseUrl() + "/track/data")
                    .b("Authorization", "Bearer " + AccountManager.getInstance().getToken())
                    .a(formBuilder.a())
                    .b();

            ab response = client.a(request).a();
            response.close();
            Logger.e("MiStatBWUploader", "response code: " + response.c() + " and response string is " + response.e());
            error = new g(response.c(), response.e());
        } catch (Exception ex) {
            Logger.e("MiStatBWUploader", "uploadEvent error: " + com.google.common.base.Throwables.getStackTraceAsString(ex));
            error = new g(-2000, com.google.common.base.Throwables.getStackTraceAsString(ex));
        }
        return error;
    }

}
