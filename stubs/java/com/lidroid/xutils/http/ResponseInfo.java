// Stand-in for the xUtils 2 SDK (ResponseInfo), written for this app.
package com.lidroid.xutils.http;

import org.apache.http.Header;

/** The reply body in result; the reply headers, or null when the reply came from the GET cache. */
public class ResponseInfo<T> {
    public final T result;
    private final Header[] headers;

    ResponseInfo(Header[] headers, T result) {
        this.headers = headers;
        this.result = result;
    }

    public Header[] getAllHeaders() {
        return headers;
    }
}
