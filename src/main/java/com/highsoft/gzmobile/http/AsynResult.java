/*
 * Carries the outcome of a background HTTP call back to the UI thread, together with the handler
 * and progress dialog it belongs to. The outcome is a response, an exception, or both.
 * handlerHttpServiceResponse first dismisses the dialog, then routes the exception to
 * onHttpServiceError and the response to onHttpServiceFinished. HttpService only builds results
 * holding one of the two, so only one callback runs.
 */
package com.highsoft.gzmobile.http;

import android.app.ProgressDialog;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.json.JSONException;

/**
 * Http通讯异步任务执行完后，存放输出结果的实体。
 * 每个实体对象都携带输出的结果和输出结果的处理对象。
 *
 */
public class AsynResult {

    private HttpResponse httpResponse;
    private ProgressDialog progressDialog;
    private HttpServiceHandler handler;
    private Exception exception;
    
    public AsynResult(HttpServiceHandler handler, HttpResponse httpResponse,
    		ProgressDialog progressDialog)
    {
    	this(handler, httpResponse, progressDialog, (Exception) null);
    }
    
    public AsynResult(HttpServiceHandler handler, ProgressDialog progressDialog,
            Exception e)
    {
    	this(handler, null, progressDialog, e);
    }
    
    /**
     * Also copies params onto the handler, so the handler sees the caller's params before its
     * callbacks run. Passing null clears any params left from an earlier call on a reused handler.
     */
    public AsynResult(HttpServiceHandler handler, HttpResponse httpResponse,
            ProgressDialog progressDialog, HashMap<String, Object> params)
    {
    	this(handler, httpResponse, progressDialog);
		// The handler must be non-null here, since setParams is called on it directly.
		getHandler().setParams(params);
    }
    
    public AsynResult(HttpServiceHandler handler, HttpResponse httpResponse,
            ProgressDialog progressDialog, Exception e)
    {
        this.handler = handler;
        this.httpResponse = httpResponse;
        this.progressDialog = progressDialog;
        this.exception = e;
    }
    
    /**
     * The two checks are independent, so a result built with both an exception and a response
     * would trigger both callbacks, error first.
     */
    public void handlerHttpServiceResponse() throws ParseException, JSONException, IOException {
        if(getProgressDialog() != null) {
            getProgressDialog().cancel();
        }
        
        if(getException() != null) {
            getHandler().onHttpServiceError(getException());
        }
        
        if(getHttpResponse() != null) {
            getHandler().onHttpServiceFinished(getHttpResponse());
        }
    }

    public HttpResponse getHttpResponse() {
        return httpResponse;
    }

    public Exception getException() {
        return exception;
    }
    
    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public HttpServiceHandler getHandler() {
        return handler;
    }
}
