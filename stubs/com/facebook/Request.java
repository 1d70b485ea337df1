// Stand-in for Facebook SDK 3's Request: answered asynchronously on the main looper from a small in-memory graph that tests fill.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    /** Graph path -> JSON answer of a GET; "me" answers the session's user. */
    private static final Map<String, String> graph = new HashMap<String, String>();
    /** POST and DELETE requests, in the order they were executed. */
    private static final List<Request> recorded = new ArrayList<Request>();

    private final Session session;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, null, HttpMethod.GET, callback);
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                List<GraphUser> users = null;
                if (response.getGraphObject() != null) {
                    users = new ArrayList<GraphUser>();
                    JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++)
                        users.add(GraphObject.Factory.create(data.optJSONObject(i), GraphUser.class));
                }
                callback.onCompleted(users, response);
            }
        });
    }

    public static void executeMeRequestAsync(Session session, final GraphUserCallback callback) {
        new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                callback.onCompleted((GraphUser) response.getGraphObject(), response);
            }
        }).executeAsync();
    }

    /**
     * Each request runs and calls back on its own here, while the SDK sends them together as one
     * batch and returns a RequestAsyncTask.
     */
    public static void executeBatchAsync(Request... requests) {
        for (Request request : requests)
            request.executeAsync();
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing and answers at once: the graph is read and a POST or DELETE is recorded
     * during this call, and only the callback is posted to the main looper. The SDK returns a
     * RequestAsyncTask and does its network work in the background.
     */
    public void executeAsync() {
        final Response response = answer();
        if (callback != null)
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onCompleted(response);
                }
            });
    }

    private Response answer() {
        try {
            if (httpMethod != HttpMethod.GET) {
                recorded.add(this);
                return new Response(GraphObject.Factory.create(new JSONObject().put("success", true), GraphObject.class), null);
            }
            if (graphPath.equals("me") && session != null && session.user != null)
                return new Response(GraphObject.Factory.create(session.user, GraphUser.class), null);
            if (graph.containsKey(graphPath))
                return new Response(GraphObject.Factory.create(new JSONObject(graph.get(graphPath)), GraphUser.class), null);
        } catch (JSONException e) {
            return new Response(null, new FacebookRequestError(e.getMessage()));
        }
        return new Response(null, new FacebookRequestError("Unknown path: " + graphPath));
    }

    public String getGraphPath() {
        return graphPath;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public Bundle getParameters() {
        return parameters;
    }

    /** Test hook: a GET of graphPath answers this JSON object from now on (null forgets the path). */
    public static void storeForTest(String graphPath, String json) {
        if (json == null)
            graph.remove(graphPath);
        else
            graph.put(graphPath, json);
    }

    /** Test hook: the POST and DELETE requests executed so far (the live list: a test may clear it). */
    public static List<Request> recordedForTest() {
        return recorded;
    }
}
