/*
 * Stand-in for the social server behind ChallengeAPIService, which can't be had here: an in-memory
 * server on this machine. A run adds the accounts the sign-in stand-in reports (addAccount),
 * starts it and points the app at it with ChallengeRetrofitManager.setHost(getUrl()). Every request
 * must carry the uid and the sign UserManager.sign makes from the account's token, else it answers
 * code 301 (token invalid). Served: snsUserApi/edit, snsUserApi/editHeadImage and the uploaded
 * files under /img/ and /voice/; the chat between accounts a run has matched (match): friend list,
 * send, messages by time, chat image and voice upload, inform, read, pin, cancel match; the liked
 * number a run sets (setLikedNum); reports and head image appeals, which it keeps (getComplaints);
 * each account's push token from chatApi/refreshChatToken (getPushToken).
 * Times are in seconds.
 */
package com.cydelor.challenge.server;

import com.cydelor.login.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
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
    /**
     * Each account's matches by the other's uid: createTime, isTop, and informTime once the chat
     * is opened. The friend list's isNew is when the chat started (its first message, else
     * informTime), 0 while it is still a match.
     */
    private final Map<String, Map<String, JSONObject>> mFriends = new HashMap<String, Map<String, JSONObject>>();
    /**
     * Every message, in the order they came: fuid, tuid, msg, msgType, createTime, isRead.
     */
    private final List<JSONObject> mMessages = new ArrayList<JSONObject>();
    private final Map<String, Long> mLikedNums = new HashMap<String, Long>();
    private final List<JSONObject> mComplaints = new ArrayList<JSONObject>();
    private final Map<String, String> mPushTokens = new HashMap<String, String>();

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

    /** Matches the two accounts at time. */
    public synchronized void match(String uid, String otherUid, long time) throws JSONException {
        for (String[] pair : new String[][]{{uid, otherUid}, {otherUid, uid}}) {
            if (!mFriends.containsKey(pair[0])) {
                mFriends.put(pair[0], new HashMap<String, JSONObject>());
            }
            mFriends.get(pair[0]).put(pair[1], new JSONObject().put("createTime", time).put("isTop", 0));
        }
    }

    /** uid's match of friendUid, null when they are not matched. */
    public synchronized JSONObject getFriend(String uid, String friendUid) {
        return mFriends.containsKey(uid) ? mFriends.get(uid).get(friendUid) : null;
    }

    /** A message from one account to another, sent at time. */
    public synchronized JSONObject addMessage(String fuid, String tuid, String msg, int msgType, long time) throws JSONException {
        JSONObject message = new JSONObject().put("fuid", fuid).put("tuid", tuid).put("msg", msg)
                .put("msgType", msgType).put("createTime", time).put("isRead", 0);
        mMessages.add(message);
        return message;
    }

    /** Every message, in the order they came. */
    public synchronized List<JSONObject> getMessages() {
        return new ArrayList<JSONObject>(mMessages);
    }

    public synchronized void setLikedNum(String uid, long likedNum) {
        mLikedNums.put(uid, likedNum);
    }

    /** The reports and head image appeals received, each with its path and fields. */
    public synchronized List<JSONObject> getComplaints() {
        return new ArrayList<JSONObject>(mComplaints);
    }

    /** The push token uid last sent, null when none. */
    public synchronized String getPushToken(String uid) {
        return mPushTokens.get(uid);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        if (mImages.containsKey(path)) {
            return new MockResponse().setHeader("Content-Type", path.startsWith("/voice/") ? "audio/amr" : "image/jpeg")
                    .setBody(new Buffer().write(mImages.get(path)));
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
            } else if ("/userApi/report".equals(path) || "/snsUserApi/sueHeadImg".equals(path)) {
                JSONObject complaint = new JSONObject().put("path", path);
                for (String key : form.keySet()) {
                    complaint.put(key, text(form, key));
                }
                mComplaints.add(complaint);
                return answer(ChallengeAPIService.RESPONSE_CODE_SUCCESS, "", null);
            } else if ("/snsUserApi/beLikedNum".equals(path)) {
                return answer(ChallengeAPIService.RESPONSE_CODE_SUCCESS, "", mLikedNums.containsKey(uid) ? mLikedNums.get(uid) : 0);
            } else if (path.startsWith("/chatApi/")) {
                return chat(path, uid, form);
            }
            return new MockResponse().setResponseCode(404);
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(500);
        } catch (NumberFormatException e) {
            return new MockResponse().setResponseCode(400);
        }
    }

    private MockResponse chat(String path, String uid, Map<String, byte[]> form) throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        Map<String, JSONObject> friends = mFriends.containsKey(uid) ? mFriends.get(uid) : new HashMap<String, JSONObject>();
        String friendUid = text(form, form.containsKey("fUid") ? "fUid" : form.containsKey("fid") ? "fid" : "toUid");
        if ("/chatApi/friendList".equals(path)) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, JSONObject> friend : friends.entrySet()) {
                List<JSONObject> messages = messages(uid, friend.getKey(), 0, Long.MAX_VALUE);
                JSONArray headImg = mUsers.get(friend.getKey()).getJSONArray("headImg");
                list.put(new JSONObject().put("uid", friend.getKey())
                        .put("userName", mUsers.get(friend.getKey()).getString("userName"))
                        .put("headImg", headImg.length() > 0 ? headImg.getString(0) : "")
                        .put("createTime", friend.getValue().getLong("createTime"))
                        .put("isTop", friend.getValue().getInt("isTop"))
                        .put("isNew", messages.isEmpty() ? friend.getValue().optLong("informTime") : messages.get(messages.size() - 1).getLong("createTime"))
                        .put("recentMsg", messages.isEmpty() ? null : messages.get(0)));
            }
            return answer(ChallengeAPIService.RESPONSE_CODE_SUCCESS, "", list);
        } else if ("/chatApi/uploadChatImg".equals(path) || "/chatApi/uploadChatVoice".equals(path)) {
            boolean image = path.endsWith("Img");
            byte[] file = form.get(image ? "image" : "file");
            if (file == null) {
                return new MockResponse().setResponseCode(400);
            }
            String filePath = (image ? "/img/chat/" : "/voice/") + mImages.size() + (image ? ".jpg" : ".amr");
            mImages.put(filePath, file);
            return answer(ChallengeAPIService.RESPONSE_CODE_SUCCESS, "", mServer.url(filePath).toString());
        } else if ("/chatApi/refreshChatToken".equals(path)) {
            mPushTokens.put(uid, text(form, "token"));
            return answer(ChallengeAPIService.RESPONSE_CODE_SUCCESS, "", null);
        } else if (!friends.containsKey(friendUid)) {
            return answer(ChallengeAPIService.RESPONSE_CODE_NOT_FRIENDS, "not friends", null);
        } else if ("/chatApi/sendMsg".equals(path)) {
            addMessage(uid, friendUid, text(form, "msg"), Integer.parseInt(text(form, "msgType")), now);
            return answer(ChallengeAPIService.RESPONSE_CODE_SUCCESS, "", new JSONObject().put("time", "" + now).toString());
        } else if ("/chatApi/listChatMsgByTime".equals(path)) {
            List<JSONObject> messages = messages(uid, friendUid, Long.parseLong(text(form, "startTime")),
                    Long.parseLong(text(form, "endTime")));
            return answer(ChallengeAPIService.RESPONSE_CODE_SUCCESS, "", new JSONArray(messages.subList(0, Math.min(20, messages.size()))));
        } else if ("/chatApi/msgRead".equals(path)) {
            for (JSONObject message : messages(friendUid, uid, 0, Long.parseLong(text(form, "msgTime")))) {
                if (message.getString("tuid").equals(uid)) {
                    message.put("isRead", 1);
                }
            }
        } else if ("/chatApi/topper".equals(path)) {
            friends.get(friendUid).put("isTop", Integer.parseInt(text(form, "type")));
        } else if ("/chatApi/inform".equals(path)) {
            friends.get(friendUid).put("informTime", now);
        } else if ("/chatApi/cancelMatch".equals(path)) {
            friends.remove(friendUid);
            mFriends.get(friendUid).remove(uid);
        } else {
            return new MockResponse().setResponseCode(404);
        }
        return answer(ChallengeAPIService.RESPONSE_CODE_SUCCESS, "", null);
    }

    /** The messages between the two accounts sent from start to end, newest first. */
    private List<JSONObject> messages(String uid, String otherUid, long start, long end) throws JSONException {
        List<JSONObject> messages = new ArrayList<JSONObject>();
        for (int i = mMessages.size() - 1; i >= 0; i--) {
            JSONObject message = mMessages.get(i);
            long time = message.getLong("createTime");
            String fuid = message.getString("fuid");
            String tuid = message.getString("tuid");
            if (time >= start && time <= end && ((fuid.equals(uid) && tuid.equals(otherUid)) || (fuid.equals(otherUid) && tuid.equals(uid)))) {
                messages.add(message);
            }
        }
        Collections.sort(messages, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("createTime"), a.optLong("createTime"));
            }
        });
        return messages;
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

    /** The fields of a form or multipart/form-data body, by name. */
    private static Map<String, byte[]> readForm(RecordedRequest request) {
        Map<String, byte[]> form = new HashMap<String, byte[]>();
        String type = request.getHeader("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            HttpUrl fields = HttpUrl.get("http://form/?" + request.getBody().readUtf8());
            for (String name : fields.queryParameterNames()) {
                form.put(name, fields.queryParameter(name).getBytes(UTF8));
            }
            return form;
        }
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
