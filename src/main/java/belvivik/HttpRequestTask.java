/*
 * Base for a single HTTP exchange. execute builds the request from getMethod, getUrl and getBody
 * and runs it synchronously on the caller's thread, choosing a proxy and retrying on exceptions.
 * RequestResponseHandler stores the status, bytes and charset into this object's fields.
 * deliverResult later passes those fields once to onResponseReceived, called from TimeoutWatchdog
 * on the main thread. abortOnTimeout, called from CancelTask, stops the loop and forces status 0
 * so that delivery reports a failure.
 */
package belvivik;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public abstract class HttpRequestTask
{
    protected static String  tag                    = HttpRequestTask.class.getSimpleName();

    /**
     * Static default shared by all instances; AnalyticsHttpClient.execute(request) uses it as the
     * timeout in milliseconds.
     */
    private static long      timeoutMillis          = 25000;
    /**
     * Gives one attempt in total: the first exception decrements retriesLeft from 1 to 0 and ends
     * the loop.
     */
    private static int       retryCount             = 1;

    private HttpUriRequest   request                = null;
    /**
     * Makes deliverResult run at most once, since both ExecuteTask and CancelTask can post the
     * watchdog.
     */
    private boolean          completed              = false;
    /**
     * 0 marks a failed exchange, set on exhausted retries, abort or a Content-Length mismatch.
     */
    int                      statusCode;
    byte[]                   responseBytes;
    String                   contentEncoding        = null;
    String                   contentType            = null;
    String                   charset;
    private int              retriesLeft            = 0;
    private Future<?>        future                 = null;
    private HttpParams       httpParams             = null;
    HttpResponse             httpResponse           = null;

    /**
     * Held weakly so a pending task does not keep the Context alive; a collected context means no
     * proxy is used.
     */
    private WeakReference<Context>  contextRef      = null;

    public static boolean isSuccessStatus(int status)
    {
        return (200 <= status && status <= 299);
    }

    private boolean isWifiConnected(ConnectivityManager manager) {
       NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
       // Wi-Fi must be both available and connected, while mobile only needs to be connected.
       if (info != null && info.isAvailable() && info.isConnected()) {
           return true;
       }
       return false;
    }

    private boolean isMobileConnected(ConnectivityManager manager) {
       NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
       if (info != null && info.isConnected()) {
           return true;
       }
       return false;
    }

    // A proxy is used only on a mobile connection without Wi-Fi when a default proxy host is set
    private boolean needsProxy() {
        boolean needProxy = false;
        Context context = contextRef.get();
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (!isWifiConnected(cm)) {
                if (isMobileConnected(cm)) {
                    String proxyHost = Proxy.getDefaultHost();
                    if (proxyHost != null && proxyHost.length() > 0) {
                        needProxy = true;
                    }
                }
            }
        }
        return needProxy;
    }

    public HttpRequestTask(Context context)
    {
        super();
        contextRef = new WeakReference<Context>(context);
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getTimeout() {
        return timeoutMillis;
    }

    public Future<?> getFuture() {
        return future;
    }

    public void setFuture(Future<?> future) {
        this.future = future;
    }

    protected final void applyParams(HttpUriRequest req) {
        if (httpParams != null) {
            req.setParams(httpParams);
        }
    }

    public final void execute(AbstractHttpClient httpClient) {

        // Rebuilt on each execute call, so getBody runs once per call and every retry reuses the
        // same request.
        request          = createRequest();
        retriesLeft      = getRetryCount();
        // Cleared so a failed run does not deliver bytes from an earlier one.
        responseBytes    = null;

        // The loop ends on success, when retries run out, or when abortOnTimeout nulls request
        // from another thread.
        while (request != null) {

            try {
                HttpParams params = httpClient.getParams();
                // Disables Expect: 100-continue so the POST body is sent without waiting for an
                // interim reply.
                HttpProtocolParams.setUseExpectContinue(params, false);
                // Rechecked on every attempt and written into the client's shared params. The
                // proxy is removed when it is not needed so an earlier setting does not carry over
                // to other requests.
                if ( needsProxy() ) {
                    String proxyHost = Proxy.getDefaultHost();
                    HttpHost proxy = new HttpHost(proxyHost, Proxy.getDefaultPort());
                    params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                }
                else {
                    params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
                }

                httpClient.execute(request, new RequestResponseHandler(this));
                request = null;

            } catch (Exception e) {
                AnalyticsManager.logVerbose(tag, "Error executing request: " + e.toString());
                // Pre-decrement: with retriesLeft 2, the first failure leaves 1 and retries, and
                // the second leaves 0 and stops.
                if (--retriesLeft <= 0) {
                    AnalyticsManager.logVerbose(tag, "Error executing request: Retries Beyond.");
                    request         = null;
                    // Status 0 falls outside 2xx, so the delivered result counts as a failure.
                    statusCode      = 0;
                }
            }
        }
    }

    protected String getContentEncoding()
    {
        return contentEncoding;
    }

    protected String getContentType()
    {
        return contentType;
    }

    public abstract String getMethod();
    protected abstract String getUrl();

    /**
     * The default empty body means no entity is attached.
     */
    protected byte[] getBody()
    {
        return new byte[0];
    }

    protected HttpUriRequest createRequest()
    {
        HttpUriRequest            req=null;
        String method = getMethod();
        // GET and DELETE never carry a body.
        if (method.equals("GET") || method.equals("DELETE")) {
            String url = getUrl();
            if (method.equals("GET")) {
                req = new HttpGet(url);
            } else if (method.equals("DELETE")) {
                req = new HttpDelete(url);
            }

        } else {
            if (method.equals("POST")) {
                req = new HttpPost(getUrl());
            } else if (method.equals("PUT")) {
                req = new HttpPut(getUrl());
            } else {
                // Thrown before execute's try block, so it propagates to the caller instead of
                // counting as a retry.
                throw new RuntimeException("Unsupported HTTP method: " + method);
            }

            byte[] body = getBody();
            // A null or empty body leaves the request without an entity.
            if (body != null && body.length > 0) {
                ByteArrayEntity bodyEntity= new ByteArrayEntity(body);
                bodyEntity.setContentType("application/oct-stream");
                ((HttpEntityEnclosingRequestBase)req).setEntity(bodyEntity);
            }
        }
        applyParams(req);
        return req;
    }

    public HttpResponse getHttpResponse()
    {
        return httpResponse;
    }

    public final void deliverResult()
    {
        if (completed)
            return;

        completed = true;

        // Falls back to UTF-8 when no charset was read, including when no response arrived.
        String charset0 = (charset != null ? charset : "UTF-8");

        onResponseReceived(statusCode, responseBytes, charset0);
        // Releases the response once it has been delivered.
        httpResponse = null;
    }

    public abstract void onResponseReceived(int statusCode, byte[] responseBody, String encoding);

    public void abortOnTimeout() {
        AnalyticsManager.logVerbose(tag, "Error executing request: Time out.");
        // Nulls the shared field before aborting so that execute's loop exits even if abort
        // throws.
        HttpUriRequest req = request;
        request = null;
        if ( req != null ) {
            try {
            	req.abort();
            } catch (UnsupportedOperationException e) {
                AnalyticsManager.logVerbose(tag, e.toString());
            }
        }
        // Forces a failure status for the pending deliverResult call.
        statusCode = 0;
    }
}
