/*
 * Serves web resources whose URL contains "client91_cache" from local files, downloading each one
 * over HTTP the first time it is needed. The cache file's path is derived from the URL alone, so
 * once a file exists it is reused with no expiry check. shouldInterceptRequest hands the WebView a
 * stream from the cached file, and onLoadResource fills the cache on a background thread. Both go
 * through buildCachePath and downloadResource, and all other URLs get the default WebViewClient
 * handling.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class CachingWebViewClient extends WebViewClient {

    /**
     * Used only to find the app's storage directory when building cache paths.
     */
    private Context context;

    public CachingWebViewClient(Context context) {
        this.context = context;
    }

    /**
     * Even if the download fails, this still returns the file URL; opening it then throws, and
     * shouldInterceptRequest turns that into null.
     */
    protected String getCachedUrl(String url) {

        String filePath = buildCachePath(url);
        File file = new File(filePath);
        if (!file.exists()) {
            downloadResource(url, filePath);
        }
        return "file://" + filePath;
    }

    /**
     * Errors are printed rather than thrown, so callers learn of a failed download only because
     * the cache file is absent afterwards.
     */
    void downloadResource(String url, String cachePath) {
        int bytesRead;
        byte[] buffer = new byte[1024];
        try {
            URL downloadUrl = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) downloadUrl.openConnection();
            InputStream inputStream = urlConnection.getInputStream();
            File outputFile = new File(cachePath);
            outputFile.getParentFile().mkdirs();
            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);

            // read returns -1 at end of stream, which ends the loop.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }

            fileOutputStream.close();
            inputStream.close();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A download cut off midway leaves no file, so a later load fetches it again.
            new File(cachePath).delete();
        }
    }

    // Cached files live next to the app's files dir, named by the encoded URL.
    String buildCachePath(String url) {
        String parentPath = context.getFilesDir().getAbsolutePath();
        // Drops the last path segment, so "/data/data/app/files" becomes "/data/data/app", and the
        // cache sits under "/data/data/app/cache/webviewCache/".
        String p = parentPath.substring(0, parentPath.lastIndexOf("/"));
        byte[] cacheNameBytes = Base64Utils.encode(url.getBytes());
        String filePath = p + "/cache/webviewCache/" + new String(cacheNameBytes);
        return filePath;
    }


    // onLoadResource only reports a load; the WebView takes a cached resource's file from here.
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (url.indexOf("client91_cache") == -1) {
            return super.shouldInterceptRequest(view, url);
        }
        try {
            // The MIME type is guessed from the URL's name and may be null; a null encoding leaves
            // the charset to the WebView.
            return new WebResourceResponse(URLConnection.guessContentTypeFromName(url), null,
                    new URL(getCachedUrl(url)).openStream());
        } catch (IOException e) {
            // A null response makes the WebView fetch the URL over the network itself.
            return null;
        }
    }

    @Override
    public void onLoadResource(final WebView view, final String url) {
        String client91Filename = "client91_cache";
        int filenameIndex = url.indexOf(client91Filename);
        if (filenameIndex != -1) {
            // This callback runs on the UI thread, so the download runs on a thread of its own.
            new Thread() {
                @Override
                public void run() {
                    String cachedFilePath = buildCachePath(url);
                    File cacheFile = new File(cachedFilePath);
                    if(!cacheFile.exists()) {
                        downloadResource(url, cachedFilePath);
                    }
                    // Reports the local file URL, not the remote one, to the default handling.
                    CachingWebViewClient.super.onLoadResource(view, getCachedUrl(url));
                }
            }.start();
        } else {
            super.onLoadResource(view, url);
        }
    }
}
