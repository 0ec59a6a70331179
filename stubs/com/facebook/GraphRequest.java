// Stand-in for the Facebook SDK's Graph API requests (com.facebook core, not the real one): no
// network. It answers from the request's access token: GET "me" gives the token's user (id, the
// name of the current Profile when it is that user's, else the id, and an empty friends list);
// POST "me/feed" needs the publish_actions permission, records the post and answers its id.
// With the network set down, every request answers an error. Replies arrive on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static final List<JSONObject> feedPosts = new ArrayList<JSONObject>();
    private static volatile boolean networkDown;

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /** Returns this request. */
    public GraphRequest executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
        return this;
    }

    /** The posts made to me/feed so far, oldest first, each with its id and its poster's id in "from". */
    public static List<JSONObject> getFeedPosts() {
        synchronized (feedPosts) {
            return new ArrayList<JSONObject>(feedPosts);
        }
    }

    /** Takes the device's network down (every request then fails) or brings it back. */
    public static void setNetworkDown(boolean down) {
        networkDown = down;
    }

    private GraphResponse execute() {
        if (networkDown) {
            return error(-1, "Could not connect to graph.facebook.com");
        }
        if (accessToken == null || accessToken.isExpired()) {
            return error(190, "An active access token must be used to query information about the user");
        }
        try {
            if ("me".equals(graphPath) && httpMethod == HttpMethod.GET) {
                return new GraphResponse(graphPath, me(), null);
            }
            if ("me/feed".equals(graphPath) && httpMethod == HttpMethod.POST) {
                if (!accessToken.getPermissions().contains("publish_actions")) {
                    return error(200, "(#200) The user hasn't authorized the application to perform this action");
                }
                return new GraphResponse(graphPath, new JSONObject().put("id", post()), null);
            }
        } catch (JSONException e) {
            return error(1, e.getMessage());
        }
        return error(2500, "Unknown path components: " + httpMethod + " /" + graphPath);
    }

    private JSONObject me() throws JSONException {
        String fields = parameters.getString("fields");
        List<String> wanted = Arrays.asList((fields == null ? "id,name" : fields).split("\\s*,\\s*"));
        String userId = accessToken.getUserId();
        Profile profile = Profile.getCurrentProfile();
        JSONObject me = new JSONObject();
        if (wanted.contains("id")) {
            me.put("id", userId);
        }
        if (wanted.contains("name")) {
            boolean own = profile != null && userId != null && userId.equals(profile.getId());
            me.put("name", own ? profile.getName() : userId);
        }
        if (wanted.contains("friends")) {
            me.put("friends", new JSONObject().put("data", new JSONArray()));
        }
        return me;
    }

    private String post() throws JSONException {
        JSONObject post = new JSONObject();
        for (String key : parameters.keySet()) {
            post.put(key, String.valueOf(parameters.get(key)));
        }
        post.put("from", accessToken.getUserId());
        synchronized (feedPosts) {
            String id = accessToken.getUserId() + "_" + (feedPosts.size() + 1);
            post.put("id", id);
            feedPosts.add(post);
            return id;
        }
    }

    private GraphResponse error(int code, String message) {
        return new GraphResponse(graphPath, null, new FacebookRequestError(code, message));
    }
}
