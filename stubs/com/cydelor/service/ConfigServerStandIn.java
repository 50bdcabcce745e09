/*
 * Stand-in for the config server (skin config, country code), which can't be had here: an
 * in-memory server on this machine. A run fills it with putButton and setCountry, starts it, and
 * points the app at it with BaseServer.setHost(getHost()).
 */
package com.cydelor.service;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class ConfigServerStandIn extends Dispatcher {
    private final MockWebServer mServer = new MockWebServer();
    private final Map<String, JSONObject> mButtons = new LinkedHashMap<String, JSONObject>();
    private String mCountry;

    public ConfigServerStandIn() {
        mServer.setDispatcher(this);
    }

    public void start() throws IOException {
        mServer.start();
    }

    public void stop() throws IOException {
        mServer.shutdown();
    }

    /** "host:port" of this server, for BaseServer.setHost. */
    public String getHost() {
        return mServer.getHostName() + ":" + mServer.getPort();
    }

    public RecordedRequest takeRequest() throws InterruptedException {
        return mServer.takeRequest();
    }

    /** Configures the button of a config id; type "1" opens it. */
    public synchronized void putButton(String id, String type, String imageUrl, String text, String link) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("imageUrl", imageUrl);
        data.put("text", text);
        data.put("link", link);
        JSONObject button = new JSONObject();
        button.put("type", type);
        button.put("data", data);
        mButtons.put(id, button);
    }

    /** The country this server finds for every device; unset, it answers the code it is sent. */
    public synchronized void setCountry(String country) {
        mCountry = country;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        try {
            JSONObject answer = new JSONObject();
            if ("/config/getSkinConfig".equals(url.encodedPath())) {
                String ids = url.queryParameter("id");
                JSONObject data = new JSONObject();
                for (String id : (ids == null ? "" : ids).split(",")) {
                    if (mButtons.containsKey(id)) {
                        data.put(id, mButtons.get(id));
                    }
                }
                answer.put("status", data.length() > 0 ? "SUCCESS" : "NOT_FOUND");
                answer.put("data", data);
            } else if ("/inetApi/getCountryCode".equals(url.encodedPath())) {
                answer.put("code", 0);
                answer.put("countryCode", mCountry != null ? mCountry : url.queryParameter("code"));
            } else {
                return new MockResponse().setResponseCode(404);
            }
            return new MockResponse().setBody(answer.toString());
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(500);
        }
    }
}
