/*
 * Posts statistics events over HTTP. a(ArrayList) either sends each event on its own or merges the
 * batch into one JSON array. Both paths end in uploadEvent, which encodes the JSON, posts it as a
 * form to the base URL plus /track/data with the account's bearer token, and returns a g holding
 * the status code and text. The client is static and each constructor call replaces it, so every
 * instance uses the most recently built one.
 */
package com.lanmera.statistic;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lanmera.account.AccountManager;
import com.lanmera.app.AppUtils;
import com.lanmera.common.util.EncodeUtils;
import com.lanmera.common.util.Logger;
import com.xiaomi.statistic.sdk.e;
import com.xiaomi.statistic.sdk.g;
import com.xiaomi.statistic.sdk.i;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MiStatUploader implements i {
    private static boolean useStaging = false;
    private static OkHttpClient client;

    public MiStatUploader() {
        client = new OkHttpClient();
    }

    private String getBaseUrl() {
        if (useStaging) {
            return "http://staging.api.example";
        }
        return AppUtils.getBaseUrl();
    }

    @Override
    public g a(ArrayList<e> arrayList) {
        g error = null;

        // events without a batched "events" array are uploaded one by one
        if (isSingleEvent(arrayList.get(0))) {
            for (int i = 0; i < arrayList.size(); i++) {
                // Each result overwrites the previous one, so only the last upload's outcome is
                // returned: codes 500, 200 give 200.
                error = a(arrayList.get(i));
            }
        } else {
            // the batch goes as one JSON array of the events' own JSON
            JsonArray batch = new JsonArray();
            for (e event : arrayList) {
                batch.add(new JsonParser().parse(event.a()));
            }
            error = uploadEvent(batch.toString());
        }

        return error;
    }

    private boolean isSingleEvent(e event) {
        boolean isSingle = true;
        try {
            // A missing "request" object makes the chained call throw. That exception, like
            // non-object or malformed JSON, is swallowed and leaves the event single.
            if (new JsonParser().parse(event.a()).getAsJsonObject().getAsJsonObject("request").getAsJsonArray("events") != null) isSingle = false;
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
            Request request;
            // The form carries the encoded UTF-8 bytes as "data", plus "from" set to "android".
            String content = EncodeUtils.encode(json.getBytes("utf-8"));
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("data", content);

            Logger.d("MiStatBWUploader", "event:" + json);

            formBuilder.add("from", "android");

            request = new Request.Builder()
                    .url(getBaseUrl() + "/track/data")
                    .header("Authorization", "Bearer " + AccountManager.getInstance().getToken())
                    .post(formBuilder.build())
                    .build();

            Response response = client.newCall(request).execute();
            // Closing at once releases the connection. Code and message come from the status line
            // and stay readable afterwards, while the body is never read.
            response.close();
            Logger.e("MiStatBWUploader", "response code: " + response.code() + " and response string is " + response.message());
            error = new g(response.code(), response.message());
        } catch (Exception ex) {
            Logger.e("MiStatBWUploader", "uploadEvent error: " + com.google.common.base.Throwables.getStackTraceAsString(ex));
            // -2000 marks a local failure, such as an encoding or network exception, rather than
            // an HTTP status.
            error = new g(-2000, com.google.common.base.Throwables.getStackTraceAsString(ex));
        }
        return error;
    }

}
