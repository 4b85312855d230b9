package com.meldalor.util;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * One client shared by every task, receiver and service. The thread-safe connection manager makes
 * it safe to use from several threads at once.
 */
public class HttpClientFactory {

    private static final int TIMEOUT = 30000;

    private static HttpClient client;

    public static synchronized HttpClient getHttpClient() {
        if (client == null) {
            // Only plain http is registered: the default registry loads the library's SSL socket
            // factory, which fails against the older org.apache.http.conn.ssl classes Android
            // itself carries.
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT);
            ConnManagerParams.setTimeout(params, TIMEOUT);
            client = new DefaultHttpClient(new ThreadSafeClientConnManager(registry), params);
        }
        return client;
    }
}
