// Stand-in for OkGo 2.x (not served by any registry): POST, params as a form body.
package com.lzy.okgo.request;

public class PostRequest extends BaseRequest<PostRequest> {

    public PostRequest(String url) {
        super(url, "POST");
    }
}
