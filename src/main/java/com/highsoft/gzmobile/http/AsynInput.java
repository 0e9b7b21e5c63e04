/*
 * Bundles what one background HTTP call needs: the request to execute, the handler that gets its
 * outcome, the progress dialog to dismiss afterwards, and optional caller parameters. HttpService
 * builds one per call, and ServiceRequestTask reads it on the worker thread.
 */
package com.highsoft.gzmobile.http;

import android.app.ProgressDialog;

import java.util.HashMap;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Http通讯异步任务执行前，存放输入参数的实体。
 *
 */
public class AsynInput {
    private HttpServiceHandler handler;
    private HttpUriRequest request;
    private ProgressDialog progressDialog;
    private HashMap<String, Object> params; // 用户自定义参数。
    
    /**
     * This constructor leaves params null, and that null is later written onto the handler when a
     * response arrives.
     */
    public AsynInput(HttpServiceHandler handler, HttpUriRequest request,
            ProgressDialog progressDialog)
    {
        this.handler = handler;
        this.request = request;
        this.progressDialog = progressDialog;
    }
    
    public AsynInput(HttpServiceHandler handler, HttpUriRequest request,
            ProgressDialog progressDialog, HashMap<String, Object> params)
    {
        this(handler, request, progressDialog);
        this.params = params;
    }
    
    public HttpUriRequest getRequest() {
        return request;
    }
    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public HttpServiceHandler getHandler() {
        return handler;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

}
