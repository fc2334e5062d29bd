// Stand-in for Fast Android Networking's request (not served here): sends through OkHttp, answers on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ANRequest {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client;
    private final String url;
    private final FormBody form;

    interface Answer {
        void onBody(String body);

        void onError(ANError error);
    }

    public static class PostRequestBuilder {
        private final OkHttpClient client;
        private final String url;
        private final FormBody.Builder form = new FormBody.Builder();

        public PostRequestBuilder(OkHttpClient client, String url) {
            this.client = client;
            this.url = url;
        }

        /**
         * A form field; a null value is sent empty.
         */
        public PostRequestBuilder addBodyParameter(String name, String value) {
            form.add(name, value == null ? "" : value);
            return this;
        }

        /**
         * This stub ignores the priority and returns the builder unchanged, while Fast Android
         * Networking uses it to order requests in its queue.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(client, url, form.build());
        }
    }

    private ANRequest(OkHttpClient client, String url, FormBody form) {
        this.client = client;
        this.url = url;
        this.form = form;
    }

    public void getAsString(StringRequestListener listener) {
        send(new Answer() {
            @Override
            public void onBody(String body) {
                listener.onResponse(body);
            }

            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    /**
     * The answer as JSON; a body that is not a JSON object is an error.
     */
    public void getAsJSONObject(JSONObjectRequestListener listener) {
        send(new Answer() {
            @Override
            public void onBody(String body) {
                try {
                    listener.onResponse(new JSONObject(body));
                } catch (JSONException e) {
                    listener.onError(new ANError(e.getMessage(), 0));
                }
            }

            @Override
            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    private void send(Answer answer) {
        Request request;
        try {
            request = new Request.Builder().url(url).post(form).build();
        } catch (RuntimeException e) {
            mainHandler.post(() -> answer.onError(new ANError(String.valueOf(e.getMessage()), 0)));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> answer.onError(new ANError(String.valueOf(e.getMessage()), 0)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                String body = response.body() == null ? "" : response.body().string();
                response.close();
                if (response.isSuccessful()) {
                    mainHandler.post(() -> answer.onBody(body));
                } else {
                    // The server's body becomes the error detail here, while the library keeps it
                    // as the error body and sets the detail to "responseFromServerError".
                    mainHandler.post(() -> answer.onError(new ANError(body, code)));
                }
            }
        });
    }
}
