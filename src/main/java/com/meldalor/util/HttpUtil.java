/*
 * Networking helpers: a connectivity check, two blocking HTTP calls through HttpClientFactory's
 * client that return the body as text or as a Gson-parsed object, URL building from string
 * resources, MD5 hex hashing and reading a stream into a string. Both doRequest variants can
 * request gzip. They log any failure and return null. They consume the entity in finally, whether
 * or not reading succeeded.
 */
package com.meldalor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.meldalor.R;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpUtil {
	
	public static final String ENCODING = "UTF-8";
			
	private static final Gson gson = new Gson();

	public static boolean isConnected(final Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// No active network gives a null NetworkInfo, and so a result of false.
		final NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? false : info.isConnected() ? true : false;
	}
	
	public static String doRequest(HttpUriRequest request, boolean isGziped) {
		HttpClient client = HttpClientFactory.getHttpClient();
		HttpEntity entity = null;
		try {
			// With isGziped the body is always unwrapped with GZIPInputStream, so it must only be
			// set for servers that compress. A plain body then fails to read and the call yields
			// null.
			if (isGziped) {
				request.addHeader("Accept-Encoding", "gzip");
			}
			HttpResponse resp = client.execute(request);
			entity = resp.getEntity();
			InputStream is = null;
			try {
				if (isGziped) {
					is = new GZIPInputStream(resp.getEntity().getContent());
				} else {
					is = entity.getContent();
				}

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, ENCODING));
				StringBuilder sb = new StringBuilder();
				String line;
				// readLine drops line breaks, so lines are joined directly: a body "a\nb" returns
				// "ab".
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				return sb.toString();
			} finally {
				if (is != null) {
					is.close();
				}
			}
		} catch (Throwable t) {
			// Any Throwable, whether from the network, gzip or decoding, ends as a logged null
			// result.
			Log.e(HttpUtil.class.getCanonicalName(), t.toString(), t);
			return null;
		} finally {
			try {
				if (entity != null) {
					// Consuming the entity frees the connection for reuse by the client.
					entity.consumeContent();
				}
			} catch (IOException e) {
				Log.e(HttpUtil.class.getName(), e.getMessage());
			}
		}
	}
	
	/**
	 * Same flow as the String variant, but Gson reads the stream directly into an instance of
	 * respClass, with null on any failure.
	 */
	public static <T> T doRequest(HttpUriRequest request, Class<T> respClass, boolean isGziped) {
		HttpClient client = HttpClientFactory.getHttpClient();
		HttpEntity entity = null;
		try {
			if (isGziped) {
				request.addHeader("Accept-Encoding", "gzip");
			}
			HttpResponse resp = client.execute(request);
			entity = resp.getEntity();
			InputStream is = null;
			try {
				if (isGziped) {
					is = new GZIPInputStream(resp.getEntity().getContent());
				} else {
					is = entity.getContent();
				}
				
				return gson.fromJson(new BufferedReader(
						new InputStreamReader(is, ENCODING)), respClass);
			} finally {
				if (is != null) {
					is.close();
				}
			}
		} catch (Throwable t) {
			Log.e(HttpUtil.class.getCanonicalName(), t.toString(), t);
			return null;
		} finally {
			try {
				if (entity != null) {
					entity.consumeContent();
				}
			} catch (IOException e) {
				Log.e(HttpUtil.class.getName(), e.getMessage());
			}
		}
	}
	
	/**
	 * The urlId string is appended to the host string with no separator between them.
	 */
	public static String getUrl(Context context, int urlId) {
		StringBuilder sb = new StringBuilder(context.getString(R.string.host));
		sb.append(context.getString(urlId));
		return sb.toString();
	}
	
	public static String md5(String s) {
	    MessageDigest m;
		try {
			m = MessageDigest.getInstance("MD5");
			byte[] bytes = s.getBytes();
			m.update(bytes,0,bytes.length);
		    // Signum 1 keeps the digest positive and %032x pads with leading zeros, so a digest
		    // starting with byte 0x0a still gives 32 hex digits beginning "0a".
		    return String.format("%032x", new BigInteger(1,m.digest()));
		} catch (NoSuchAlgorithmException e) {
			Log.e("Error", "MD5 not found", e);
			return null;
		}
	}
	
	
	/**
	 * Reads byte by byte and decodes with the platform default charset. The stream is left open
	 * for the caller to close.
	 */
	public static String readInputStreamAsString(InputStream in) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(in);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int result = bis.read();
        while(result != -1) {
            byte b = (byte)result;
            buf.write(b);
            result = bis.read();
        }        
        return buf.toString();
    }
}
