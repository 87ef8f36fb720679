// Stand-in for OkGo 2.x (not served by any registry): DELETE, params as a form body.
package com.lzy.okgo.request;

public class DeleteRequest extends BaseRequest<DeleteRequest> {

    public DeleteRequest(String url) {
        super(url, "DELETE");
    }
}
