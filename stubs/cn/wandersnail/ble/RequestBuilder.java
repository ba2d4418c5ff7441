/* Stand-in for EasyBLE (README): builds a Request. */
package cn.wandersnail.ble;

import cn.wandersnail.ble.callback.MtuChangeCallback;

public class RequestBuilder {
    final Request request;

    RequestBuilder(Request request) {
        this.request = request;
    }

    public RequestBuilder setCallback(MtuChangeCallback callback) {
        request.callback = callback;
        return this;
    }

    public RequestBuilder setTag(String tag) {
        request.tag = tag;
        return this;
    }

    public Request build() {
        return request;
    }
}
