/*
 * Runs one HTTP request on a background thread as an AsyncTaskEx and hands the result to a
 * listener, with a file cache behind it. Callers set the URL, request type, method, POST
 * parameters or raw body, cache flags and listeners, then call execute(); doInBackground runs
 * runingGetData, which builds a cache key, fetches through getDataFromHttp and falls back to
 * cached data when the fetch yields null. getDataFromHttp calls checkNetInfo to pick a proxy,
 * dispatches on the request type to one of several fetchers and saves 200 results to
 * HttpDataCache. The HttpClient-based fetchers store the status in mStatusCode and read the shared
 * method field to choose POST or GET. onReceive reacts to connectivity broadcasts by clearing the
 * wait flag used before fetching.
 */
package com.raltelio.net;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.raltelio.cache.HttpDataCache;
import com.raltelio.util.DebugManager;
import com.raltelio.util.Utils;
import com.tencent.stat.StatAppMonitor;
import com.tencent.stat.StatService;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP协议处理工具类
 */
public abstract class HttpHandler extends AsyncTaskEx<Object, Integer, Object> implements ConnectionListener, HttpConnection {


    /**
     * 20 * 1000 = 20,000 ms; applied to every fetcher, including the HttpURLConnection one in
     * getStringFromAlipay.
     */
    private final static int CONNECT_TIMEOUT = 20 * 1000; //连接超时
    /**
     * Read timeout of 20,000 ms, set only on the HttpClient-based fetchers; getStringFromAlipay
     * sets no read timeout.
     */
    private final static int SOCKET_TIMEOUT = 20 * 1000;  //读取超时
    /**
     * Used to encode form bodies, to decode string responses and to URL-decode the
     * getStringFromAlipay result.
     */
    private final static String CHARSET = "utf-8";
    /**
     * Selects the fetcher in getDataFromHttp: 0 bytes, 1 open stream, 2 streamed to the state
     * listener, 3 string, 4 bytes with method forced to 0, 5 getStringFromAlipay, 6 string over
     * https; any other value sends no request.
     */
    private int type = 0;

    // 请求方式
    private int method = 0;
    /**
     * Log tag passed to DebugManager.println.
     */
    private static final String Tag = "HttpHandler";
    /**
     * Starts empty and is only replaced by setRequestUrl with a trimmed, line-break-free value;
     * every fetcher sends to this field, not to the execute() argument.
     */
    private String url = "";
    /**
     * Static, so the value computed once by getUserAgent is shared by all instances in the
     * process.
     */
    private static String USERAGENT; // 通过WebView的getSettings()获得
    private int id = 0;
    /**
     * Counts one-second sleeps in the wait loop of getDataFromHttp; once it passes 10 the loop
     * clears the wait flag and ends.
     */
    private int waitNum = 0;
    /**
     * Set by checkNetInfo for matching mobile APNs; nothing in this class sets it back to false,
     * so once set it stays set for this instance.
     */
    private boolean isUseProxy = false;
    /**
     * Cleared by onReceive on any connectivity broadcast and by the wait loop after its count runs
     * out.
     */
    private boolean isWaitingForGPRS = false;
    /**
     * Proxy host used on port 80 when isUseProxy is set; checkNetInfo replaces it when the APN
     * contains "ctwap".
     */
    private String PROXY_IP = "10.0.0.172";
    /**
     * Caller-defined key, only stored and returned.
     */
    private String TASK_KEY = "";
    /**
     * Set by onCancelled; runingGetData checks it so a cancelled task does not call downloadEnd.
     */
    private boolean bCancelled = false;

    /**
     * Receives HTTP status codes, plus 413, 400, 500 or 503 mapped from exceptions, and 200 when a
     * cached result is used.
     */
    private HttpHandlerStateListener mHttpHandlerStateListener;

    /**
     * Taken from the ConnectedReceiver and read by checkNetInfo on every fetch.
     */
    private ConnectivityManager mConnMgr;
    /**
     * Its stopUsingNetworkFeature is called by onReceive when a broadcast reports no connectivity.
     */
    private ConnectedReceiver mConnectedReceiver;

    /**
     * Static formatter shared by all instances; produces the day stamp for cache style 1.
     */
    private static SimpleDateFormat mSDF1 = new SimpleDateFormat("yyyyMMdd");
    /**
     * Hour stamp for cache style 2, so keys built with it change every hour.
     */
    private static SimpleDateFormat mSDF2 = new SimpleDateFormat("yyyyMMddHH");

    // 存储缓存
    private boolean mWriteCache;
    // 读取缓存
    private boolean mUseCache;
    // 请求头GaoPeng的值
    private String mRalteLio;
    // 是否使用GZIP压缩
    private boolean mUseGzip;
    // 使用缓存设置，0:URL默认, 1:URL时间(天), 2:URL时间(小时)
    private short mCacheStyle;
    // 保存Post请求数据
    private byte[] mPostData;
    // HTTP连接监听
    private HttpConnectionListener mHttpConnectionListener;
    // HTTP处理监听
    private HttpResponseDataListener mHttpResponseDataListener;
    // HTTP连接状态监听
    private HttpStateListener mHttpStateListener;
    // 服务器返回的状态码
    private int mStatusCode;
    // 网络缓存实现对象
    private HttpDataCache mCache;
    // Post请求参数
    private HashMap<String, String> hmPostParam;
    // 标识ID
    private int mStateID;
    /**
     * Created lazily on the first getStringFromNet call from that call's URL and reused for later
     * calls on the same instance.
     */
    private StatAppMonitor monitor;
    // 上下文
    private Context mContext;

    /**
     * 构造函数
     *
     * @param tag 标识Tag
     * @param ctx Android上下文
     */
    public HttpHandler(String tag, Context ctx) {
        // Defaults to type 0 and method 0 (POST), with cache read and write on; the chain below
        // also sets cache style 1 and GZIP on.
        this(tag, ctx, 0, 0, true, true);
    }

    /**
     * 构造函数
     *
     * @param tag 标识Tag
     * @param ctx Android上下文
     * @param rt  请求类型
     * @param rm  请求方式
     */
    public HttpHandler(String tag, Context ctx, int rt, int rm) {
        // Same as the two-argument form but with caller-chosen type and method; cache style 1 and
        // GZIP still come from the chain.
        this(tag, ctx, rt, rm, true, true);
    }

    /**
     * 构造函数
     *
     * @param tag  标识Tag
     * @param ctx  Android上下文
     * @param rt   请求类型
     * @param rm   请求方式
     * @param isW  是否写缓存
     * @param isUc 是否读缓存
     */
    public HttpHandler(String tag, Context ctx, int rt, int rm, boolean isW, boolean isUc) {
        // Cache style 1 appends a day stamp to the cache key, so a cached entry is matched only on
        // the day it was saved.
        this(tag, ctx, rt, rm, isW, isUc, (short) 1);
    }

    /**
     * 构造函数
     *
     * @param tag  标识Tag
     * @param ctx  Android上下文
     * @param rt   请求类型
     * @param rm   请求方式
     * @param isW  是否写缓存
     * @param isUc 是否读缓存
     * @param cs   使用缓存样式
     */
    public HttpHandler(String tag, Context ctx, int rt, int rm, boolean isW, boolean isUc, short cs) {
        // GZIP defaults to true, which adds an Accept-Encoding header to most fetchers.
        this(tag, ctx, rt, rm, isW, isUc, cs, true);
    }

    /**
     * 构造函数
     *
     * @param tag  标识Tag
     * @param ctx  Android上下文
     * @param rt   请求类型
     * @param rm   请求方式
     * @param isW  是否写缓存
     * @param isUc 是否读缓存
     * @param ug   是否使用GZIP压缩
     */
    public HttpHandler(String tag, Context ctx, int rt, int rm, boolean isW, boolean isUc, boolean ug) {
        // Unlike the other short overloads this one passes cache style 0, so the key is the URL
        // with no time stamp.
        this(tag, ctx, rt, rm, isW, isUc, (short) 0, ug);
    }

    /**
     * 构造函数
     *
     * @param tag    标识Tag
     * @param ctx    Android上下文
     * @param rt     请求类型
     * @param rm     请求方式
     * @param isW    是否写缓存
     * @param isUc   是否读缓存
     * @param cs     使用缓存样式
     * @param useGzip 是否使用GZIP压缩
     */
    public HttpHandler(String tag, Context ctx, int rt, int rm, boolean isW, boolean isUc, short cs, boolean useGzip) {
        // The context is kept for the cache directory, the user agent lookup and stats reporting.
        mContext = ctx;
        // 设置请求类型
        type = rt;
        // 设置请求方式
        method = rm;

        // 网络状态监听
        mConnectedReceiver = ConnectedReceiver.getInstance(ctx);
        // checkNetInfo reads the active network from this manager.
        mConnMgr = mConnectedReceiver.getConnectivityManager();

        // 设置写缓存标记
        mWriteCache = isW;
        // 设置读缓存标记
        mUseCache = isUc;
        // 使用缓存设置
        mCacheStyle = cs;
        // 设置是否GZIP压缩
        mUseGzip = useGzip;

        // When getCachePath returns null, mCache stays null and every cache read and write is
        // skipped, since each is guarded by a null check.
        File httpCacheDir = getCachePath(mContext);
        if (httpCacheDir != null) {
            mCache = HttpDataCache.getInstance(httpCacheDir);
        }

        // No "RalteLio" header is sent until setSharesnsSapce provides a value.
        mRalteLio = null;

        // An empty map makes getPostEntity return null, so a POST falls back to mPostData until
        // addPostParamete adds a pair.
        if (hmPostParam == null) {
            hmPostParam = new HashMap<String, String>();
        }
    }

    @Override
    public void setRequestType(int rt) {
        // Read only in the background by getDataFromHttp, so it must be set before execute().
        this.type = rt;
    }

    @Override
    public void setRequestMethod(int rm) {
        // 0 means POST in every HttpClient fetcher and any other value means GET; runingGetData
        // also appends the parameters to the cache key only when this is 0.
        method = rm;
    }

    public void setSharesnsSapce(String t) {
        // Sent as the "RalteLio" header only by getbytesformNet (and so type 4) and
        // sendDataAndRespone; null leaves the header out.
        mRalteLio = t;

    }

    @Override
    public void setRequestUrl(String url) {
        // A null argument leaves the previous URL in place, "" by default.
        if (url != null) {
            try {
                this.url = url.trim();
                // trim() only strips the ends; these replacements also drop embedded breaks, so
                // "/a/b\r\n?x=1" becomes "/a/b?x=1".
                this.url = this.url.replaceAll("\r\n", "").replaceAll("\r", "").replaceAll("\n", "");
            } catch (Exception e) {

            }
        }
    }

    // 从输入流读取Post请求数据
    public void setInputStream(BufferedInputStream inputStream) {
        try {
            // The buffer is sized by what available() reports at this moment and filled by a
            // single read(); the stream is not closed here.
            int len = inputStream.available();
            mPostData = new byte[len];
            inputStream.read(mPostData);
        } catch (IOException e) {
            // If available() throws, mPostData keeps its earlier value.
            e.printStackTrace();
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public void setTaskKey(String key) {
        this.TASK_KEY = key;
    }

    public String getTaskKey() {
        return this.TASK_KEY;
    }

    @Override
    public void setHttpListener(HttpConnectionListener st) {
        // This listener's downloadEnd receives the final result, which may be null.
        mHttpConnectionListener = st;
    }

    @Override
    public void setHttpHandlerListener(HttpHandlerStateListener st) {
        // Status listener used by most fetchers and by the cache fallback.
        mHttpHandlerStateListener = st;
    }

    public void setHttpResponseDataListener(HttpResponseDataListener st) {
        // Only getbytesformNet feeds this listener, passing the response headers and then the body
        // bytes.
        mHttpResponseDataListener = st;
    }

    /**
     * ===================================================================== //
     * checkNetInfo() | 描述：检查网络信息
     * ======================================================================
     */
    private void checkNetInfo() {
        // With no active network nothing changes and the request goes out with the current proxy
        // flags.
        NetworkInfo networkInfo = mConnMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            int nType = networkInfo.getType();
            // WiFi keeps whatever proxy setting is already stored.
            if (nType == ConnectivityManager.TYPE_WIFI) {

            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                // For mobile networks the extra info holds the APN name; it is lower-cased so
                // "CMWAP" and "cmwap" match alike.
                String apn = networkInfo.getExtraInfo();
                if (apn != null) {
                    apn = apn.toLowerCase();
                    if (apn.indexOf("cmwap") != -1) {
                        isUseProxy = true;
                    } else if (apn.indexOf("ctwap") != -1) {
                        isUseProxy = true;
                        PROXY_IP = "10.0.0.200";
                    }
                }
            }
        }
    }

    @Override
    protected void onCancelled() {
        // The flag is set before delegating so runingGetData can skip its downloadEnd call.
        bCancelled = true;
        super.onCancelled();
    }

    @Override
    public Object doInBackground(Object... params) {
        // The params (the URL passed by execute) are ignored; the work reads fields, and the
        // result goes to the listener, so null is returned.
        runingGetData();
        return null;
    }

    /**
     * Builds the cache key. Style 0, or any value without a case, returns the input unchanged. For
     * a URL "/list" without "?", style 1 gives "/list?&cacheTime=" plus the yyyyMMdd stamp of now,
     * style 2 the yyyyMMddHH stamp; a new stamp means older entries stop matching.
     */
    private String formatCacheUrl(String u) {
        StringBuilder sb = new StringBuilder();
        sb.append(u);

        long cacheTime;
        try {
            switch (mCacheStyle) {
                case 0:

                    break;
                case 1:
                    // Adds "?" only when the request URL has none, so the appended "&cacheTime="
                    // still lands in a query string.
                    if (url.indexOf("?") < 0) {
                        sb.append("?");
                    }
                    cacheTime = System.currentTimeMillis();
                    sb.append("&cacheTime=").append(mSDF1.format(cacheTime));
                    break;
                case 2:
                    if (url.indexOf("?") < 0) {
                        sb.append("?");
                    }
                    cacheTime = System.currentTimeMillis();
                    sb.append("&cacheTime=").append(mSDF2.format(cacheTime));
                    break;
            }
        } catch (Exception e) {

        }

        // If formatting throws, the key keeps what had been appended so far.
        return sb.toString();
    }

    private void runingGetData() {
        Object mRequestData = null;
        String cacheUrl = null;

        // For method 0 the parameters go into the key so different bodies get different cache
        // entries; with url "/api" and {a=1} the key is "/api?&a=1". Values are not encoded and
        // the order follows HashMap iteration. The request itself still goes to url with a form
        // body.
        if (method == 0) {
            StringBuffer sb = new StringBuffer();
            sb.append(url);
            sb.append("?");


            if (hmPostParam != null) {
                for (String key : hmPostParam.keySet()) {
                    sb.append("&" + key.toString() + "=" + hmPostParam.get(key));
                }
            }

            DebugManager.println(Tag, "================" + sb.toString());
            cacheUrl = formatCacheUrl(sb.toString());
        } else {
            cacheUrl = formatCacheUrl(url);

            DebugManager.println(Tag, "================" + url);
        }

        // The first argument is just a holder and always null here; the result comes from the
        // return value.
        mRequestData = getDataFromHttp(mRequestData, cacheUrl);

        // A null fetch result covers failures, non-200 replies, unknown types and type 2, which
        // returns no data. When cache reading is on, the entry under the same key is loaded and
        // reported as 200.
        if (mRequestData == null && mUseCache && mCache != null) {

            mRequestData = mCache.loadData(cacheUrl);
            if (mRequestData != null && mHttpHandlerStateListener != null) {
                mHttpHandlerStateListener.setHttpResponseState(this, 200);
            }
        }

        // The connection listener gets the result, even null, unless the task was cancelled.
        if (!bCancelled) {
            if (mHttpConnectionListener != null) {
                mHttpConnectionListener.downloadEnd(this, mRequestData);
            }
        }
    }


    private Object getDataFromHttp(Object mRequestData, String cacheUrl) {
        // Re-checked before every fetch so the proxy follows the current APN.
        checkNetInfo();

        // Wait loop traced from waitNum 0: it sleeps while the count goes 0 to 11, the check sees
        // 11 > 10 and clears the flag, one more sleep follows, so it ends after about 12 seconds
        // unless onReceive clears the flag first. waitNum is not reset.
        if (isWaitingForGPRS) {

            while (isWaitingForGPRS) {
                if (waitNum > 10) {
                    isWaitingForGPRS = false;
                }
                waitNum++;
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {

                }
            }
        }
        // Fetchers read url, not cacheUrl, so the time stamp and parameter text never go on the
        // wire.
        switch (type) {
            case 0:
                mRequestData = getbytesformNet(url);
                break;

            case 1:
                mRequestData = getInputStreamFromNet(url);
                break;

            case 2:
                // Type 2 pushes data through mHttpStateListener and leaves mRequestData null.
                sendDataAndRespone(url);
                break;

            case 3:
                mRequestData = getStringFromNet(url);
                break;

            case 4:
                mRequestData = getbytesformNetByGet(url);
                break;
            case 5:
                mRequestData = getStringFromAlipay(url);
                break;
            case 6:
                mRequestData = getStringFromSSLNet(url);
                break;
        }

        // 提取HTTP请求的数据
        if (mStatusCode == 200 && mWriteCache && mCache != null && mRequestData != null) {
            // Empty strings and zero-length arrays are not saved; other objects, such as a type 1
            // stream, go to saveData as they are.
            if (mRequestData instanceof String) {
                String dataString = (String) mRequestData;
                if (!TextUtils.isEmpty(dataString)) {
                    mCache.saveData(cacheUrl, mRequestData);
                }
            } else if (mRequestData instanceof byte[]) {
                byte[] dataBytes = (byte[]) mRequestData;
                if (dataBytes.length > 0) {
                    mCache.saveData(cacheUrl, mRequestData);
                }
            } else {
                mCache.saveData(cacheUrl, mRequestData);
            }
        }
        return mRequestData;
    }

    // 请求alipay配置
    public String getStringFromAlipay(String pURL) {
        // POSTs mPostData as the raw body over HttpURLConnection and returns the URL-decoded text;
        // any exception returns null.
        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedReader in = null;
        String data = "";
        try {
            URL urlcon = new URL(pURL);
            conn = (HttpURLConnection) urlcon.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.connect();
            // mPostData must be set beforehand; a null body throws inside the try, so the method
            // returns null.
            conn.getOutputStream().write(mPostData);
            is = conn.getInputStream();
            in = new BufferedReader(new InputStreamReader(is));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            // readLine drops line terminators, so a body "a\nb" becomes "ab" before decoding.
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
            // Decoding turns "+" into a space and %XX escapes into UTF-8 characters; a malformed
            // escape throws and the method returns null.
            data = URLDecoder.decode(buffer.toString(), CHARSET);
        } catch (Exception e) {
            return null;
        } finally {
            // The finally block closes the reader, disconnects, then closes the raw stream, each
            // only if it was created.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                }
            }
        }
        return data;
    }

    public byte[] getbytesformNetByGet(String pURL) {
        // Forces method 0, which makes getbytesformNet build an HttpPost; the field stays 0 for
        // later calls on this instance.
        method = 0;
        return getbytesformNet(pURL);
    }

    public void sendDataAndRespone(String pURL) {
        // Streams the reply to mHttpStateListener instead of returning it: state 1 on a 200 reply,
        // 3 for each chunk, 4 at the end, 2 for any other status and 0 when an exception occurs;
        // every call carries mStateID.
        HttpRequestBase request = null;
        HttpClient client = new DefaultHttpClient();
        if (method == 0) {
            request = new HttpPost(pURL);
        } else {
            request = new HttpGet(pURL);
        }
        // The proxy is set as the default route in the client's own params, on port 80.
        if (isUseProxy) {
            HttpParams httpParams = client.getParams();
            ConnRouteParams.setDefaultProxy(httpParams, new HttpHost(PROXY_IP, 80));
            request.setParams(httpParams);
        }
        //设置默认的连接、读取超时
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
        // Only this fetcher sends the user agent from getUserAgent.
        HttpProtocolParams.setUserAgent(httpParameters, this.getUserAgent());
        request.setParams(httpParameters);

        if (mRalteLio != null) {
            request.addHeader("RalteLio", mRalteLio);
        }
        // The POST body is the form entity when parameters exist, otherwise the raw mPostData,
        // otherwise no body.
        if (method == 0) {
            HttpEntity entity = getPostEntity(hmPostParam);
            if (entity != null) {
                String charset = "utf-8";
                request.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);
                ((HttpPost) request).setEntity(entity);
            } else if (mPostData != null) {
                HttpEntity reqEntity = new ByteArrayEntity(mPostData);
                ((HttpPost) request).setEntity(reqEntity);
            }
        }
        // One 1 KB buffer is reused for every chunk, so a listener must copy the first cnt bytes
        // before returning from state 3.
        byte[] buffer = new byte[1024];
        try {
            HttpResponse httpResponse = client.execute(request);
            // Stored so getDataFromHttp can check it, though type 2 returns no data to cache.
            mStatusCode = httpResponse.getStatusLine().getStatusCode();
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                if (mHttpStateListener != null) {
                    mHttpStateListener.httpStateChanged(mStateID, 1, null, 0);
                }
                int cnt;
                InputStream in = httpResponse.getEntity().getContent();
                while ((cnt = in.read(buffer)) != -1) {
                    if (mHttpStateListener != null) {
                        mHttpStateListener.httpStateChanged(mStateID, 3, buffer, cnt);
                    }
                }
                if (mHttpStateListener != null) {
                    mHttpStateListener.httpStateChanged(mStateID, 4, null, 0);
                }
            } else {
                if (mHttpStateListener != null) {
                    mHttpStateListener.httpStateChanged(mStateID, 2, null, 0);
                }
            }
        } catch (Exception e) {
            // Aborting releases the connection before state 0 is reported.
            request.abort();
            if (mHttpStateListener != null) {
                mHttpStateListener.httpStateChanged(mStateID, 0, null, 0);
            }
        } finally {
            // A new DefaultHttpClient is made per call, so its connection manager is shut down
            // whether the call succeeded or not.
            client.getConnectionManager().shutdown();
        }

    }

    private String getUserAgent() {
        // Computed once per process; later calls return the static value.
        if (USERAGENT == null) {
            if (mContext != null) {
                // WebView获得userAgent
                USERAGENT = Build.VERSION.SDK_INT >= 17 ? WebSettings.getDefaultUserAgent(mContext)
                        : new WebView(mContext).getSettings().getUserAgentString();
            } else {
                // Without a context the agent is the literal "android".
                USERAGENT = "android";
            }

            DebugManager.println(Tag, USERAGENT);
        }
        return USERAGENT;
    }

    /**
     * Returns the whole body as bytes on 200, decompressed when the reply is GZIP, and null for
     * any other status or on error.
     */
    public byte[] getbytesformNet(String pURL) {
        byte[] data = null;
        int responseCode = 0;
        HttpRequestBase request = null;
        HttpClient client = new DefaultHttpClient();
        if (method == 0) {
            request = new HttpPost(pURL);
        } else {
            request = new HttpGet(pURL);
        }
        if (isUseProxy) {
            HttpParams httpParams = client.getParams();
            ConnRouteParams.setDefaultProxy(httpParams, new HttpHost(PROXY_IP, 80));
            request.setParams(httpParams);
        }
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
        request.setParams(httpParameters);

        // Only asks for compression; whether the body is inflated is decided by the response's
        // Content-Encoding header.
        if (mUseGzip) {
            request.setHeader("Accept-Encoding", "gzip, deflate");
        }

        if (mRalteLio != null) {
            request.addHeader("RalteLio", mRalteLio);
        }
        // 添加POST请求，参数列表
        if (method == 0) {
            HttpEntity entity = getPostEntity(hmPostParam);
            if (entity != null) {
                String charset = "utf-8";
                request.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);
                ((HttpPost) request).setEntity(entity);
            } else if (mPostData != null) {
                HttpEntity reqEntity = new ByteArrayEntity(mPostData);
                ((HttpPost) request).setEntity(reqEntity);
            }
        }


        HttpResponse httpResponse;
        try {
            httpResponse = client.execute(request);
            mStatusCode = httpResponse.getStatusLine().getStatusCode();
            // The real status is reported before the body is read, so the listener sees it even
            // when reading later fails.
            if (mHttpHandlerStateListener != null) {
                mHttpHandlerStateListener.setHttpResponseState(this, mStatusCode);
            }

            responseCode = mStatusCode;

            if (responseCode == HttpStatus.SC_OK) {

                // Headers go to the data listener before the body is read.
                Header[] encodeing = httpResponse.getHeaders("Content-Encoding");
                if (mHttpResponseDataListener != null) {
                    mHttpResponseDataListener.setHttpResponseHeader(httpResponse);
                }

                boolean bGzip = false;
                // Any Content-Encoding value containing "gzip" in any case, such as "GZIP" or
                // "x-gzip", selects the inflating path.
                if (encodeing != null && encodeing.length > 0) {
                    for (int i = 0; i < encodeing.length; i++) {
                        String encName = encodeing[i].getValue();
                        if (encName != null && encName.toLowerCase().indexOf("gzip") > -1) {
                            bGzip = true;
                            break;
                        }
                    }
                }

                if (!bGzip) {
                    // The whole entity is read into memory; an OutOfMemoryError here is reported
                    // as 413 below.
                    data = EntityUtils.toByteArray(httpResponse.getEntity());
                    if (mHttpResponseDataListener != null) {
                        mHttpResponseDataListener.setHttpResponseByte(data);
                    }
                } else {
                    GZIPInputStream gzin = null;
                    ByteArrayOutputStream baos = null;
                    try {
                        baos = new ByteArrayOutputStream();
                        gzin = new GZIPInputStream(httpResponse.getEntity().getContent());
                        byte[] buffer = new byte[1024];
                        // read() returns -1 at the end, which ends the loop since it stops on any
                        // value not above zero.
                        int len = gzin.read(buffer);
                        while (len > 0) {
                            baos.write(buffer, 0, len);
                            len = gzin.read(buffer);
                        }

                        try {
                            // Closing a ByteArrayOutputStream has no effect on its contents, so
                            // toByteArray still returns all written bytes.
                            baos.close();
                        } catch (Exception ee) {

                        }
                        if (mHttpResponseDataListener != null) {
                            mHttpResponseDataListener.setHttpResponseByte(baos.toByteArray());
                        }

                        // A decompression error skips this line, so data stays null and the data
                        // listener is not called with bytes.
                        data = baos.toByteArray();
                    } catch (Exception de) {
                        de.printStackTrace();
                    } finally {
                        try {
                            if (gzin != null) {
                                gzin.close();
                            }
                        } catch (Exception ee) {

                        }
                    }
                }
            }


        } catch (OutOfMemoryError e) {
            // Exceptions are mapped to codes for the state listener: OutOfMemoryError 413,
            // IllegalArgumentException 400, IOException 500, anything else 503; data stays null.
            if (mHttpHandlerStateListener != null) {
                mHttpHandlerStateListener.setHttpResponseState(this, 413);
            }
            request.abort();

        } catch (IllegalArgumentException e) {
            if (mHttpHandlerStateListener != null) {
                mHttpHandlerStateListener.setHttpResponseState(this, 400);
            }
            request.abort();
        } catch (IOException e) {
            if (mHttpHandlerStateListener != null) {
                mHttpHandlerStateListener.setHttpResponseState(this, 500);
            }
            request.abort();
        } catch (Exception e) {
            if (mHttpHandlerStateListener != null) {
                mHttpHandlerStateListener.setHttpResponseState(this, 503);
            }
            request.abort();
        } finally {
            // Runs on every path, closing the per-call client once the body has been read.
            client.getConnectionManager().shutdown();
        }
        return data;
    }


    /**
     * =============================================== //
     * setPostData(byte[] postData) | 描述：Post请求参数数据 @param postData 请求数据
     * ===============================================
     */
    @Override
    public void setPostData(byte[] postData) {
        // Raw body used by the POST fetchers only when no form parameters are set, and always by
        // getStringFromAlipay.
        mPostData = postData;
    }

    /**
     * =============================================== //
     * addPostParamete(name, pattern) | 描述：Post请求参数 @param name 参数名称 @param pattern
     * 参数值
     * ===============================================
     */
    public void addPostParamete(String name, String pattern) {
        // A repeated name replaces the earlier value; HashMap gives no fixed order, so form fields
        // may not follow insertion order.
        if (hmPostParam == null) {
            hmPostParam = new HashMap<String, String>();
        }
        hmPostParam.put(name, pattern);
    }

    public HashMap<String, String> getHmPostParam() {
        // Returns the live map, so a caller's changes affect the next request and its cache key.
        if (hmPostParam == null) {
            hmPostParam = new HashMap<String, String>();
        }
        return hmPostParam;
    }

    /**
     * Returns the body as text on 200, decoded with the response charset or UTF-8 by default, and
     * records request time and result in a StatAppMonitor.
     */
    private String getStringFromNet(String pURL) {
        String data = null;
        int responseCode = 0;
        if (monitor == null) {
            // Created from the first URL seen, so later calls on this instance report under that
            // same monitor.
            monitor = new StatAppMonitor(Utils.getMtaUrl(pURL));
        }
        DebugManager.println(Tag, pURL);
        HttpRequestBase request = null;
        HttpClient client = new DefaultHttpClient();
        if (method == 0) {
            request = new HttpPost(pURL);
        } else {
            request = new HttpGet(pURL);
        }
        if (isUseProxy) {
            HttpParams httpParams = client.getParams();
            ConnRouteParams.setDefaultProxy(httpParams, new HttpHost(PROXY_IP, 80));
            request.setParams(httpParams);
        }
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
        request.setParams(httpParameters);

        if (mUseGzip) {
            request.setHeader("Accept-Encoding", "gzip, deflate");
        }

        // 添加POST请求，参数列表
        if (method == 0) {
            HttpEntity entity = getPostEntity(hmPostParam);
            if (entity != null) {
                String charset = "utf-8";
                request.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);
                DebugManager.println(Tag, entity.toString());
                ((HttpPost) request).setEntity(entity);
            } else if (mPostData != null) {
                HttpEntity reqEntity = new ByteArrayEntity(mPostData);
                ((HttpPost) request).setEntity(reqEntity);
            }
        }

        HttpResponse httpResponse;
        try {
            // The measured time covers execute() up to the response headers, not reading the body.
            long starttime = System.currentTimeMillis();
            httpResponse = client.execute(request);
            /**设置网络请求时长**/
            monitor.setMillisecondsConsume(System.currentTimeMillis() - starttime);
            mStatusCode = httpResponse.getStatusLine().getStatusCode();
            monitor.setReturnCode(mStatusCode);
            responseCode = mStatusCode;
            DebugManager.println(Tag, httpResponse.getStatusLine().toString());
            if (mHttpHandlerStateListener != null) {
                mHttpHandlerStateListener.setHttpResponseState(this, mStatusCode);
            }
            if (responseCode == HttpStatus.SC_OK) {
                // 请求成功
                monitor.setResultType(0);
                Header[] encodeing = httpResponse.getHeaders("Content-Encoding");
                boolean bGzip = false;
                if (encodeing != null && encodeing.length > 0) {
                    for (int i = 0; i < encodeing.length; i++) {
                        String encName = encodeing[i].getValue();
                        if (encName != null && encName.toLowerCase().indexOf("gzip") > -1) {
                            bGzip = true;
                            break;
                        }
                    }
                }

                if (!bGzip) {
                    // The CHARSET argument only applies when the response declares no charset of
                    // its own.
                    data = EntityUtils.toString(httpResponse.getEntity(), CHARSET);
                } else {
                    GZIPInputStream gzin = null;
                    ByteArrayOutputStream baos = null;
                    try {
                        baos = new ByteArrayOutputStream();
                        gzin = new GZIPInputStream(httpResponse.getEntity().getContent());
                        byte[] buffer = new byte[1024];
                        int len = gzin.read(buffer);
                        while (len > 0) {
                            baos.write(buffer, 0, len);
                            len = gzin.read(buffer);
                        }

                        try {
                            baos.close();
                        } catch (Exception ee) {

                        }
                        // Inflated bytes are always decoded as UTF-8 here, whatever the response
                        // declares.
                        data = new String(baos.toByteArray(), CHARSET);
                    } catch (Exception de) {
                        de.printStackTrace();
                    } finally {
                        try {
                            if (gzin != null) {
                                gzin.close();
                            }
                        } catch (Exception ee) {

                        }
                    }
                }

            } else {
                // 请求失败
                monitor.setResultType(1);
            }
        } catch (OutOfMemoryError e) {
            // Same exception-to-code mapping as getbytesformNet; data stays null.
            if (mHttpHandlerStateListener != null) {
                mHttpHandlerStateListener.setHttpResponseState(this, 413);
            }
            request.abort();

        } catch (IllegalArgumentException e) {
            if (mHttpHandlerStateListener != null) {
                mHttpHandlerStateListener.setHttpResponseState(this, 400);
            }
            request.abort();
        } catch (IOException e) {
            if (mHttpHandlerStateListener != null) {
                mHttpHandlerStateListener.setHttpResponseState(this, 500);
            }
            request.abort();
        } catch (Exception e) {
            if (mHttpHandlerStateListener != null) {
                mHttpHandlerStateListener.setHttpResponseState(this, 503);
            }
            request.abort();
        } finally {
            client.getConnectionManager().shutdown();
            // The stats report runs in finally, so failed requests are reported as well.
            StatService.reportAppMonitorStat(mContext, monitor);
        }
        return data;
    }

    /**
     * Uses a client whose registry holds only https on port 443 with the default SSL socket
     * factory and no proxy; a URL with another scheme cannot be routed and ends in one of the
     * catch branches.
     */
    private String getStringFromSSLNet(String pURL) {
        String data = null;
        int responseCode = 0;
        HttpRequestBase request = null;
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        HttpParams params = new BasicHttpParams();
        // The single-connection manager is built per call and shut down in finally.
        SingleClientConnManager clientConnectionManager = new SingleClientConnManager(params, schemeRegistry);
        HttpClient client = new DefaultHttpClient(clientConnectionManager, params);
        if (method == 0) {
            request = new HttpPost(pURL);
        } else {
            request = new HttpGet(pURL);
        }
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
        request.setParams(httpParameters);

        if (mUseGzip) {
            request.setHeader("Accept-Encoding", "gzip, deflate");
        }

        // 添加POST请求，参数列表
        if (method == 0) {
            HttpEntity entity = getPostEntity(hmPostParam);
            if (entity != null) {
                String charset = "utf-8";
                request.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);
                DebugManager.println(Tag, entity.toString());
                ((HttpPost) request).setEntity(entity);
            } else if (mPostData != null) {
                HttpEntity reqEntity = new ByteArrayEntity(mPostData);
                ((HttpPost) request).setEntity(reqEntity);
            }
        }

        HttpResponse httpResponse;
        try {
            httpResponse = client.execute(request);
            mStatusCode = httpResponse.getStatusLine().getStatusCode();
            // The status line is logged and reported before the body is read.
            DebugManager.println(Tag, httpResponse.getStatusLine().toString());
            if (mHttpHandlerStateListener != null) {
                mHttpHandlerStateListener.setHttpResponseState(this, mStatusCode);
            }

            responseCode = mStatusCode;

            if (responseCode == HttpStatus.SC_OK) {
                Header[] encodeing = httpResponse.getHeaders("Content-Encoding");
                boolean bGzip = false;
                if (encodeing != null && encodeing.length > 0) {
                    for (int i = 0; i < encodeing.length; i++) {
                        String encName = encodeing[i].getValue();
                        if (encName != null && encName.toLowerCase().indexOf("gzip") > -1) {
                            bGzip = true;
                            break;
                        }
                    }
                }

                if (!bGzip) {
                    // Non-GZIP bodies use the response charset, or UTF-8 when none is declared.
                    data = EntityUtils.toString(httpResponse.getEntity(), CHARSET);
                } else {
                    GZIPInputStream gzin = null;
                    ByteArrayOutputStream baos = null;
                    try {
                        baos = new ByteArrayOutputStream();
                        gzin = new GZIPInputStream(httpResponse.getEntity().getContent());
                        byte[] buffer = new byte[1024];
                        int len = gzin.read(buffer);
                        while (len > 0) {
                            baos.write(buffer, 0, len);
                            len = gzin.read(buffer);
                        }

                        try {
                            baos.close();
                        } catch (Exception ee) {

                        }
                        // Inflated bytes are decoded as UTF-8.
                        data = new String(baos.toByteArray(), CHARSET);
                    } catch (Exception de) {
                        de.printStackTrace();
                    } finally {
                        try {
                            if (gzin != null) {
                                gzin.close();
                            }
                        } catch (Exception ee) {

                        }
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            // Same exception-to-code mapping as the other fetchers; data stays null.
            if (mHttpHandlerStateListener != null) {
                mHttpHandlerStateListener.setHttpResponseState(this, 413);
            }
            request.abort();

        } catch (IllegalArgumentException e) {
            if (mHttpHandlerStateListener != null) {
                mHttpHandlerStateListener.setHttpResponseState(this, 400);
            }
            request.abort();
        } catch (IOException e) {
            if (mHttpHandlerStateListener != null) {
                mHttpHandlerStateListener.setHttpResponseState(this, 500);
            }
            request.abort();
        } catch (Exception e) {
            if (mHttpHandlerStateListener != null) {
                mHttpHandlerStateListener.setHttpResponseState(this, 503);
            }
            request.abort();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return data;
    }

    /**
     * Returns the open content stream on 200 and null otherwise; the caller owns the stream and
     * must read and close it.
     */
    private InputStream getInputStreamFromNet(String pURL) {
        InputStream in = null;
        int responseCode = 0;

        HttpRequestBase request = null;
        HttpClient client = new DefaultHttpClient();
        if (method == 0) {
            request = new HttpPost(pURL);
        } else {
            request = new HttpGet(pURL);
        }
        if (isUseProxy) {
            HttpParams httpParams = client.getParams();
            ConnRouteParams.setDefaultProxy(httpParams, new HttpHost(PROXY_IP, 80));
            request.setParams(httpParams);
        }
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);
        request.setParams(httpParameters);

        // 添加POST请求，参数列表
        if (method == 0) {
            HttpEntity entity = getPostEntity(hmPostParam);
            if (entity != null) {
                String charset = "utf-8";
                request.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=" + charset);
                ((HttpPost) request).setEntity(entity);
            } else if (mPostData != null) {
                HttpEntity reqEntity = new ByteArrayEntity(mPostData);
                ((HttpPost) request).setEntity(reqEntity);
            }
        }


        HttpResponse httpResponse;
        try {
            httpResponse = client.execute(request);
            mStatusCode = httpResponse.getStatusLine().getStatusCode();
            if (mHttpHandlerStateListener != null) {
                mHttpHandlerStateListener.setHttpResponseState(this, mStatusCode);
            }

            responseCode = mStatusCode;

            // Only a 200 reply hands back a stream; other statuses return null without reading the
            // body.
            if (responseCode == HttpStatus.SC_OK) {
                in = httpResponse.getEntity().getContent();
            }
        } catch (OutOfMemoryError e) {
            if (mHttpHandlerStateListener != null) {
                mHttpHandlerStateListener.setHttpResponseState(this, 413);
            }
            request.abort();

        } catch (IllegalArgumentException e) {
            if (mHttpHandlerStateListener != null) {
                mHttpHandlerStateListener.setHttpResponseState(this, 400);
            }
            request.abort();
        } catch (IOException e) {
            if (mHttpHandlerStateListener != null) {
                mHttpHandlerStateListener.setHttpResponseState(this, 500);
            }
            request.abort();
        } catch (Exception e) {
            if (mHttpHandlerStateListener != null) {
                mHttpHandlerStateListener.setHttpResponseState(this, 503);
            }
            request.abort();
        } finally {
            // The client is shut down only when no stream is returned, since shutting it down
            // would close the stream handed to the caller.
            if (in == null) {
                client.getConnectionManager().shutdown();
            }
        }

        return in;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only connectivity broadcasts are handled; other actions are ignored.
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) { // 网络状态变化
            boolean isNoConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            // When the broadcast reports no connectivity, the receiver's network feature is
            // stopped.
            if (isNoConnectivity) {
                mConnectedReceiver.stopUsingNetworkFeature();
            }
            // Any connectivity change ends the wait loop in getDataFromHttp at its next check.
            isWaitingForGPRS = false;
        }
    }

    private File getCachePath(Context ctx) {
        // Uses a "net" folder under the app cache directory; a plain file with that name is
        // deleted and replaced by a folder.
        File f = null;
        try {
            f = new File(ctx.getCacheDir(), "net");
            if (f.exists()) {
                if (!f.isDirectory()) {
                    f.delete();
                    f.mkdirs();
                }
            } else {
                f.mkdirs();
            }
        } catch (Exception e) {
            // Only exceptions, such as a null context, yield null; a failed mkdirs still returns
            // the File.
            f = null;
        }

        return f;
    }


    /**
     * ============================================================== //
     * getPostEntity(postParams) | 描述：获取UrlEncodedFormEntity格式数据 @param
     * postParams 请求参数 @return UrlEncodedFormEntity格式数据
     * ==============================================================
     */
    private UrlEncodedFormEntity getPostEntity(HashMap<String, String> postParams) {
        // 有参数数据
        if (postParams != null && postParams.size() > 0) {
            // 请求参数定义
            List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
            // 请求参数初始化
            for (Map.Entry<String, String> entry : postParams.entrySet()) {
                // Each map entry becomes one name/value pair in the form.
                postData.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            try {
                // Encodes pairs as UTF-8 form data, so {q="a b"} becomes "q=a+b".
                return new UrlEncodedFormEntity(postData, CHARSET);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Null for a null or empty map or an unsupported charset; callers then fall back to
        // mPostData.
        return null;
    }

    @Override
    public void execute() {
        // The URL argument is ignored by doInBackground, so every setter must be called before
        // this point.
        super.execute(url);
    }

    @Override
    public void setCacheStyle(short c_style) {
        // Changes how formatCacheUrl stamps the key; entries saved under another style are not
        // found.
        mCacheStyle = c_style;
    }

    @Override
    public void setStateChangeListener(HttpStateListener mHttpStateListener) {
        // Receives the chunked states only from sendDataAndRespone (type 2).
        this.mHttpStateListener = mHttpStateListener;
    }

    @Override
    public void setStateId(int id) {
        // Passed back as the first argument of every httpStateChanged call so listeners can tell
        // requests apart.
        mStateID = id;
    }

    @Override
    public void setWriteCache(boolean isWriteCache) {
        // Enabling writes builds the cache lazily when the constructor could not; disabling keeps
        // mCache, so cache reads still work.
        mWriteCache = isWriteCache;
        if (mWriteCache && mCache == null) {

            File httpCacheDir = getCachePath(mContext);
            if (httpCacheDir != null) {
                mCache = HttpDataCache.getInstance(httpCacheDir);
            }
        }
    }

    @Override
    public void setUseGzip(boolean gzip) {
        // Only controls the Accept-Encoding header; replies marked GZIP are inflated either way.
        mUseGzip = gzip;
    }
}
