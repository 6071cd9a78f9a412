// Stand-in for the xUtils 2 SDK (HttpRequest.HttpMethod), written for this app.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod { GET, POST }
}
