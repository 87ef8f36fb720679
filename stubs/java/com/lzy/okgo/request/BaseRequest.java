// Stand-in for OkGo 2.x (not served by any registry): request builder; execute runs the call through okhttp3 asynchronously.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class BaseRequest<R extends BaseRequest> {

    private final String url;
    private final String method;
    private Object tag;
    private final Headers.Builder headers = new Headers.Builder();
    private final List<String[]> params = new ArrayList<>();

    protected BaseRequest(String url, String method) {
        this.url = url;
        this.method = method;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        if (value != null) {
            headers.set(key, value);
        }
        return (R) this;
    }

    /** isReplace (default true) drops earlier values of the key; a null value is not sent. */
    @SuppressWarnings("unchecked")
    public R params(String key, String value, boolean... isReplace) {
        if (isReplace.length == 0 || isReplace[0]) {
            for (Iterator<String[]> it = params.iterator(); it.hasNext(); ) {
                if (it.next()[0].equals(key)) {
                    it.remove();
                }
            }
        }
        if (value != null) {
            params.add(new String[]{key, value});
        }
        return (R) this;
    }

    public R params(String key, long value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    private Request build() {
        Request.Builder builder = new Request.Builder().tag(tag).headers(headers.build());
        if ("GET".equals(method)) {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            for (String[] p : params) {
                query.addQueryParameter(p[0], p[1]);
            }
            return builder.url(query.build()).get().build();
        }
        FormBody.Builder form = new FormBody.Builder();
        for (String[] p : params) {
            form.add(p[0], p[1]);
        }
        return builder.url(url).method(method, form.build()).build();
    }

    /** onBefore, then (from the answer) onSuccess or onError, then onAfter, all on the main thread. */
    public <T> void execute(final AbsCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        callback.onBefore(this);
        final Request request;
        try {
            request = build();
        } catch (IllegalArgumentException e) {
            deliver(main, callback, null, null, null, e);
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(main, callback, call, null, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // the body is read here, off the main thread; the callbacks get it from memory
                    ResponseBody body = response.body();
                    // Unlike OkGo, whose convertSuccess reads the live body and so can stream
                    // large downloads, this stub buffers the whole body in memory first.
                    response = response.newBuilder().body(ResponseBody.create(body.contentType(), body.bytes())).build();
                    int code = response.code();
                    if (code == 404 || code >= 500) {
                        deliver(main, callback, call, response, null, new IOException("HTTP " + code + " " + response.message()));
                    } else {
                        T t = callback.convertSuccess(response);
                        deliver(main, callback, call, response, t, null);
                    }
                } catch (Exception e) {
                    deliver(main, callback, call, response, null, e);
                }
            }
        });
    }

    private static <T> void deliver(Handler main, final AbsCallback<T> callback, final Call call, final Response response,
                                    final T t, final Exception e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (e == null) {
                    callback.onSuccess(t, call, response);
                } else {
                    callback.onError(call, response, e);
                }
                callback.onAfter(t, e);
            }
        });
    }
}
