package com.zaltefen;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.entity.StringEntity;

import java.io.UnsupportedEncodingException;

/**
 * The client every request of the app goes through: posts a JSON string. When the proxy
 * properties http.proxyHost/http.proxyPort are set (Android sets them from the device's proxy),
 * the request goes through that proxy.
 */
public class HttpSend extends AsyncHttpClient {

    /**
     * The proxy is read once, when the client is built; a proxy set later on the device affects
     * only clients built after that.
     */
    public HttpSend() {
        super();
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        // Both properties must be non-empty, or no proxy is set; a port that is not a number makes
        // parseInt throw out of the constructor.
        if (host != null && !host.equals("") && port != null && !port.equals("")) {
            setProxy(host, Integer.parseInt(port));
        }
    }

    public RequestHandle post(Context con, String url, String json, String contentType, ResponseHandlerInterface handler) {
        try {
            return post(con, url, new StringEntity(json, "UTF-8"), contentType, handler);
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this only wraps the checked exception.
            throw new IllegalArgumentException(e);
        }
    }
}
