// Stand-in for OkGo 2.x (not served by any registry): the request callback; all methods run on the main thread except convertSuccess.
package com.lzy.okgo.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    /** Runs on the request thread: turns the answer into the value handed to onSuccess. */
    public abstract T convertSuccess(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    public void onBefore(BaseRequest request) {
    }

    /** HTTP 404 and 5xx, network failures and failed conversions; response is null without an answer. */
    public void onError(Call call, Response response, Exception e) {
    }

    /** Last, after onSuccess (t set, e null) or onError (t null, e set). */
    public void onAfter(T t, Exception e) {
    }
}
