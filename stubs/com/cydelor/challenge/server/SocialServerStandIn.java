/*
 * Stand-in for the social server behind ChallengeAPIService, which can't be had here: an in-memory
 * server on this machine. A run adds the accounts the sign-in stand-in reports (addAccount),
 * starts it and points the app at it with ChallengeRetrofitManager.setHost(getUrl()). Every request
 * must carry the uid and the sign UserManager.sign makes from the account's token, else it answers
 * code 301 (token invalid). Served: snsUserApi/edit, snsUserApi/editHeadImage and the uploaded
 * images under /img/.
 */
package com.cydelor.challenge.server;

import com.cydelor.login.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

public class SocialServerStandIn extends Dispatcher {
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final MockWebServer mServer = new MockWebServer();
    private final Map<String, String> mTokens = new HashMap<String, String>();
    private final Map<String, JSONObject> mUsers = new HashMap<String, JSONObject>();
    private final Map<String, byte[]> mImages = new HashMap<String, byte[]>();

    public SocialServerStandIn() {
        mServer.setDispatcher(this);
    }

    public void start() throws IOException {
        mServer.start();
    }

    public void stop() throws IOException {
        mServer.shutdown();
    }

    /** The base url, for ChallengeRetrofitManager.setHost. */
    public String getUrl() {
        return mServer.url("/").toString();
    }

    public RecordedRequest takeRequest() throws InterruptedException {
        return mServer.takeRequest();
    }

    public synchronized void addAccount(UserInfo account) throws JSONException {
        JSONObject user = new JSONObject();
        user.put("uid", account.uid);
        user.put("userName", account.userName);
        user.put("gender", account.gender);
        user.put("birthTime", account.birthTime);
        user.put("headImg", new JSONArray(account.headImg));
        mTokens.put(account.uid, account.token);
        mUsers.put(account.uid, user);
    }

    /** The account as this server keeps it. */
    public synchronized JSONObject getUser(String uid) {
        return mUsers.get(uid);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        if (mImages.containsKey(path)) {
            return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(mImages.get(path)));
        }
        Map<String, byte[]> form = readForm(request);
        for (String name : url.queryParameterNames()) {
            form.put(name, url.queryParameter(name).getBytes(UTF8));
        }
        String uid = text(form, "uid") != null ? text(form, "uid") : request.getHeader("uid");
        String sign = request.getHeader("sign") != null ? request.getHeader("sign") : text(form, "sign");
        try {
            String token = mTokens.get(uid);
            if (token == null || !ByteString.encodeUtf8(path + uid + token).md5().hex().equals(sign)) {
                return answer(ChallengeAPIService.RESPONSE_CODE_TOKEN_INVALID, "token invalid", null);
            }
            JSONObject user = mUsers.get(uid);
            if ("/snsUserApi/edit".equals(path)) {
                for (String key : new String[]{"userName", "gender", "birthTime"}) {
                    if (form.containsKey(key)) {
                        user.put(key, key.equals("userName") ? text(form, key) : (Object) Long.parseLong(text(form, key)));
                    }
                }
                return answer(ChallengeAPIService.RESPONSE_CODE_SUCCESS, "", user);
            } else if ("/snsUserApi/editHeadImage".equals(path) && form.containsKey("file")) {
                String imagePath = "/img/" + uid + "/" + mImages.size() + ".jpg";
                mImages.put(imagePath, form.get("file"));
                user.getJSONArray("headImg").put(mServer.url(imagePath).toString());
                return answer(ChallengeAPIService.RESPONSE_CODE_SUCCESS, "", user.getJSONArray("headImg"));
            }
            return new MockResponse().setResponseCode(404);
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(500);
        } catch (NumberFormatException e) {
            return new MockResponse().setResponseCode(400);
        }
    }

    private static MockResponse answer(int code, String message, Object data) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("message", message);
        answer.put("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString());
    }

    private static String text(Map<String, byte[]> form, String name) {
        return form.containsKey(name) ? new String(form.get(name), UTF8) : null;
    }

    /** The fields of a multipart/form-data body, by name. */
    private static Map<String, byte[]> readForm(RecordedRequest request) {
        Map<String, byte[]> form = new HashMap<String, byte[]>();
        String type = request.getHeader("Content-Type");
        if (type == null || !type.startsWith("multipart/form-data") || !type.contains("boundary=")) {
            return form;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(request.getBody().readByteArray(), LATIN1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher matcher = PART_NAME.matcher(part);
            if (headersEnd < 0 || !matcher.find() || matcher.start() > headersEnd) {
                continue;
            }
            // The content runs to the CRLF that comes before the next boundary.
            form.put(matcher.group(1), part.substring(headersEnd + 4, part.length() - 2).getBytes(LATIN1));
        }
        return form;
    }
}
