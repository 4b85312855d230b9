package com.meldalor.util;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * One client shared by every task, receiver and service. The pooling manager makes it safe to use
 * from several threads at once. Content compression stays off because HttpUtil asks for gzip and
 * unzips the body itself.
 */
public class HttpClientFactory {

    private static final int TIMEOUT = 30000;

    private static HttpClient client;

    public static synchronized HttpClient getHttpClient() {
        if (client == null) {
            // Only plain http is registered: the default registry loads the library's SSL socket
            // factory, which fails against the older org.apache.http.conn.ssl classes Android
            // itself carries.
            PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
                    RegistryBuilder.<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory())
                            .build());
            RequestConfig config = RequestConfig.custom()
                    .setConnectTimeout(TIMEOUT)
                    .setConnectionRequestTimeout(TIMEOUT)
                    .setSocketTimeout(TIMEOUT)
                    .build();
            client = HttpClientBuilder.create()
                    .setConnectionManager(manager)
                    .setDefaultRequestConfig(config)
                    .disableContentCompression()
                    .build();
        }
        return client;
    }
}
