/*
 * Sends HTTP requests, mostly POSTs to a service name appended to a base address, and hands each
 * outcome to an HttpServiceHandler on the UI thread. Every callService overload ends in the one
 * taking an HttpUriRequest and params. That overload shows a blocking spinner when a context is
 * given, wraps everything in an AsynInput and starts a ServiceRequestTask. doInBackground executes
 * the request with the shared HttpClient, and onPostExecute lets AsynResult dismiss the spinner
 * and dispatch to the handler. The String-name overloads differ only in the body they build: a
 * JSON string, a plain form, or a form with an extra MQ field first.
 */
package com.highsoft.gzmobile.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.widget.GDMAProgressDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1、提供访问远程服务器服务的功能。
 * 2、可以设置一个基础地址，所有的服务都以此地址为基础。
 * 3、以异步的请求方式来执行远程服务。
 * 4、可以为远程服务设置一个响应处理对象，在返回结果后对返回的数据进行处理。
 *
 */
public class HttpService {
    private String baseAddress;
    private HttpClient httpClient;
    private static HttpService instance = null;
    
    // 服务锁。
    private boolean svcLock;
    
    /**
     * Lazily creates one shared instance with an empty base address, so setBaseAddress must be
     * called before the service-name overloads build usable URLs.
     */
    public static HttpService getInstance(){
        if(instance==null){
            instance = new HttpService();
        }
        return instance;
    }
    
    public HttpService () {
        // With an empty base address, svcName has to be the complete URL.
        this("");
    }
    
    public HttpService (String baseAddress) {
        this.baseAddress = baseAddress;
        httpClient = getNewHttpClient();
        svcLock = false;
    }
    
    /**
     * Builds a client using HTTP/1.1, a UTF-8 content charset, 20-second connect and read
     * timeouts, and a thread-safe connection manager for http on port 80 and https on port 443.
     * The thread-safe manager lets the one client serve several tasks at once. If any step throws,
     * it falls back to a plain DefaultHttpClient without these settings.
     */
    public HttpClient getNewHttpClient() {
        DefaultHttpClient httpClient;
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            HttpConnectionParams.setConnectionTimeout(params, 20000);
            HttpConnectionParams.setSoTimeout(params, 20000);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            httpClient = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            httpClient = new DefaultHttpClient();
        }
        return httpClient;
    }
    
    /**
     * 调用Http服务。调用方式为异步。
     * 
     * @param svc              Http请求的服务。如post、get，具体参考Apache.HttpClient包。
     * @param responseHandler  将Http请求返回的数据交给这个对象来处理。
     */
    public void callService(Context context, HttpUriRequest svc, HttpServiceHandler responseHandler){
        callService(context, svc, responseHandler,  null);
    }
    
    /**
     * The dialog is non-cancelable, so it stays up until AsynResult cancels it after the task
     * finishes. With a null context no dialog is shown, and the task carries a null dialog.
     */
    public void callService(Context context, HttpUriRequest svc, HttpServiceHandler responseHandler, HashMap<String, Object> params){
    	GDMAProgressDialog progressDialog = null;
        if(context != null) {
        	progressDialog = new GDMAProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("通讯中，请稍候。。。");
            progressDialog.setTextColor(Color.WHITE);
            progressDialog.show();
        }

        // A fresh task is created per call because an AsyncTask instance can only be executed
        // once.
        ServiceRequestTask task = new ServiceRequestTask();
        task.execute(new AsynInput(responseHandler, svc, progressDialog, params));
    }
    
    public void callService(Context context, String svcName, HttpServiceHandler responseHandler) throws UnsupportedEncodingException {
        callService(context, svcName, null, responseHandler);
    }
    
    public void callService(Context context, String svcName, JSONObject json, HttpServiceHandler responseHandler) throws UnsupportedEncodingException {
        callService(context, svcName, json, responseHandler, null);
    }
    
    public void callService(Context context, String svcName, JSONObject json, HttpServiceHandler responseHandler, HashMap<String, Object> params) throws UnsupportedEncodingException {
    	// The URL is plain concatenation, so a base ending in "/" and a name without a leading "/"
    	// (or the reverse) is needed to get a single separator.
    	HttpPost svc = new HttpPost(baseAddress + svcName);
        if(json != null) {
            svc.setEntity(new StringEntity(json.toString(), HTTP.UTF_8));				//设置传输参数
        }
        
        String log = "url[" + svc.getURI().toString();
        Log.e("request url", log);

        callService(context, svc, responseHandler, params);
    }
    
    /**
     * 调用Http服务。调用方式为异步。
     * 
     * @param svcName          Service的名字。要使用此方法必须先设置baseAddress
     * @param responseHandler  将Http请求返回的数据交给这个对象来处理。
     */
    public void callService(Context context, String svcName, HttpServiceHandler responseHandler, HashMap<String, Object> params) throws UnsupportedEncodingException{
        callService(context, svcName, null, responseHandler, params);
    }
    
    /**
     * 调用Http服务。调用方式为异步。
     * 
     * @param svcName          Service的名字。要使用此方法必须先设置baseAddress
     * @param name，values     http请求的参数名称数组和参数值数组。
     * @param responseHandler  将Http请求返回的数据交给这个对象来处理。
     */
    public void callService(Context context, String svcName, String[] name, String[] values, HttpServiceHandler responseHandler, String postParameterType) throws UnsupportedEncodingException{
        HttpPost svc = new HttpPost(baseAddress + svcName);
        
        // A null or empty postParameterType falls back to form encoding; any other value is sent
        // as the Content-Type header as given.
        if(postParameterType == null || postParameterType.equals("")){
        	svc.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded");	//设置系统默认的参数传递格式
        }else {
        	svc.setHeader(HTTP.CONTENT_TYPE, postParameterType);	//设置传输参数的格式
        }

        //封装post请求所传输的参数。
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        if(name != null) {
        	// values must have at least name.length entries; extra values are ignored.
        	for(int i = 0; i < name.length; i ++) {
        		formparams.add(new BasicNameValuePair(name[i], values[i]));
        	}
        }
        
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, HTTP.UTF_8);
        svc.setEntity(entity);				//设置传输参数
      
        Log.d("request url", svc.getURI().toString());

        // Goes through the overload with null params, so on a successful response the handler's
        // params are reset to null.
        callService(context, svc, responseHandler);
    }
    
    /**
     * 调用Http服务。调用方式为异步。
     * 
     * @param svcName          Service的名字。要使用此方法必须先设置baseAddress
     * @param name，values     http请求的参数名称数组和参数值数组。
     * @param responseHandler  将Http请求返回的数据交给这个对象来处理。
     */
    public void callService(Context context, String svcName, String[] name, String[] values, HttpServiceHandler responseHandler, HashMap<String, Object> params) throws UnsupportedEncodingException{
        HttpPost svc = new HttpPost(baseAddress + svcName);
      	
        //封装post请求所传输的参数。
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        
        //手机端MQ加密
        formparams.add(new BasicNameValuePair("MQ", Util.mobileEncryptParamXor()));
        
        String log = "url[" + svc.getURI().toString() + "] param[";
        if(name != null) {
        	for(int i = 0; i < name.length; i ++) {
        		formparams.add(new BasicNameValuePair(name[i], values[i]));
        		// Only parameter names go into the log line, not their values.
        		log += ("{" + name[i] + "}");
        	}
        }
        log += "]";
        
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, HTTP.UTF_8);
        svc.setEntity(entity);				//设置传输参数
        
        Log.e("request url", log);

        callService(context, svc, responseHandler, params);
    }
    
    /**
     * 调用Http服务。调用方式为异步。
     * 
     * @param svcName          Service的名字。要使用此方法必须先设置baseAddress
     * @param name，values     http请求的参数名称数组和参数值数组。
     * @param responseHandler  将Http请求返回的数据交给这个对象来处理。
     */
    public void callService(Context context, String svcName, String[] name, String[] values, HttpServiceHandler responseHandler) throws UnsupportedEncodingException{
        // The cast picks the params overload over the postParameterType overload, since a bare
        // null would match both.
        callService(context, svcName, name, values, responseHandler, (HashMap<String, Object>)null);
    }
    
    /**
     * 用于异步调用远程服务。
     */
    private class ServiceRequestTask extends AsyncTask<AsynInput, Void, AsynResult> {

        @Override
        protected void onPostExecute(AsynResult asynResult) {
            super.onPostExecute(asynResult);
            // Runs on the UI thread. The three checked exceptions the handler can throw are
            // swallowed, and svcLock is cleared on every one of these paths as on success.
            try {
                asynResult.handlerHttpServiceResponse();
                svcLock = false;
            } catch (org.apache.http.ParseException e) {
                svcLock = false;
            } catch (JSONException e) {
                svcLock = false;
            } catch (IOException e) {
                svcLock = false;
            }
        }

        @Override
        protected AsynResult doInBackground(AsynInput... params) {
            AsynResult asynResult;
            try {
                asynResult = new AsynResult(params[0].getHandler(), httpClient.execute(params[0].getRequest()), params[0].getProgressDialog(), params[0].getParams());
            } catch (ClientProtocolException e) {
                asynResult = new AsynResult(params[0].getHandler(), params[0].getProgressDialog(), e);
            } catch (IOException e) {
                asynResult = new AsynResult(params[0].getHandler(), params[0].getProgressDialog(), e);
            } catch (Exception e) {
                asynResult = new AsynResult(params[0].getHandler(), params[0].getProgressDialog(), e);
            }
            return asynResult;
        }
    }
    
    /**
     * 获取远程服务的基地址。
     * 
     * @return  远程服务的基地址。
     */
    public String getBaseAddress() {
        return baseAddress;
    }

    /**
     *  设置远程服务的基地址，设置此地址后就可以通过传递服务名来调用服务。
     * 
     * @param baseAddress  远程服务的基地址。
     */
    public void setBaseAddress(String baseAddress) {
        // Takes effect for later calls only, because URLs are built when callService runs.
        this.baseAddress = baseAddress;
    }

    /**
     * HttpClient的Getter方法。
     */
    public HttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * HttpClient的Setter方法。
     */
    public void setHttpClient(HttpClient httpClient) {
        // doInBackground reads this field when it runs, so any task that has not started yet uses
        // the new client.
        this.httpClient = httpClient;
    }
    
    
}
