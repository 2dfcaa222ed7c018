/*
 * Wraps one form POST with AsyncHttpClient; a subclass supplies OnSuccess and OnFailure, and the
 * response text is wrapped in a ResultState before either is called.
 */
package com.ralsaren.smarttaillight.common;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * One server call: post() sends the form, and the answer's text comes back on the calling
 * thread's looper through OnSuccess, or OnFailure when the request fails.
 */
public abstract class HttpTool {
    private Context context;
    /**
     * Shared with subclasses so that their callbacks can parse the response text into model
     * classes.
     */
    protected Gson gson = new Gson();

    public HttpTool(Context context) {
        this.context = context;
    }

    public void post(String url, RequestParams params) {
        // A new client is built for every call, so no settings or state carry over from one post
        // to the next.
        new AsyncHttpClient().post(context, url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                OnSuccess(new ResultState(responseString));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only the response text reaches OnFailure; the status code and the throwable are
                // dropped here.
                OnFailure(new ResultState(responseString));
            }
        });
    }

    protected abstract void OnSuccess(ResultState resultState);

    protected abstract void OnFailure(ResultState resultState);

    public static class ResultState {
        private String content;

        public ResultState(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }
}
