package com.github.torbemex.httpclient;

import com.github.torbemex.constant.UserAgentEnum;
import com.github.torbemex.cookie.DefaultCookieStore;
import com.github.torbemex.entity.InputStreamEntity;
import com.github.torbemex.handler.ResponseHandler;
import com.github.torbemex.interceptor.AddUserAgentInterceptor;
import com.github.torbemex.util.SystemPropertyUtils;

import java.io.IOException;
import java.net.Proxy;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

@SuppressWarnings("rawtypes")
public class HttpClient {

    /**
     * Shared by every HttpClient. The idle-connection cap and keep-alive in seconds come from the
     * maxIdleConnections and keepAliveDuration system properties, with fallbacks 100 and 300.
     */
    private static final ConnectionPool CONNECTION_POOL = new ConnectionPool(
            SystemPropertyUtils.getIntValue("maxIdleConnections", 100),
            SystemPropertyUtils.getIntValue("keepAliveDuration", 300),
            TimeUnit.SECONDS
    );

    /**
     * Keeps 2 × CPU core threads (16 on 8 CPUs) and has no upper bound. The SynchronousQueue holds
     * nothing, so a new thread starts whenever all are busy, and extra threads exit after 60 s
     * idle. Threads are non-daemon, so once started they keep the JVM alive.
     */
    private static final ExecutorService EXECUTOR = new ThreadPoolExecutor(
            Runtime.getRuntime().availableProcessors() * 2, Integer.MAX_VALUE,
            60, TimeUnit.SECONDS,
            new SynchronousQueue<>(), Util.threadFactory("OkHttp Dispatcher", false)
    );

    private static final Dispatcher DISPATCHER = new Dispatcher(EXECUTOR);

    static {
        // Lifts OkHttp's default caps of 64 calls and 5 per host so async calls never wait in the
        // dispatcher's queue; concurrency is bounded only by EXECUTOR.
        DISPATCHER.setMaxRequests(Integer.MAX_VALUE);
        DISPATCHER.setMaxRequestsPerHost(Integer.MAX_VALUE);
    }

    private int connectTimeout;

    private int readTimeout;

    private int writeTimeout;

    private boolean followRedirects;

    private boolean followSslRedirects;

    private boolean retryOnConnectionFailure;

    private OkHttpClient client;

    private CookieJar cookieJar;

    private Proxy proxy;

    private String userAgent;

    /**
     * volatile is needed for the double-checked locking in defaultInstance to publish a fully
     * built client.
     */
    private static volatile HttpClient DEFAULT = null;

    /**
     * default connection time out 10_000 millis, read time out 15_000 millis and write time out 10_000 millis,
     * could be customized after {@link #defaultInstance()} method
     * follow redirects
     * retry on connection failure
     * {@link com.github.torbemex.cookie.DefaultCookieStore} implements
     */
    public static HttpClient defaultInstance() {
        // If construction fails, the stack trace is printed, null is returned, and the next call
        // tries again. Settings changed on this instance are seen by every caller.
        if (null == DEFAULT) {
            synchronized (HttpClient.class) {
                if (null == DEFAULT) {
                    try {
                        DEFAULT = new HttpClient(10_000, 15_000, 10_000,
                                true, true, true,
                                new DefaultCookieStore(), null, "TLS",
                                UserAgentEnum.random()
                        );
                    } catch (NoSuchAlgorithmException | KeyManagementException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return DEFAULT;
    }

    private HttpClient(int connectTimeout, int readTimeout, int writeTimeout,
                       boolean followRedirects, boolean followSslRedirects,
                       boolean retryOnConnectionFailure, CookieJar cookieJar,
                       Proxy proxy, String sslProtocol, String userAgent) throws NoSuchAlgorithmException, KeyManagementException {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
        this.followRedirects = followRedirects;
        this.followSslRedirects = followSslRedirects;
        this.retryOnConnectionFailure = retryOnConnectionFailure;
        this.cookieJar = cookieJar;
        this.proxy = proxy;
        this.userAgent = userAgent;
        // Uses the JVM's default certificate store; the same trust manager goes to both the
        // SSLContext and sslSocketFactory.
        final X509TrustManager trustManager = defaultTrustManager();
        final SSLContext sc = SSLContext.getInstance(sslProtocol);
        sc.init(null, new TrustManager[] { trustManager }, new SecureRandom());
        // The dispatcher and connection pool are the shared statics, so all instances share
        // threads and connections.
        this.client =  new OkHttpClient.Builder()
                .dispatcher(DISPATCHER)
                .followRedirects(followRedirects)
                .followSslRedirects(followSslRedirects)
                .retryOnConnectionFailure(retryOnConnectionFailure)
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .cookieJar(cookieJar)
                .proxy(proxy)
                .addInterceptor(new AddUserAgentInterceptor(userAgent))
                .sslSocketFactory(sc.getSocketFactory(), trustManager)
                .connectionPool(CONNECTION_POOL)
                .build();
    }

    private static X509TrustManager defaultTrustManager() throws NoSuchAlgorithmException, KeyManagementException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            // A null KeyStore makes the factory load the platform default trust store.
            factory.init((KeyStore) null);
        } catch (KeyStoreException e) {
            // Wrapped so callers handle only the two declared exceptions.
            throw new KeyManagementException(e);
        }
        // OkHttp's sslSocketFactory needs an X509TrustManager, so the first one found is used.
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        throw new KeyManagementException("No X509TrustManager available");
    }

    /**
     * http asynchronous request
     */
    @SuppressWarnings("unchecked")
    public void asyncExecute(Request request, Callback callback) {
        // Runs on EXECUTOR threads; the callback owns the Response and must close it.
        client.newCall(request).enqueue(callback);
    }

    /**
     * http synchronous request
     *
     * @param request http request include url header and body
     * @param responseHandler use for handle Response Object;
     *                        the response stays open for an {@link InputStreamEntity}, whose content the caller closes
     */
    @SuppressWarnings({"unchecked", "all"})
    public <T> T execute(Request request, ResponseHandler<? extends T> responseHandler) throws IOException {
        Response response = null;
        T entity = null;
        try {
            response = client.newCall(request).execute();
            // Assigning inside the return lets finally see the entity. If the handler throws,
            // entity stays null and the response is closed.
            return entity = responseHandler.handleResponse(response);
        } finally {
            // An InputStreamEntity still reads from the response, so it stays open for the caller
            // to close.
            if (!(entity instanceof InputStreamEntity)) {
                Util.closeQuietly(response);
            }
        }
    }

    /**
     * http synchronous request
     *
     * @param request http request include url header and body
     * @param retryTimes retry times when request execute failed (throw IOException); the request is tried at least once
     * @param responseHandler use for handle Response Object;
     *                        the response stays open for an {@link InputStreamEntity}, whose content the caller closes
     */
    @SuppressWarnings({"unchecked", "all"})
    public <T> T execute(Request request, int retryTimes, ResponseHandler<? extends T> responseHandler) throws IOException {
        IOException exception = null;
        // Counts attempts, not retries: retryTimes 3 gives at most 3 calls, and 0 or a negative
        // value still gives one.
        for (int i = 0; i < Math.max(1, retryTimes); i++) {
            Response response = null;
            T entity = null;
            try {
                response = client.newCall(request).execute();
                return entity = responseHandler.handleResponse(response);
            } catch (IOException e) {
                exception = e;
            }  finally {
                // Each failed attempt's response is closed before the next attempt starts.
                if (!(entity instanceof InputStreamEntity)) {
                    Util.closeQuietly(response);
                }
            }
        }
        // Only the last attempt's exception is thrown.
        throw exception;
    }

    /**
     * http get request
     * auto retry when failed
     *
     * @param url http url
     * @param retryTimes {@link #execute(Request, int, ResponseHandler)}  retryTimes}
     * @param responseHandler {@link #execute(Request, int, ResponseHandler) ResponseHandler}
     */
    public <T> T get(String url, int retryTimes, ResponseHandler<? extends T> responseHandler) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        return execute(request, retryTimes, responseHandler);
    }

    /**
     * http get request
     *
     * @param url http url
     * @param responseHandler {@link #execute(Request, ResponseHandler) ResponseHandler}
     */
    public <T> T get(String url, ResponseHandler<? extends T> responseHandler) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        return execute(request,  responseHandler);
    }

    /**
     * http post request
     * auto retry when failed
     *
     * @param url http url
     * @param responseHandler {@link #execute(Request, int, ResponseHandler) ResponseHandler}
     * @param body {@link RequestBody OkHttp RequestBody}
     * @param retryTimes {@link #execute(Request, int, ResponseHandler)}  retryTimes}
     */
    public <T> T post(String url, RequestBody body, int retryTimes, ResponseHandler<? extends T> responseHandler) throws IOException {
        // OkHttp rejects a null body for POST.
        Request request = new Request.Builder().post(body).url(url).build();
        return execute(request, retryTimes, responseHandler);
    }

    /**
     * http post request
     *
     * @param url http url
     * @param responseHandler {@link #execute(Request, ResponseHandler) ResponseHandler}
     * @param body {@link RequestBody OkHttp RequestBody}
     */
    public <T> T post(String url, RequestBody body, ResponseHandler<? extends T> responseHandler) throws IOException {
        Request request = new Request.Builder().post(body).url(url).build();
        return execute(request, responseHandler);
    }

    /**
     * set redirects
     *
     * @param redirect true for follow redirects; false for not follow redirects
     */
    public HttpClient setRedirects(boolean redirect) {
        this.followRedirects = redirect;
        this.followSslRedirects = redirect;
        // newBuilder keeps the other settings and the shared pool. Calls already made keep the old
        // client, and references taken from getClient go stale.
        this.client = client.newBuilder().followRedirects(redirect).followSslRedirects(redirect).build();
        return this;
    }

    /**
     * set time out
     *
     * @param connectTimeout connect time out
     * @param readTimeout read time out
     * @param writeTimeout write time out
     */
    public HttpClient setTimeout(int connectTimeout, int readTimeout, int writeTimeout) {
        // Values are milliseconds; in OkHttp, 0 means no timeout.
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
        this.client = client.newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .build();
        return this;
    }

    /**
     * set proxy
     *
     * @param proxy proxy
     */
    public HttpClient setProxy(Proxy proxy) {
        this.proxy = proxy;
        // null lets OkHttp fall back to its ProxySelector.
        this.client = client.newBuilder().proxy(proxy).build();
        return this;
    }

    /**
     * set user agent info
     *
     * @param userAgent user agent
     */
    public HttpClient setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        // Builds a copy of the current client with an AddUserAgentInterceptor for the new value
        // added to its interceptors.
        this.client = client.newBuilder().addInterceptor(new AddUserAgentInterceptor(userAgent)).build();
        return this;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }

    public boolean isFollowSslRedirects() {
        return followSslRedirects;
    }

    public boolean isRetryOnConnectionFailure() {
        return retryOnConnectionFailure;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public CookieJar getCookieJar() {
        return cookieJar;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public String getUserAgent() {
        return userAgent;
    }

}
