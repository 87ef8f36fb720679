// Stand-in for OkGo 2.x (not served by any registry): GET, params in the query string.
package com.lzy.okgo.request;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url, "GET");
    }
}
