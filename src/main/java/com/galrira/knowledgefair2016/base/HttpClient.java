/*
 * Sends GET and POST requests asynchronously to paths under Config.url through one shared
 * AsyncHttpClient. The given handler receives the response after the call returns.
 */
package com.galrira.knowledgefair2016.base;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Config.url의 서버로 비동기 요청을 보냅니다. 모든 요청이 하나의 AsyncHttpClient를 씁니다.
 */
public class HttpClient {
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String path, RequestParams params, AsyncHttpResponseHandler handler) {
        // Config.url is read on every call, so changing it, as StartApp does, redirects every
        // later request.
        client.get(Config.url + path, params, handler);
    }

    public static void post(String path, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(Config.url + path, params, handler);
    }
}
