/*
 * Subclasses supply buildQueryString. requestFromServer joins the base URL, the action without its
 * first character and that query into one GET URL. It opens the URL with 10-second timeouts and
 * returns the body text only for status 200. Every failure inside the request is logged and
 * becomes null. The host set by setHost is static, so it redirects every subclass at once.
 */
package com.cydelor.service;

import android.content.Context;

import com.melnetor.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Sends HTTP GET requests built from a host, an action and query parameters, and returns the body.
 */
public abstract class BaseServer {
    /**
     * Static, so one setHost call changes the host for every BaseServer subclass and instance in
     * the process.
     */
    private static String sHost = null;
    protected Context mContext;
    protected String mTag = getClass().getSimpleName();

    public BaseServer(Context context) {
        mContext = context;
    }

    /**
     * Points every service at this host ("host:port") in place of the one it names; null restores
     * the services' own hosts.
     */
    public static void setHost(String host) {
        sHost = host;
    }

    /**
     * The base URL of a service on the given host, or on the host set by setHost.
     */
    public static String getBaseUrl(String host) {
        return "http://" + (sHost != null ? sHost : host) + "/";
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    static String readText(InputStream in) throws IOException {
        // Bytes are collected first and decoded once at the end, so a UTF-8 character split across
        // two 4096-byte reads still decodes whole; an empty stream gives an empty string.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }

    protected abstract String buildQueryString(String host, List<Param> params);

    /**
     * Returns the body of a 200 answer, else null.
     */
    protected String requestFromServer(String host, String action, List<Param> params) {
        // buildQueryString runs outside the try, so an exception it throws reaches the caller
        // instead of becoming null.
        String query = buildQueryString(host, params);
        HttpURLConnection connection = null;
        try {
            // The action's first character is dropped: "/api/x" with query "a=1" gives the base
            // URL plus "api/x?a=1". An empty query adds no "?", and an empty action throws here,
            // which ends in the catch as null.
            URL url = new URL(getBaseUrl(host) + action.substring(1) + (query.length() > 0 ? "?" + query : ""));
            LogUtil.logV(mTag, "request " + url);
            connection = (HttpURLConnection) url.openConnection();
            // Connecting and reading are each capped at 10000 ms; a timeout throws and ends in the
            // catch as null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200, other 2xx codes included, returns null without reading
            // the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readText(connection.getInputStream());
        } catch (Exception e) {
            // Every exception, from a malformed URL to a network error, is logged with its text
            // and turned into null.
            LogUtil.e(mTag, "request failed: " + e);
            return null;
        } finally {
            // Runs on every exit path, after the body has already been copied into a string.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
